/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) ResponseBytes (SEQUENCE { responseType
 * OBJECT IDENTIFIER, response OCTET STRING }).
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;

public class ResponseBytes extends ASN1Encodable {
	private ASN1Sequence seq;

	/**
	 * Unlike the library, there is no public constructor taking a response type and response.
	 */
	private ResponseBytes(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static ResponseBytes getInstance(Object obj) {
		if (obj == null || obj instanceof ResponseBytes) {
			return (ResponseBytes)obj;
		}
		return new ResponseBytes(ASN1Sequence.getInstance(obj));
	}

	public DERObjectIdentifier getResponseType() {
		return DERObjectIdentifier.getInstance(seq.getObjectAt(0));
	}

	public ASN1OctetString getResponse() {
		return ASN1OctetString.getInstance(seq.getObjectAt(1));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
