/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) OCSPResponse as read (SEQUENCE {
 * responseStatus ENUMERATED, responseBytes [0] EXPLICIT ResponseBytes OPTIONAL }).
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;

public class OCSPResponse extends ASN1Encodable {
	private ASN1Sequence seq;

	private OCSPResponse(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static OCSPResponse getInstance(Object obj) {
		if (obj == null || obj instanceof OCSPResponse) {
			return (OCSPResponse)obj;
		}
		return new OCSPResponse(ASN1Sequence.getInstance(obj));
	}

	/** The response bytes, or null when absent (an unsuccessful status). */
	public ResponseBytes getResponseBytes() {
		if (seq.size() < 2) {
			return null;
		}
		return ResponseBytes.getInstance(ASN1Sequence.getInstance((ASN1TaggedObject)seq.getObjectAt(1), true));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
