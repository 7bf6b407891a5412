/*
 * Stand-in for the outside ASN.1 library: ASN.1 IA5String (one octet per character, as read).
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class DERIA5String extends ASN1Object implements DERString {
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");
	private String string;

	public DERIA5String(String string) {
		this.string = string;
	}

	DERIA5String(byte[] contents) {
		this.string = new String(contents, CHARSET);
	}

	public static DERIA5String getInstance(Object obj) {
		if (obj == null || obj instanceof DERIA5String) {
			return (DERIA5String)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERIA5String getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERIA5String(obj.getImplicitContents());
	}

	public String getString() {
		return string;
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 22, string.getBytes(CHARSET));
	}
}
