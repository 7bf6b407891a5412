/*
 * Stand-in for the outside ASN.1 library: CRMF POPOSigningKeyInput (SEQUENCE { authInfo CHOICE { sender [0] GeneralName, publicKeyMAC PKMACValue }, publicKey SubjectPublicKeyInfo }).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class POPOSigningKeyInput extends ASN1Encodable {
	private ASN1Sequence seq;

	private POPOSigningKeyInput(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static POPOSigningKeyInput getInstance(Object obj) {
		if (obj == null || obj instanceof POPOSigningKeyInput) {
			return (POPOSigningKeyInput)obj;
		}
		return new POPOSigningKeyInput(ASN1Sequence.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
