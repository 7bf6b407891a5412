/*
 * Stand-in for the outside ASN.1 library: base of the ASN.1 types and structures.
 * Equality is equality of the DER encodings.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class ASN1Encodable implements DEREncodable {

	public byte[] getEncoded() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		toASN1Object().encode(out);
		return out.toByteArray();
	}

	public byte[] getDEREncoded() {
		try {
			return getEncoded();
		} catch (IOException e) {
			return null;
		}
	}

	public DERObject getDERObject() {
		return toASN1Object();
	}

	public abstract DERObject toASN1Object();

	public int hashCode() {
		return Arrays.hashCode(getDEREncoded());
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof DEREncodable)) {
			return false;
		}
		return Arrays.equals(getDEREncoded(), ((DEREncodable)o).getDERObject().getDEREncoded());
	}
}
