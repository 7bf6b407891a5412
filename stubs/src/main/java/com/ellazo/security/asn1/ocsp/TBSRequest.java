/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) TBSRequest (SEQUENCE { version [0] DEFAULT v1,
 * requestorName [1] EXPLICIT GeneralName OPTIONAL, requestList SEQUENCE OF Request,
 * requestExtensions [2] EXPLICIT Extensions OPTIONAL }); the version is left out.
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.GeneralName;
import com.ellazo.security.asn1.x509.X509Extensions;

public class TBSRequest extends ASN1Encodable {
	private GeneralName requestorName;
	private ASN1Sequence requestList;
	private X509Extensions requestExtensions;

	/** requestorName and requestExtensions may be null. */
	public TBSRequest(GeneralName requestorName, ASN1Sequence requestList, X509Extensions requestExtensions) {
		this.requestorName = requestorName;
		this.requestList = requestList;
		this.requestExtensions = requestExtensions;
	}

	/** The Request objects as given. */
	public ASN1Sequence getRequestList() {
		return requestList;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (requestorName != null) {
			v.add(new DERTaggedObject(true, 1, requestorName));
		}
		v.add(requestList);
		if (requestExtensions != null) {
			v.add(new DERTaggedObject(true, 2, requestExtensions));
		}
		return new DERSequence(v);
	}
}
