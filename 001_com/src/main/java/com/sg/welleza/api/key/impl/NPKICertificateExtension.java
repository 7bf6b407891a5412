package com.sg.welleza.api.key.impl;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERBMPString;
import com.ellazo.security.asn1.DERIA5String;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.kisa.KISAObjectIdentifiers;
import com.ellazo.security.asn1.vid.IdentityData;
import com.ellazo.security.asn1.vid.VID;
import com.ellazo.security.asn1.x509.AccessDescription;
import com.ellazo.security.asn1.x509.AuthorityInformationAccess;
import com.ellazo.security.asn1.x509.AuthorityKeyIdentifier;
import com.ellazo.security.asn1.x509.ExtendedKeyUsage;
import com.ellazo.security.asn1.x509.GeneralName;
import com.ellazo.security.asn1.x509.GeneralNames;
import com.ellazo.security.asn1.x509.KeyPurposeId;
import com.ellazo.security.asn1.x509.PolicyInformation;
import com.ellazo.security.asn1.x509.PolicyQualifierId;
import com.ellazo.security.asn1.x509.PolicyQualifierInfo;
import com.ellazo.security.asn1.x509.SubjectKeyIdentifier;
import com.ellazo.security.asn1.x509.X509Extensions;
import com.ellazo.security.certpath.CRLDistPointUtillities;
import com.ellazo.security.certpath.CertPathCollector;
import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateExtension;
import com.sg.welleza.api.key.SGCertificateFactory;

import java.io.IOException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extension attribute class for X.509 certificate version 3 of NPKI provider.
 * 
 * @see SGCertificateExtension
 * 
 */

public class NPKICertificateExtension implements SGCertificateExtension {
    protected X509Certificate x509Cert = null;

    /**
     * Default constructor of NPKICertificateExtension class.
     * 
     * @param x509Cert an X.509 certificate
     */
    public NPKICertificateExtension(X509Certificate x509Cert) {
        this.x509Cert = x509Cert;
    }

    /**
     * Download the certificate of the issuer.
     * 
     * @return the SGCertificate of issuer
     * @throws SGCertificateException
     *             if the issuer certificate cannot be obtained
     */

    public SGCertificate getIssuerCert() throws SGCertificateException {
        SGCertificate issuerCert = null;
        try {
            CertPathCollector collector = new CertPathCollector();
            // The issuer certificate is downloaded, re-encoded and parsed through the "NPKI"
            // factory so that it comes back as an SGCertificate. Any failure, whether from
            // download or parsing, becomes SGCertificateException with key
            // "sg.certificate.attrGetting" and argument "IssuerCert".
            issuerCert = SGCertificateFactory.getInstance("NPKI").generateCertificate(collector.downloadIssuerCert(this.x509Cert).getEncoded());
        } catch (Exception e) {
            Object[] exArgs = { "IssuerCert" };
            throw new SGCertificateException("sg.certificate.attrGetting", exArgs, e);
        }
        return issuerCert;
    }

    /**
     * Get the location of a service that provides revocation information for
     * the SGCertificate(CRL).
     * 
     * @return the DN of a service in LDAP URL format
     * @throws
     *             IllegalArgumentException
     *             if there is no CRLDistributionPoints or its format is
     *             incorrect.
     */

    public String getCrlDP() {
        String strCRLDistPoint = null;
        try {
            CRLDistPointUtillities crlDistPointCheck = new CRLDistPointUtillities(this.x509Cert);
            strCRLDistPoint = crlDistPointCheck.getLdapLocation();
        } catch (CertPathBuilderException exception) {
            // Turns the checked path-builder exception into an unchecked one. Only its message is
            // carried over.
            throw new IllegalArgumentException(exception.getMessage());
        }
        return strCRLDistPoint;
    }

    /**
     * Get the OID of an item which defines of the usage of an SGCertificate.
     * 
     * @return the OID of policy for this certificate
     * @throws
     *             IllegalArgumentException
     *             if there is no value for the extension
     */

    public String getPolicyOid() {
        // An empty CertificatePolicies sequence makes this throw ArrayIndexOutOfBoundsException,
        // not IllegalArgumentException.
        return getPolicyIdentifier()[0];
    }

    /**
     * Get the list of OIDs of items which defines of the usage of an
     * SGCertificate.
     * 
     * @return the list of OIDs of policy for this certificate
     * @throws
     *             IllegalArgumentException
     *             if there is no value for the extension
     */

    public String[] getPolicyIdentifier() {
        // Policy OIDs are returned in the order they appear in the extension. A missing extension
        // throws IllegalArgumentException from getExtensionBytes.
        ASN1Sequence seq = DERSequence.getInstance(getExtensionObject(X509Extensions.CertificatePolicies));
        String[] ids = new String[seq.size()];
        for (int i = 0; i < seq.size(); i++) {
            ids[i] = PolicyInformation.getInstance(seq.getObjectAt(i)).getPolicyIdentifier().getId();
        }
        return ids;
    }

    /**
     * Get the key identifier from the corresponding extension attribute.
     * 
     * @return the identifier of issuer SGCertificate key
     * @throws
     *             IllegalArgumentException
     *             if there is no value for the extension
     */

    public byte[] getAuthorityKeyIdentifier() {
        AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(getExtensionObject(X509Extensions.AuthorityKeyIdentifier));
        return aki.getKeyIdentifier();
    }

    /**
     * Get the location of a service that provides revocation information for
     * the SGCertificate(OCSP).
     * 
     * @return location of a service in URL format
     * @throws
     *             IllegalArgumentException
     *             if there is no value for the extension
     */

    public String getAuthorityInfoAccess() {
        AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(getExtensionObject(X509Extensions.AuthorityInfoAccess));
        AccessDescription[] ad = aia.getAccessDescriptions();
        // The first access description whose access method is OCSP. Returns null when there is none.
        for (int i = 0; i < ad.length; i++)
            if (AccessDescription.id_ad_ocsp.equals(ad[i].getAccessMethod()))
                return ad[i].getAccessLocation().getStringName();
        return null;
    }

    /**
     * Get the purpose of an SGCertificate.
     * 
     * @return the purpose of this SGCertificate
     * @throws
     *             IllegalArgumentException
     *             if there is no value for the extension
     */

    public String getExtKeyUsage() throws SGCertificateException {
        ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(getExtensionObject(X509Extensions.ExtendedKeyUsage));
        Vector usages = eku.getUsages();
        // Only the first key purpose is returned. Returns null when the list is empty.
        if (usages.size() > 0)
            return ((KeyPurposeId) usages.get(0)).getId();
        return null;
    }

    /**
     * Get the alternative name as an E-mail address or
     * Registry name or succession number.
     * 
     * @return list of alternative names comprising an SGCertificate
     * @throws IllegalArgumentException
     *             if there is no value for the extension
     */

    public Hashtable getSubjectAltName() {
        // Keys are "email", "rname", "name", "hashAlgo" and "VID". Every value is a String except
        // "VID", which is a byte[]. A later name of the same kind overwrites an earlier one.
        Hashtable altNames = new Hashtable();
        GeneralName[] names = GeneralNames.getInstance(getExtensionObject(X509Extensions.SubjectAlternativeName)).getNames();
        for (int i = 0; i < names.length; i++) {
            AttributeTypeAndValue a;
            ASN1TaggedObject tagged;
            IdentityData id;
            // GeneralName tags: 0 is otherName, 1 is rfc822Name and 4 is directoryName. All other
            // forms are skipped.
            switch (names[i].getTagNo()) {
                case 1:
                    altNames.put("email", names[i].getStringName());
                    break;
                case 4:
                    altNames.put("rname", names[i].getStringName());
                    break;
                case 0:
                    a = AttributeTypeAndValue.getInstance(names[i].getName());
                    // Only an otherName typed id_kisa_identifyData is read, and only when its
                    // value carries explicit tag 0.
                    if (a.getType().equals(KISAObjectIdentifiers.id_kisa_identifyData)) {
                        tagged = DERTaggedObject.getInstance(a.getValue());
                        if (tagged.getTagNo() == 0) {
                            id = IdentityData.getInstance(tagged.getObject());
                            altNames.put("name", id.getRealName().getString());
                            // userInfo is optional. Only entries typed id_VID are used.
                            if (id.getUserInfo() != null) {
                                AttributeTypeAndValue[] avs = id.getUserInfo();
                                for (int j = 0; j < avs.length; j++) {
                                    if (avs[j].getType().equals(KISAObjectIdentifiers.id_VID)) {
                                        VID vid = VID.getInstance(avs[j].getValue());
                                        altNames.put("hashAlgo", vid.getHashAlg().getObjectId().getId());
                                        altNames.put("VID", vid.getVirtualID().getOctets());
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return altNames;
    }

    /**
     * Get the notice for the policy of this certificate.
     * 
     * @return The IA5String/BMPString text explains the policy
     * @throws IllegalArgumentException
     *             if there is no value for the extension
     */

    public String[] getNotice() {
        return getQualifier(PolicyQualifierId.id_qt_unotice);
    }

    /**
     * Get the physical location where the issuer Certificate Practice Statement
     * (CPS) may be found.
     * 
     * @return the CPS for issuer
     * @throws
     *             IllegalArgumentException
     *             if there is no value for the extension
     */

    public String[] getCPS() {
        return getQualifier(PolicyQualifierId.id_qt_cps);
    }

    /**
     * Collects the qualifiers with the given id from every policy, in order. A sequence qualifier
     * is read as a list of BMPStrings and any other qualifier as one IA5String. Returns an empty
     * array when nothing matches.
     */
    String[] getQualifier(DERObjectIdentifier oid) {
        ASN1Sequence seq = DERSequence.getInstance(getExtensionObject(X509Extensions.CertificatePolicies));
        ArrayList array = new ArrayList();
        for (int i = 0; i < seq.size(); i++) {
            PolicyInformation pi = PolicyInformation.getInstance(seq.getObjectAt(i));
            ASN1Sequence qualifiers = pi.getPolicyQualifiers();
            if (qualifiers != null) {
                for (int j = 0; j < qualifiers.size(); j++) {
                    PolicyQualifierInfo pqi = PolicyQualifierInfo.getInstance(ASN1Sequence.getInstance(qualifiers.getObjectAt(j)));
                    if (pqi.getPolicyQualifierId().equals(oid))
                        if (pqi.getQualifier() instanceof ASN1Sequence) {
                            ASN1Sequence q = ASN1Sequence.getInstance(pqi.getQualifier());
                            for (Enumeration en = q.getObjects(); en.hasMoreElements();)
                                array.add(DERBMPString.getInstance(en.nextElement()).getString());
                        } else {
                            array.add(DERIA5String.getInstance(pqi.getQualifier()).getString());
                        }
                }

            }
        }
        String[] notices = new String[array.size()];
        array.toArray(notices);
        return notices;
    }

    /**
     * Returns the extnValue contents with the outer OCTET STRING removed. This differs from
     * X509Certificate.getExtensionValue.
     */
    public byte[] getExtensionValue(String oid) {
        return getExtensionBytes(oid);
    }

    /**
     * Get the key identifier for the SubjectKey.
     * 
     * @return the SGCertificate key identifier
     * @throws
     *             IllegalArgumentException
     *             if there is no value for the extension
     */

    public byte[] getSubjectKeyIdentifier() {
        SubjectKeyIdentifier ski = SubjectKeyIdentifier.getInstance(getExtensionObject(X509Extensions.SubjectKeyIdentifier));
        return ski.getKeyIdentifier();
    }

    private ASN1Encodable getExtensionObject(DERObjectIdentifier oid) {
        return getExtensionObject(oid.getId());
    }

    private ASN1Encodable getExtensionObject(String oid) {
        ASN1Encodable obj = null;
        try {
            // Parses the unwrapped extension contents into an ASN.1 object for the typed
            // getInstance calls.
            obj = ASN1Object.fromByteArray(getExtensionBytes(oid));
        } catch (IOException ex) {
            throw new IllegalArgumentException("unknown extension data(" + oid + ") in certificate: " + ex.getMessage());
        }
        return obj;
    }

    private byte[] getExtensionBytes(DERObjectIdentifier oid) {
        return getExtensionBytes(oid.getId());
    }

    private byte[] getExtensionBytes(String oid) {
        // X509Certificate.getExtensionValue returns the extnValue still wrapped in a DER OCTET
        // STRING, or null if the extension is absent. The wrapper is removed once below.
        byte[] ext = x509Cert.getExtensionValue(oid);
        // An absent extension always throws here, so the getters built on this throw rather than
        // return null.
        if (ext == null)
            throw new IllegalArgumentException("the extension value is not existed in certificate: " + oid);
        try {
            return DEROctetString.getInstance(ASN1Object.fromByteArray(ext)).getOctets();
        } catch (IOException ex) {
            throw new IllegalArgumentException("unknown extension data in certificate: " + ex.getMessage());
        }
    }
}
