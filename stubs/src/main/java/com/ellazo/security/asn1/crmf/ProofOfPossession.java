/*
 * Stand-in for the outside ASN.1 library: CRMF ProofOfPossession (CHOICE { raVerified [0] NULL,
 * signature [1] POPOSigningKey, keyEncipherment [2], keyAgreement [3] }, IMPLICIT tags).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;

public class ProofOfPossession extends ASN1Encodable {
	private ASN1TaggedObject tagged;

	private ProofOfPossession(ASN1TaggedObject tagged) {
		this.tagged = tagged;
	}

	public static ProofOfPossession getInstance(Object obj) {
		if (obj == null || obj instanceof ProofOfPossession) {
			return (ProofOfPossession)obj;
		}
		return new ProofOfPossession(ASN1TaggedObject.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return tagged;
	}
}
