/*
 * Stand-in for the outside ASN.1 library: ASN.1 NULL.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;

public class DERNull extends ASN1Object {

	public DERNull() {
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 5, new byte[0]);
	}
}
