/*
 * Stand-in for the outside ASN.1 library: DER OCTET STRING.
 */
package com.ellazo.security.asn1;

public class DEROctetString extends ASN1OctetString {

	public DEROctetString(byte[] string) {
		super(string);
	}

	public DEROctetString(DEREncodable obj) {
		super(obj);
	}

	/** Accepts an OCTET STRING, or a tagged object holding one. */
	public static DEROctetString getInstance(Object obj) {
		if (obj == null || obj instanceof DEROctetString) {
			return (DEROctetString)obj;
		}
		if (obj instanceof ASN1OctetString) {
			return new DEROctetString(((ASN1OctetString)obj).getOctets());
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject)obj).getObject());
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}
}
