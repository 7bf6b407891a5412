/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) Signature of a request (SEQUENCE {
 * signatureAlgorithm, signature BIT STRING, certs [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }).
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

public class Signature extends ASN1Encodable {
	private AlgorithmIdentifier signatureAlgorithm;
	private DERBitString signature;
	private ASN1Sequence certs;

	/** certs may be null. */
	public Signature(AlgorithmIdentifier signatureAlgorithm, DERBitString signature, ASN1Sequence certs) {
		this.signatureAlgorithm = signatureAlgorithm;
		this.signature = signature;
		this.certs = certs;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(signatureAlgorithm);
		v.add(signature);
		if (certs != null) {
			v.add(new DERTaggedObject(true, 0, certs));
		}
		return new DERSequence(v);
	}
}
