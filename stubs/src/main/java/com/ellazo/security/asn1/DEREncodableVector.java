/*
 * Stand-in for the outside ASN.1 library: an ordered list of elements for SEQUENCE and SET.
 */
package com.ellazo.security.asn1;

import java.util.Vector;

public class DEREncodableVector {
	private Vector v = new Vector();

	public void add(DEREncodable obj) {
		v.addElement(obj);
	}

	public DEREncodable get(int i) {
		return (DEREncodable)v.elementAt(i);
	}

	public int size() {
		return v.size();
	}
}
