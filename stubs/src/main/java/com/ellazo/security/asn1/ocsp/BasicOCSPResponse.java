/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) BasicOCSPResponse as read (SEQUENCE {
 * tbsResponseData ResponseData, signatureAlgorithm, signature BIT STRING,
 * certs [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }).
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObject;

public class BasicOCSPResponse extends ASN1Encodable {
	private ASN1Sequence seq;

	private BasicOCSPResponse(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static BasicOCSPResponse getInstance(Object obj) {
		if (obj == null || obj instanceof BasicOCSPResponse) {
			return (BasicOCSPResponse)obj;
		}
		return new BasicOCSPResponse(ASN1Sequence.getInstance(obj));
	}

	public ResponseData getTbsResponseData() {
		return ResponseData.getInstance(seq.getObjectAt(0));
	}

	public DERBitString getSignature() {
		return DERBitString.getInstance(seq.getObjectAt(2));
	}

	/** The certificates sent with the response, or null when there are none. */
	public ASN1Sequence getCerts() {
		if (seq.size() < 4) {
			return null;
		}
		return ASN1Sequence.getInstance((ASN1TaggedObject)seq.getObjectAt(3), true);
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
