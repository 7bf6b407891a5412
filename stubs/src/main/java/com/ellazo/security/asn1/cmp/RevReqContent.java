/*
 * Stand-in for the outside ASN.1 library: CMP RevReqContent (SEQUENCE OF RevDetails).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class RevReqContent extends ASN1Encodable {
	/**
	 * No toRevDetailsArray here, unlike the library; the content is only re-encoded.
	 */
	private ASN1Sequence seq;

	private RevReqContent(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static RevReqContent getInstance(Object obj) {
		if (obj == null || obj instanceof RevReqContent) {
			return (RevReqContent)obj;
		}
		return new RevReqContent(ASN1Sequence.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
