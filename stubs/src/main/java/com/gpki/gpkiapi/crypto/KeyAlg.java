// Stand-in for the government GPKI library: key algorithm names for the key classes.
package com.gpki.gpkiapi.crypto;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

final class KeyAlg {
	static final String RSA = "RSA";

	private KeyAlg() {
	}

	/** "RSA", "KCDSA", or the dotted OID for any other key algorithm. */
	static String name(ASN1ObjectIdentifier oid) {
		String id = oid.getId();
		if (id.equals("1.2.840.113549.1.1.1"))
			return RSA;
		if (id.equals("1.2.410.200004.1.21"))
			return "KCDSA";
		return id;
	}
}
