/*
 * Stand-in for the outside ASN.1 library: ASN.1 ENUMERATED.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class DEREnumerated extends ASN1Object {
	private byte[] bytes;

	public DEREnumerated(int value) {
		this.bytes = BigInteger.valueOf(value).toByteArray();
	}

	DEREnumerated(byte[] bytes) {
		this.bytes = bytes;
	}

	public static DEREnumerated getInstance(Object obj) {
		if (obj == null || obj instanceof DEREnumerated) {
			return (DEREnumerated)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DEREnumerated getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DEREnumerated(obj.getImplicitContents());
	}

	public BigInteger getValue() {
		return new BigInteger(bytes);
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 10, bytes);
	}
}
