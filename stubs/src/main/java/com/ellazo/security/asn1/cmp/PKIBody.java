/*
 * Stand-in for the outside ASN.1 library: CMP PKIBody, a CHOICE of contents each under its own
 * EXPLICIT context tag (ir [0], ip [1], ..., krr [9], krp [10], rr [11], rp [12], pkiconf [19],
 * genm [21], genp [22], error [23], ...).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;

public class PKIBody extends ASN1Encodable {
	private ASN1TaggedObject tagged;

	private PKIBody(ASN1TaggedObject tagged) {
		this.tagged = tagged;
	}

	public static PKIBody getInstance(Object obj) {
		if (obj == null || obj instanceof PKIBody) {
			return (PKIBody)obj;
		}
		return new PKIBody(ASN1TaggedObject.getInstance(obj));
	}

	public int getTagNo() {
		return tagged.getTagNo();
	}

	/** The body's content (a SEQUENCE, or NULL for pkiconf). */
	public DERObject getBody() {
		return tagged.getObject();
	}

	public DERObject toASN1Object() {
		return tagged;
	}
}
