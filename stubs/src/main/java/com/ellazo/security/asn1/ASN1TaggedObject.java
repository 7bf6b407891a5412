/*
 * Stand-in for the outside ASN.1 library: a context-specific tagged object, explicit or implicit.
 */
package com.ellazo.security.asn1;

public abstract class ASN1TaggedObject extends ASN1Object {
	int tagNo;
	boolean explicit;
	DEREncodable obj;

	ASN1TaggedObject(boolean explicit, int tagNo, DEREncodable obj) {
		this.explicit = explicit;
		this.tagNo = tagNo;
		this.obj = obj;
	}

	public static ASN1TaggedObject getInstance(Object obj) {
		if (obj == null || obj instanceof ASN1TaggedObject) {
			return (ASN1TaggedObject)obj;
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
	}

	public static ASN1TaggedObject getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		throw new IllegalArgumentException("implicitly tagged tagged object");
	}

	public int getTagNo() {
		return tagNo;
	}

	public boolean isExplicit() {
		return explicit;
	}

	public boolean isEmpty() {
		return obj == null;
	}

	/** The tagged object (for a decoded implicit tag: its contents as OCTET STRING or SEQUENCE). */
	public DERObject getObject() {
		return obj == null ? null : obj.getDERObject();
	}

	/** The contents octets this tag carries, for reading them as an implicitly tagged primitive. */
	byte[] getImplicitContents() {
		if (obj == null) {
			return new byte[0];
		}
		byte[] enc = obj.getDERObject().getDEREncoded();
		return explicit ? enc : contentsOf(enc);
	}
}
