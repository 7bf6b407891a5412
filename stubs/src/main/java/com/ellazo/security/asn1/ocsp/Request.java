/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) Request (SEQUENCE { reqCert CertID,
 * singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }).
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.X509Extensions;

public class Request extends ASN1Encodable {
	private CertID reqCert;
	private X509Extensions singleRequestExtensions;

	public Request(CertID reqCert, X509Extensions singleRequestExtensions) {
		this.reqCert = reqCert;
		this.singleRequestExtensions = singleRequestExtensions;
	}

	/**
	 * Unlike the library, there is no getter for the single request extensions here.
	 */
	public CertID getReqCert() {
		return reqCert;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(reqCert);
		if (singleRequestExtensions != null) {
			v.add(new DERTaggedObject(true, 0, singleRequestExtensions));
		}
		return new DERSequence(v);
	}
}
