/*
 * Stand-in for the outside ASN.1 library: any DER object without a class of its own, kept as its
 * identifier and contents octets.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;

public class DERUnknownTag extends ASN1Object {
	private int flags;
	private int tagNo;
	private byte[] data;

	DERUnknownTag(int flags, int tagNo, byte[] data) {
		this.flags = flags;
		this.tagNo = tagNo;
		this.data = data;
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, flags, tagNo, data);
	}
}
