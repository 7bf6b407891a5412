/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) OCSPRequest (SEQUENCE { tbsRequest,
 * optionalSignature [0] EXPLICIT Signature OPTIONAL }).
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;

public class OCSPRequest extends ASN1Encodable {
	private TBSRequest tbsRequest;
	private Signature optionalSignature;

	/** optionalSignature may be null. */
	public OCSPRequest(TBSRequest tbsRequest, Signature optionalSignature) {
		this.tbsRequest = tbsRequest;
		this.optionalSignature = optionalSignature;
	}

	public TBSRequest getTbsRequest() {
		return tbsRequest;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbsRequest);
		if (optionalSignature != null) {
			v.add(new DERTaggedObject(true, 0, optionalSignature));
		}
		return new DERSequence(v);
	}
}
