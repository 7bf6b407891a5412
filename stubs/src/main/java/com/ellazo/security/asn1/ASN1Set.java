/*
 * Stand-in for the outside ASN.1 library: ASN.1 SET (elements are written in the order held).
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public abstract class ASN1Set extends ASN1Object {
	private Vector set = new Vector();

	public static ASN1Set getInstance(Object obj) {
		if (obj == null || obj instanceof ASN1Set) {
			return (ASN1Set)obj;
		}
		if (obj instanceof DEREncodable && !(obj instanceof DERObject)) {
			return getInstance(((DEREncodable)obj).getDERObject());
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
	}

	/** A SET from a tagged object; see ASN1Sequence.getInstance(ASN1TaggedObject, boolean). */
	public static ASN1Set getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			if (!obj.isExplicit()) {
				throw new IllegalArgumentException("object implicit - explicit expected.");
			}
			return getInstance(obj.getObject());
		}
		if (obj.isExplicit()) {
			return new DERSet(obj.getObject());
		}
		DERObject o = obj.getObject();
		if (o == null) {
			return new DERSet();
		}
		if (o instanceof ASN1Set) {
			return (ASN1Set)o;
		}
		if (o instanceof ASN1Sequence) {
			DEREncodableVector v = new DEREncodableVector();
			for (Enumeration e = ((ASN1Sequence)o).getObjects(); e.hasMoreElements();) {
				v.add((DEREncodable)e.nextElement());
			}
			return new DERSet(v, false);
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + o.getClass().getName());
	}

	public Enumeration getObjects() {
		return set.elements();
	}

	public DEREncodable getObjectAt(int index) {
		return (DEREncodable)set.elementAt(index);
	}

	public int size() {
		return set.size();
	}

	public void addObject(DEREncodable obj) {
		set.addElement(obj);
	}

	void encode(ByteArrayOutputStream out) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < set.size(); i++) {
			getObjectAt(i).getDERObject().encode(body);
		}
		writeObject(out, 0x20, 17, body.toByteArray());
	}
}
