// Stand-in for the government GPKI library: the VID check of a certificate's subjectAltName.
package com.gpki.gpkiapi.cert;

import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * subjectAltName otherName identifyData (1.2.410.200004.10.1.1) =
 * [0] EXPLICIT SEQUENCE { realName UTF8String, userInfos SEQUENCE OF SEQUENCE { type OID, value } },
 * where the userInfo of type id-VID (1.2.410.200004.10.1.1.1) has the value
 * SEQUENCE { hashAlg AlgorithmIdentifier OPTIONAL (SHA-1 when absent), virtualID [0] EXPLICIT OCTET STRING }.
 * virtualID = H(H(DER(SEQUENCE { PrintableString idn, BIT STRING random }))).
 */
final class Vid {
	static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
	static final ASN1ObjectIdentifier ID_VID = IDENTIFY_DATA.branch("1");
	static final String SHA1 = "1.3.14.3.2.26";

	private Vid() {
	}

	static void verify(Extensions exts, String idn, byte[] random) throws GpkiApiException {
		if (idn == null || random == null)
			throw new GpkiApiException("VID check needs the identification number and the random");
		ASN1Sequence vid = find(exts);
		String hashOid = SHA1;
		ASN1OctetString virtualId = null;
		for (int i = 0; i < vid.size(); i++) {
			ASN1Encodable e = vid.getObjectAt(i);
			if (e instanceof ASN1Sequence)
				hashOid = AlgorithmIdentifier.getInstance(e).getAlgorithm().getId();
			else if (e instanceof ASN1TaggedObject && ((ASN1TaggedObject) e).getTagNo() == 0)
				virtualId = ASN1OctetString.getInstance((ASN1TaggedObject) e, true);
		}
		if (virtualId == null)
			throw new GpkiApiException("the certificate's VID has no virtualID");
		if (!MessageDigest.isEqual(compute(hashOid, idn, random), virtualId.getOctets()))
			throw new GpkiApiException("VID mismatch: the identification number or the random is wrong");
	}

	static byte[] compute(String hashOid, String idn, byte[] random) throws GpkiApiException {
		try {
			byte[] content = new DERSequence(new ASN1Encodable[] {
				new DERPrintableString(idn), new DERBitString(random) }).getEncoded(ASN1Encoding.DER);
			MessageDigest md = MessageDigest.getInstance(hashOid);
			return md.digest(md.digest(content));
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("VID hash algorithm not supported: " + hashOid, e);
		} catch (IOException e) {
			throw new GpkiApiException("cannot encode the VID hash content", e);
		}
	}

	private static ASN1Sequence find(Extensions exts) throws GpkiApiException {
		GeneralNames names = exts == null ? null : GeneralNames.fromExtensions(exts, Extension.subjectAlternativeName);
		if (names != null) {
			GeneralName[] n = names.getNames();
			for (int i = 0; i < n.length; i++) {
				if (n[i].getTagNo() != GeneralName.otherName)
					continue;
				ASN1Sequence other = ASN1Sequence.getInstance(n[i].getName());
				if (!IDENTIFY_DATA.equals(other.getObjectAt(0)))
					continue;
				ASN1Sequence data = ASN1Sequence.getInstance((ASN1TaggedObject) other.getObjectAt(1), true);
				if (data.size() < 2)
					continue;
				ASN1Sequence infos = ASN1Sequence.getInstance(data.getObjectAt(1));
				for (int j = 0; j < infos.size(); j++) {
					ASN1Sequence info = ASN1Sequence.getInstance(infos.getObjectAt(j));
					if (ID_VID.equals(info.getObjectAt(0)))
						return ASN1Sequence.getInstance(info.getObjectAt(1));
				}
			}
		}
		throw new GpkiApiException("the certificate has no VID");
	}
}
