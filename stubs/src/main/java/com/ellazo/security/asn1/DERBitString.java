/*
 * Stand-in for the outside ASN.1 library: ASN.1 BIT STRING (data bytes plus unused bits in the last).
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;

public class DERBitString extends ASN1Object {
	private byte[] data;
	private int padBits;

	public DERBitString(byte[] data, int padBits) {
		this.data = data;
		this.padBits = padBits;
	}

	public DERBitString(byte[] data) {
		this(data, 0);
	}

	/** From the contents octets: the unused-bits count, then the data. */
	static DERBitString fromContents(byte[] contents) {
		byte[] data = new byte[Math.max(0, contents.length - 1)];
		System.arraycopy(contents, contents.length - data.length, data, 0, data.length);
		return new DERBitString(data, contents.length > 0 ? contents[0] & 0xff : 0);
	}

	public static DERBitString getInstance(Object obj) {
		if (obj == null || obj instanceof DERBitString) {
			return (DERBitString)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERBitString getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return fromContents(obj.getImplicitContents());
	}

	public byte[] getBytes() {
		return data;
	}

	public int getPadBits() {
		return padBits;
	}

	void encode(ByteArrayOutputStream out) {
		byte[] contents = new byte[data.length + 1];
		contents[0] = (byte)padBits;
		System.arraycopy(data, 0, contents, 1, data.length);
		writeObject(out, 0x00, 3, contents);
	}
}
