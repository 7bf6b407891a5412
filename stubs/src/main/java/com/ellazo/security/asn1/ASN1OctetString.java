/*
 * Stand-in for the outside ASN.1 library: ASN.1 OCTET STRING.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;

public abstract class ASN1OctetString extends ASN1Object {
	byte[] string;

	public ASN1OctetString(byte[] string) {
		this.string = string;
	}

	/** The octets are the DER encoding of obj. */
	public ASN1OctetString(DEREncodable obj) {
		this.string = obj.getDERObject().getDEREncoded();
	}

	/** Accepts an OCTET STRING, or a tagged object holding one. */
	public static ASN1OctetString getInstance(Object obj) {
		if (obj == null || obj instanceof ASN1OctetString) {
			return (ASN1OctetString)obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject)obj).getObject());
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static ASN1OctetString getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DEROctetString(obj.getImplicitContents());
	}

	public byte[] getOctets() {
		return string;
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 4, string);
	}
}
