/*
 * Stand-in for the outside ASN.1 library: ASN.1 PrintableString (one octet per character, as read).
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class DERPrintableString extends ASN1Object implements DERString {
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");
	private String string;

	public DERPrintableString(String string) {
		this.string = string;
	}

	DERPrintableString(byte[] contents) {
		this.string = new String(contents, CHARSET);
	}

	public static DERPrintableString getInstance(Object obj) {
		if (obj == null || obj instanceof DERPrintableString) {
			return (DERPrintableString)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERPrintableString getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERPrintableString(obj.getImplicitContents());
	}

	public String getString() {
		return string;
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 19, string.getBytes(CHARSET));
	}
}
