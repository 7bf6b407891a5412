/*
 * Stand-in for the outside ASN.1 library: DER SET. A SET that the code builds (from a vector or
 * object by object) is written sorted by encoding as DER asks; a decoded set keeps its order.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;

public class DERSet extends ASN1Set {
	private boolean sort = true;

	public DERSet() {
	}

	public DERSet(DEREncodable obj) {
		addObject(obj);
	}

	public DERSet(DEREncodableVector v) {
		this(v, true);
	}

	DERSet(DEREncodableVector v, boolean sort) {
		for (int i = 0; i < v.size(); i++) {
			addObject(v.get(i));
		}
		this.sort = sort;
	}

	void encode(ByteArrayOutputStream out) {
		if (!sort) {
			super.encode(out);
			return;
		}
		int n = size();
		byte[][] encs = new byte[n][];
		for (int i = 0; i < n; i++) {
			encs[i] = getObjectAt(i).getDERObject().getDEREncoded();
			for (int j = i; j > 0 && lessThan(encs[j], encs[j - 1]); j--) {
				byte[] e = encs[j];
				encs[j] = encs[j - 1];
				encs[j - 1] = e;
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			body.write(encs[i], 0, encs[i].length);
		}
		writeObject(out, 0x20, 17, body.toByteArray());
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
