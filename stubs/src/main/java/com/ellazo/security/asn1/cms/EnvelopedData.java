/*
 * Stand-in for the outside ASN.1 library: PKCS#7/CMS EnvelopedData (SEQUENCE { version INTEGER,
 * originatorInfo [0] IMPLICIT OPTIONAL, recipientInfos SET OF RecipientInfo, encryptedContentInfo
 * EncryptedContentInfo, unprotectedAttrs [1] IMPLICIT SET OPTIONAL }). The version is 0 without
 * originator info and unprotected attributes, else 2.
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;

public class EnvelopedData extends ASN1Encodable {
	private DERInteger version;
	private DEREncodable originatorInfo;
	private ASN1Set recipientInfos;
	private EncryptedContentInfo encryptedContentInfo;
	private ASN1Set unprotectedAttrs;

	public EnvelopedData(DEREncodable originatorInfo, ASN1Set recipientInfos, EncryptedContentInfo encryptedContentInfo,
			ASN1Set unprotectedAttrs) {
		// Only originatorInfo and unprotectedAttrs set the version here; the library also gives 2
		// when any recipient info's version is not 0.
		this.version = new DERInteger(originatorInfo == null && unprotectedAttrs == null ? 0 : 2);
		this.originatorInfo = originatorInfo;
		this.recipientInfos = recipientInfos;
		this.encryptedContentInfo = encryptedContentInfo;
		this.unprotectedAttrs = unprotectedAttrs;
	}

	private EnvelopedData(ASN1Sequence seq) {
		int i = 0;
		version = DERInteger.getInstance(seq.getObjectAt(i++));
		if (!(seq.getObjectAt(i) instanceof ASN1Set)) {
			originatorInfo = seq.getObjectAt(i++);
		}
		recipientInfos = ASN1Set.getInstance(seq.getObjectAt(i++));
		encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(i++));
		if (i < seq.size()) {
			unprotectedAttrs = ASN1Set.getInstance((ASN1TaggedObject)seq.getObjectAt(i), false);
		}
	}

	public static EnvelopedData getInstance(Object obj) {
		if (obj == null || obj instanceof EnvelopedData) {
			return (EnvelopedData)obj;
		}
		return new EnvelopedData(ASN1Sequence.getInstance(obj));
	}

	public ASN1Set getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		if (originatorInfo != null) {
			// The value is written as given, with no [0] tag added; the library tags originator
			// info implicitly [0].
			v.add(originatorInfo);
		}
		v.add(recipientInfos);
		v.add(encryptedContentInfo);
		if (unprotectedAttrs != null) {
			v.add(new DERTaggedObject(false, 1, unprotectedAttrs));
		}
		return new DERSequence(v);
	}
}
