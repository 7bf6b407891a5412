/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) ResponseData as read (SEQUENCE {
 * version [0] EXPLICIT DEFAULT v1, responderID, producedAt GeneralizedTime,
 * responses SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT Extensions OPTIONAL }).
 * It re-encodes to the bytes read, as the signature check needs.
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.x509.X509Extensions;

public class ResponseData extends ASN1Encodable {
	private ASN1Sequence seq;
	private int first;

	private ResponseData(ASN1Sequence seq) {
		this.seq = seq;
		DERObject o = seq.getObjectAt(0).getDERObject();
		this.first = o instanceof ASN1TaggedObject && ((ASN1TaggedObject)o).getTagNo() == 0 ? 1 : 0;
	}

	public static ResponseData getInstance(Object obj) {
		if (obj == null || obj instanceof ResponseData) {
			return (ResponseData)obj;
		}
		return new ResponseData(ASN1Sequence.getInstance(obj));
	}

	public ASN1Sequence getResponses() {
		return ASN1Sequence.getInstance(seq.getObjectAt(first + 2));
	}

	/** The response extensions, or null when absent. */
	public X509Extensions getResponseExtensions() {
		if (seq.size() <= first + 3) {
			return null;
		}
		return X509Extensions.getInstance((ASN1TaggedObject)seq.getObjectAt(first + 3), true);
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
