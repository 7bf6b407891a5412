/*
 * Stand-in for the outside ASN.1 library: ASN.1 SEQUENCE.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public abstract class ASN1Sequence extends ASN1Object {
	private Vector seq = new Vector();

	public static ASN1Sequence getInstance(Object obj) {
		if (obj == null || obj instanceof ASN1Sequence) {
			return (ASN1Sequence)obj;
		}
		if (obj instanceof DEREncodable && !(obj instanceof DERObject)) {
			return getInstance(((DEREncodable)obj).getDERObject());
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
	}

	/**
	 * A SEQUENCE from a tagged object. With explicit false the tag replaced the SEQUENCE tag, so a
	 * tagged object read as explicit (it held a single object) is that object's SEQUENCE of one.
	 */
	public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			if (!obj.isExplicit()) {
				throw new IllegalArgumentException("object implicit - explicit expected.");
			}
			return getInstance(obj.getObject());
		}
		if (obj.isExplicit()) {
			return new DERSequence(obj.getObject());
		}
		DERObject o = obj.getObject();
		if (o == null) {
			return new DERSequence();
		}
		if (o instanceof ASN1Sequence) {
			return (ASN1Sequence)o;
		}
		if (o instanceof ASN1Set) {
			DEREncodableVector v = new DEREncodableVector();
			for (Enumeration e = ((ASN1Set)o).getObjects(); e.hasMoreElements();) {
				v.add((DEREncodable)e.nextElement());
			}
			return new DERSequence(v);
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + o.getClass().getName());
	}

	public Enumeration getObjects() {
		return seq.elements();
	}

	public DEREncodable getObjectAt(int index) {
		return (DEREncodable)seq.elementAt(index);
	}

	public int size() {
		return seq.size();
	}

	protected void addObject(DEREncodable obj) {
		seq.addElement(obj);
	}

	void encode(ByteArrayOutputStream out) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < seq.size(); i++) {
			getObjectAt(i).getDERObject().encode(body);
		}
		writeObject(out, 0x20, 16, body.toByteArray());
	}
}
