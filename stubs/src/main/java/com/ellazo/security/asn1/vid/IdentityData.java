/*
 * Stand-in for the outside ASN.1 library: the Korean NPKI identification data carried in the
 * subjectAltName otherName id_kisa_identifyData [0]
 * (SEQUENCE { realName UTF8String, userInfo SEQUENCE OF AttributeTypeAndValue OPTIONAL }).
 */
package com.ellazo.security.asn1.vid;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERUTF8String;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;

public class IdentityData extends ASN1Encodable {
	private DERUTF8String realName;
	private ASN1Sequence userInfo;

	private IdentityData(ASN1Sequence seq) {
		this.realName = DERUTF8String.getInstance(seq.getObjectAt(0));
		if (seq.size() > 1) {
			this.userInfo = ASN1Sequence.getInstance(seq.getObjectAt(1));
		}
	}

	public static IdentityData getInstance(Object obj) {
		if (obj == null || obj instanceof IdentityData) {
			return (IdentityData)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new IdentityData((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	public DERUTF8String getRealName() {
		return realName;
	}

	/** The user information (holding the id_VID entry), or null when absent. */
	public AttributeTypeAndValue[] getUserInfo() {
		if (userInfo == null) {
			return null;
		}
		AttributeTypeAndValue[] info = new AttributeTypeAndValue[userInfo.size()];
		for (int i = 0; i < info.length; i++) {
			info[i] = AttributeTypeAndValue.getInstance(userInfo.getObjectAt(i));
		}
		return info;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(realName);
		if (userInfo != null) {
			v.add(userInfo);
		}
		return new DERSequence(v);
	}
}
