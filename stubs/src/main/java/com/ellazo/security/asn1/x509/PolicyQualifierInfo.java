/*
 * Stand-in for the outside ASN.1 library: X.509 PolicyQualifierInfo
 * (SEQUENCE { policyQualifierId OBJECT IDENTIFIER, qualifier ANY }).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;

public class PolicyQualifierInfo extends ASN1Encodable {
	private DERObjectIdentifier policyQualifierId;
	private DEREncodable qualifier;

	/**
	 * No size check here, so elements after the qualifier are ignored; the library rejects any
	 * sequence that does not hold exactly two.
	 */
	private PolicyQualifierInfo(ASN1Sequence seq) {
		this.policyQualifierId = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		this.qualifier = seq.getObjectAt(1);
	}

	public static PolicyQualifierInfo getInstance(Object obj) {
		if (obj == null || obj instanceof PolicyQualifierInfo) {
			return (PolicyQualifierInfo)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new PolicyQualifierInfo((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
	}

	public DERObjectIdentifier getPolicyQualifierId() {
		return policyQualifierId;
	}

	/** The qualifier (an IA5String for CPS, a UserNotice SEQUENCE for unotice). */
	public DEREncodable getQualifier() {
		return qualifier;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(policyQualifierId);
		v.add(qualifier);
		return new DERSequence(v);
	}
}
