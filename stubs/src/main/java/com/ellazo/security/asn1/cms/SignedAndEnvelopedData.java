/*
 * Stand-in for the outside ASN.1 library: PKCS#7 SignedAndEnvelopedData (SEQUENCE { version
 * INTEGER (1), recipientInfos SET OF RecipientInfo, digestAlgorithms SET, encryptedContentInfo
 * EncryptedContentInfo, certificates [0] IMPLICIT SET OPTIONAL, crls [1] IMPLICIT SET OPTIONAL,
 * signerInfos SET OF SignerInfo }).
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;

public class SignedAndEnvelopedData extends ASN1Encodable {
	private DERInteger version;
	private ASN1Set recipientInfos;
	private ASN1Set digestAlgorithms;
	private EncryptedContentInfo encryptedContentInfo;
	private ASN1Set certificates;
	private ASN1Set crls;
	private ASN1Set signerInfos;

	public SignedAndEnvelopedData(ASN1Set recipientInfos, ASN1Set digestAlgorithms, EncryptedContentInfo encryptedContentInfo,
			ASN1Set certificates, ASN1Set crls, ASN1Set signerInfos) {
		this.version = new DERInteger(1);
		this.recipientInfos = recipientInfos;
		this.digestAlgorithms = digestAlgorithms;
		this.encryptedContentInfo = encryptedContentInfo;
		this.certificates = certificates;
		this.crls = crls;
		this.signerInfos = signerInfos;
	}

	private SignedAndEnvelopedData(ASN1Sequence seq) {
		version = DERInteger.getInstance(seq.getObjectAt(0));
		recipientInfos = ASN1Set.getInstance(seq.getObjectAt(1));
		digestAlgorithms = ASN1Set.getInstance(seq.getObjectAt(2));
		encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(3));
		for (int i = 4; i < seq.size(); i++) {
			Object o = seq.getObjectAt(i);
			if (o instanceof ASN1TaggedObject) {
				ASN1TaggedObject tagged = (ASN1TaggedObject)o;
				if (tagged.getTagNo() == 0) {
					certificates = ASN1Set.getInstance(tagged, false);
				} else {
					crls = ASN1Set.getInstance(tagged, false);
				}
			} else {
				signerInfos = ASN1Set.getInstance(o);
			}
		}
	}

	public static SignedAndEnvelopedData getInstance(Object obj) {
		if (obj == null || obj instanceof SignedAndEnvelopedData) {
			return (SignedAndEnvelopedData)obj;
		}
		return new SignedAndEnvelopedData(ASN1Sequence.getInstance(obj));
	}

	public ASN1Set getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	/** The certificates, or null when absent. */
	public ASN1Set getCertificates() {
		return certificates;
	}

	public ASN1Set getSignerInfos() {
		return signerInfos;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(recipientInfos);
		v.add(digestAlgorithms);
		v.add(encryptedContentInfo);
		if (certificates != null) {
			v.add(new DERTaggedObject(false, 0, certificates));
		}
		if (crls != null) {
			v.add(new DERTaggedObject(false, 1, crls));
		}
		v.add(signerInfos);
		return new DERSequence(v);
	}
}
