/*
 * Stand-in for the outside ASN.1 library: ASN.1 BOOLEAN.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;

public class DERBoolean extends ASN1Object {
	private byte value;

	public DERBoolean(boolean value) {
		this.value = value ? (byte)0xff : 0;
	}

	DERBoolean(byte[] contents) {
		// Empty contents give false in this stub, unlike the library's class, which throws.
		this.value = contents.length > 0 ? contents[0] : 0;
	}

	public static DERBoolean getInstance(Object obj) {
		if (obj == null || obj instanceof DERBoolean) {
			return (DERBoolean)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERBoolean getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERBoolean(obj.getImplicitContents());
	}

	public boolean isTrue() {
		return value != 0;
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 1, new byte[] { value });
	}
}
