/*
 * Stand-in for the outside ASN.1 library: CRMF POPOSigningKey (SEQUENCE { poposkInput [0] POPOSigningKeyInput OPTIONAL, algorithmIdentifier AlgorithmIdentifier, signature BIT STRING }).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class POPOSigningKey extends ASN1Encodable {
	private ASN1Sequence seq;

	private POPOSigningKey(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static POPOSigningKey getInstance(Object obj) {
		if (obj == null || obj instanceof POPOSigningKey) {
			return (POPOSigningKey)obj;
		}
		return new POPOSigningKey(ASN1Sequence.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
