/*
 * Stand-in for the outside ASN.1 library: ASN.1 INTEGER.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class DERInteger extends ASN1Object {
	private byte[] bytes;

	public DERInteger(int value) {
		this.bytes = BigInteger.valueOf(value).toByteArray();
	}

	public DERInteger(BigInteger value) {
		this.bytes = value.toByteArray();
	}

	DERInteger(byte[] bytes) {
		this.bytes = bytes;
	}

	public static DERInteger getInstance(Object obj) {
		if (obj == null || obj instanceof DERInteger) {
			return (DERInteger)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERInteger getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERInteger(obj.getImplicitContents());
	}

	public BigInteger getValue() {
		return new BigInteger(bytes);
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 2, bytes);
	}
}
