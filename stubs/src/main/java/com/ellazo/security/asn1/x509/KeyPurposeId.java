/*
 * Stand-in for the outside ASN.1 library: an extended key usage purpose OID.
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.DERObjectIdentifier;

public class KeyPurposeId extends DERObjectIdentifier {

	public KeyPurposeId(String id) {
		super(id);
	}
}
