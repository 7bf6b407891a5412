/*
 * Stand-in for the outside ASN.1 library: DER context-specific tagged object. Implicit tagging
 * writes the tagged object's contents under this tag.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;

public class DERTaggedObject extends ASN1TaggedObject {

	/** Explicit tagging. */
	public DERTaggedObject(int tagNo, DEREncodable obj) {
		super(true, tagNo, obj);
	}

	public DERTaggedObject(boolean explicit, int tagNo, DEREncodable obj) {
		super(explicit, tagNo, obj);
	}

	/** An empty constructed tag. */
	DERTaggedObject(int tagNo) {
		super(false, tagNo, null);
	}

	void encode(ByteArrayOutputStream out) {
		if (obj == null) {
			writeObject(out, 0xa0, tagNo, new byte[0]);
			return;
		}
		byte[] enc = obj.getDERObject().getDEREncoded();
		if (explicit) {
			writeObject(out, 0xa0, tagNo, enc);
		} else {
			writeObject(out, 0x80 | (enc[0] & 0x20), tagNo, contentsOf(enc));
		}
	}
}
