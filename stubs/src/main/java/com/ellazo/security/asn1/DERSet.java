/*
 * Stand-in for the outside ASN.1 library: DER SET. A SET made from a vector is sorted by encoding
 * as DER asks; objects added one by one, and decoded sets, keep their order.
 */
package com.ellazo.security.asn1;

public class DERSet extends ASN1Set {

	public DERSet() {
	}

	public DERSet(DEREncodable obj) {
		addObject(obj);
	}

	public DERSet(DEREncodableVector v) {
		this(v, true);
	}

	DERSet(DEREncodableVector v, boolean sort) {
		int n = v.size();
		DEREncodable[] objs = new DEREncodable[n];
		byte[][] encs = new byte[n][];
		for (int i = 0; i < n; i++) {
			objs[i] = v.get(i);
			encs[i] = sort ? objs[i].getDERObject().getDEREncoded() : null;
		}
		for (int i = 1; sort && i < n; i++) {
			for (int j = i; j > 0 && lessThan(encs[j], encs[j - 1]); j--) {
				DEREncodable o = objs[j];
				objs[j] = objs[j - 1];
				objs[j - 1] = o;
				byte[] e = encs[j];
				encs[j] = encs[j - 1];
				encs[j - 1] = e;
			}
		}
		for (int i = 0; i < n; i++) {
			addObject(objs[i]);
		}
	}

	private static boolean lessThan(byte[] a, byte[] b) {
		int len = Math.min(a.length, b.length);
		for (int i = 0; i < len; i++) {
			if (a[i] != b[i]) {
				return (a[i] & 0xff) < (b[i] & 0xff);
			}
		}
		return a.length < b.length;
	}
}
