/*
 * Reads a DER-encoded certificate file and pulls out only three things: its expiry date, its
 * subject DN and its certificate-policy OIDs. Signatures are not checked. A constructor reads the
 * bytes, optionally through a caller's reusable ByteBuffer, and parses them through parse, then
 * parseTBSCertificate, which calls findX509Extension and, when the extension is found,
 * parseCertificatePolicies. The date formatter is static and shared by all instances.
 */
package com.sg.welleza.api.asn1.x509;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERBoolean;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.PolicyInformation;
import com.ellazo.security.asn1.x509.Time;
import com.ellazo.security.asn1.x509.X509Extension;
import com.ellazo.security.asn1.x509.X509Name;
import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.exception.SGCryptoException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class SimpleCertificate {
    /**
     * Standard OID of the X.509 certificatePolicies extension.
     */
    static DERObjectIdentifier id_certificatePolicy = new DERObjectIdentifier("2.5.29.32");
    /**
     * Formats as 14 digits in the JVM default time zone.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

    private Date endDate;
    private String subjectDN;
    private String[] policyIdentifiers;

    public SimpleCertificate(String filePath) throws IOException{
        ASN1Object obj = ASN1Object.fromByteArray(SGFile.readBytes(filePath));
        ASN1Sequence s = ASN1Sequence.getInstance(obj);

        parse(s);
    }

    public SimpleCertificate(String filePath, ByteBuffer buffer) throws IOException{
        ASN1Object obj = ASN1Object.fromByteArray(SGFile.readBytes(filePath, buffer));
        ASN1Sequence s = ASN1Sequence.getInstance(obj);

        parse(s);
    }

    public void parse(ASN1Sequence s){
        // A certificate is a sequence of tbsCertificate, signatureAlgorithm and signature; only
        // the first is read.
        if (s.size() == 3){
            parseTBSCertificate((ASN1Sequence)s.getObjectAt(0));
        }else{
			throw new IllegalArgumentException("sequence wrong size for a certificate");
        }
    }

    public void parseTBSCertificate(ASN1Sequence s){
        // The [0] version field is optional, so i shifts later indexes down by one when it is
        // absent. With a version, validity is at 4 and subject at 5.
        int i = s.getObjectAt(0) instanceof DERTaggedObject ? 0 : -1;
        ASN1Sequence s0 = (ASN1Sequence)s.getObjectAt(i + 4);
        // Element 1 of validity is notAfter.
        endDate = Time.getInstance(s0.getObjectAt(1)).getDate();
        subjectDN = X509Name.getInstance(s.getObjectAt(i + 5)).toString(true, X509Name.DefaultSymbols);
        // Counts the tagged elements after subjectPublicKeyInfo. For example, a v3 certificate
        // with 8 elements gives k = 8-6-1 = 1, so only index 7 is read; the loop walks from the
        // last element backwards.
        int k = s.size() - (i+6) - 1;

        X509Extension ext_certificatepolicies = null;

        while( k > 0){
            DERTaggedObject o = (DERTaggedObject)s.getObjectAt(i+6+k);
            switch (o.getTagNo()){
                // Tag 3 holds the extensions sequence.
                case 3:
                    ext_certificatepolicies =
                        findX509Extension(
                            id_certificatePolicy,
                            (ASN1Sequence)o.getObject()
                        );
                    break;
                default:
            }
            k--;
        }
        /* decode Extensions */
        if(ext_certificatepolicies!=null){
			try{
            	// The extension value is itself DER. On IOException, policyIdentifiers stays null.
            	parseCertificatePolicies(ASN1Object.fromByteArray(ext_certificatepolicies.getValue().getOctets()));
			}catch(IOException e){
				
			}
        }
    }

    /**
     * Each extension is (oid, critical, value) or (oid, value), and the second form is treated as
     * non-critical. The scan returns the first match, throws for a matching entry of any other
     * size, and returns null when no entry matches.
     */
    public X509Extension findX509Extension(DERObjectIdentifier oid, ASN1Sequence s){
        ASN1Sequence s0 = null;
        Enumeration e = s.getObjects();
        do {
            if (e.hasMoreElements()) {
                s0 = ASN1Sequence.getInstance(e.nextElement());
                if(!oid.equals(s0.getObjectAt(0)))
                    continue;
                if(s0.size() == 3)
                    return new X509Extension(DERBoolean.getInstance(s0.getObjectAt(1)), ASN1OctetString.getInstance(s0.getObjectAt(2)));
                if(s0.size() - 1 == 1) {
                    return new X509Extension(false, ASN1OctetString.getInstance(s0.getObjectAt(1)));
                } else {
					throw new IllegalArgumentException("Bad sequence size: "+s0.size());
                }
            } else {
                return null;
            }
        } while(true);
    }

    public void parseCertificatePolicies(ASN1Object o){
        if(o instanceof ASN1Sequence){
            ASN1Sequence ss = (ASN1Sequence)o;
            // One slot per PolicyInformation entry; the array stays null when there is no policies
            // extension or it is not a sequence.
            policyIdentifiers = new String[ss.size()];
            for(int i=0; i<ss.size(); i++){
                PolicyInformation p = PolicyInformation.getInstance(ss.getObjectAt(i));
                policyIdentifiers[i] = p.getPolicyIdentifier().getId();
            }
        }
    }

    public Date getEndDate(){
        return endDate;
    }

    public String getEndDateString(){
        // df 는 모든 인스턴스가 함께 쓰므로 한 번에 한 스레드만 쓴다
        synchronized (df) {
            return df.format(endDate);
        }
    }

    public String getSubjectDN(){
        return subjectDN;
    }

    public String getOID(){
        return "";
    }

    /**
     * Null when the certificate has no readable policies extension.
     */
    public String[] getPolicyIdentifiers(){
        return policyIdentifiers;
    }

    /**
     * Times 5000 parses using plain file reads, then 5000 with a reused buffer, then an empty loop
     * as a baseline.
     */
    public static void main(String[] args) throws IOException, SGCryptoException, CertificateException{
        int cnt = 5000;
        long l = System.currentTimeMillis();
        for(int i=0; i<cnt; i++){
            SimpleCertificate c = new SimpleCertificate("cert/signCert.der");
            c.getSubjectDN();
            c.getEndDateString();
        }
        System.out.println(System.currentTimeMillis() - l);

        l = System.currentTimeMillis();
        // The same 8192-byte buffer is passed to every read in this loop.
        ByteBuffer b = ByteBuffer.allocate(8192);
        for(int i=0; i<cnt; i++){
            SimpleCertificate c = new SimpleCertificate("cert/signCert.der", b);
            c.getSubjectDN();
            c.getEndDateString();
        }
        System.out.println(System.currentTimeMillis() - l);

        l = System.currentTimeMillis();
        for(int i=0; i<cnt; i++){
        }
        System.out.println(System.currentTimeMillis() - l);
    }
}
