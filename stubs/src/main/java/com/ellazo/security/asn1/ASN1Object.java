/*
 * Stand-in for the outside ASN.1 library: base of every decoded ASN.1 value.
 */
package com.ellazo.security.asn1;

import java.io.IOException;

public abstract class ASN1Object extends DERObject {

	/** Decodes the first DER object in data. */
	public static ASN1Object fromByteArray(byte[] data) throws IOException {
		DERObject o = new ASN1InputStream(data).readObject();
		if (o == null) {
			throw new IOException("no ASN.1 object in the data");
		}
		return (ASN1Object)o;
	}
}
