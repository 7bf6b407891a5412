/*
 * Stand-in for the outside ASN.1 library: ASN.1 UTF8String.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class DERUTF8String extends ASN1Object implements DERString {
	private static final Charset CHARSET = Charset.forName("UTF-8");
	private String string;

	public DERUTF8String(String string) {
		this.string = string;
	}

	DERUTF8String(byte[] contents) {
		this.string = new String(contents, CHARSET);
	}

	public static DERUTF8String getInstance(Object obj) {
		if (obj == null || obj instanceof DERUTF8String) {
			return (DERUTF8String)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERUTF8String getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERUTF8String(obj.getImplicitContents());
	}

	public String getString() {
		return string;
	}

	/** The contents octets (the UTF-8 bytes). */
	public byte[] getOctet() {
		return string.getBytes(CHARSET);
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 12, string.getBytes(CHARSET));
	}
}
