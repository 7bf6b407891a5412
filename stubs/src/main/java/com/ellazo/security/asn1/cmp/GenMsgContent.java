/*
 * Stand-in for the outside ASN.1 library: CMP GenMsgContent and GenRepContent
 * (SEQUENCE OF InfoTypeAndValue).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class GenMsgContent extends ASN1Encodable {
	private ASN1Sequence seq;

	private GenMsgContent(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static GenMsgContent getInstance(Object obj) {
		if (obj == null || obj instanceof GenMsgContent) {
			return (GenMsgContent)obj;
		}
		return new GenMsgContent(ASN1Sequence.getInstance(obj));
	}

	public InfoTypeAndValue[] toInfoTypeAndValueArray() {
		InfoTypeAndValue[] r = new InfoTypeAndValue[seq.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = InfoTypeAndValue.getInstance(seq.getObjectAt(i));
		}
		return r;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
