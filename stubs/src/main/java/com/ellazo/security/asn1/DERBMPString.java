/*
 * Stand-in for the outside ASN.1 library: ASN.1 BMPString.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class DERBMPString extends ASN1Object implements DERString {
	private static final Charset CHARSET = Charset.forName("UTF-16BE");
	private String string;

	public DERBMPString(String string) {
		this.string = string;
	}

	DERBMPString(byte[] contents) {
		this.string = new String(contents, CHARSET);
	}

	public static DERBMPString getInstance(Object obj) {
		if (obj == null || obj instanceof DERBMPString) {
			return (DERBMPString)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERBMPString getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERBMPString(obj.getImplicitContents());
	}

	public String getString() {
		return string;
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 30, string.getBytes(CHARSET));
	}
}
