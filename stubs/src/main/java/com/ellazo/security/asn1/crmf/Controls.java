/*
 * Stand-in for the outside ASN.1 library: CRMF Controls (SEQUENCE OF AttributeTypeAndValue).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class Controls extends ASN1Encodable {
	private ASN1Sequence seq;

	private Controls(ASN1Sequence seq) {
		this.seq = seq;
	}

	/**
	 * Unlike the library, there is no toAttributeTypeAndValueArray to read the entries.
	 */
	public static Controls getInstance(Object obj) {
		if (obj == null || obj instanceof Controls) {
			return (Controls)obj;
		}
		return new Controls(ASN1Sequence.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
