/*
 * Stand-in for the outside ASN.1 library: CMS Attribute
 * (SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF ANY }).
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;

public class Attribute extends ASN1Encodable {
	private DERObjectIdentifier attrType;
	private ASN1Set attrValues;

	/**
	 * Only getInstance builds one here; the library also has a public constructor from a type and
	 * a value set.
	 */
	private Attribute(ASN1Sequence seq) {
		this.attrType = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		this.attrValues = ASN1Set.getInstance(seq.getObjectAt(1));
	}

	public static Attribute getInstance(Object obj) {
		if (obj == null || obj instanceof Attribute) {
			return (Attribute)obj;
		}
		return new Attribute(ASN1Sequence.getInstance(obj));
	}

	public DERObjectIdentifier getAttrType() {
		return attrType;
	}

	public ASN1Set getAttrValues() {
		return attrValues;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(attrType);
		v.add(attrValues);
		return new DERSequence(v);
	}
}
