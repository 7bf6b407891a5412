/*
 * Stand-in for the outside ASN.1 library: AttributeTypeAndValue
 * (SEQUENCE { type OBJECT IDENTIFIER, value ANY }).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;

public class AttributeTypeAndValue extends ASN1Encodable {
	private DERObjectIdentifier type;
	private ASN1Encodable value;

	public AttributeTypeAndValue(DERObjectIdentifier type, ASN1Encodable value) {
		this.type = type;
		this.value = value;
	}

	private AttributeTypeAndValue(ASN1Sequence seq) {
		this.type = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		this.value = seq.getObjectAt(1).getDERObject();
	}

	public static AttributeTypeAndValue getInstance(Object obj) {
		if (obj == null || obj instanceof AttributeTypeAndValue) {
			return (AttributeTypeAndValue)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new AttributeTypeAndValue((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("Invalid object: " + obj.getClass().getName());
	}

	public DERObjectIdentifier getType() {
		return type;
	}

	public ASN1Encodable getValue() {
		return value;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(type);
		v.add(value);
		return new DERSequence(v);
	}
}
