/*
 * Stand-in for the outside ASN.1 library: CMP PKIFailureInfo, a BIT STRING of failure reasons
 * (badAlg is bit 0, the first octet's top bit). intValue gives the bits with bit 0 lowest.
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.DERBitString;

public class PKIFailureInfo extends DERBitString {

	public PKIFailureInfo(int info) {
		super(bytesOf(info), 0);
	}

	PKIFailureInfo(DERBitString bits) {
		super(bits.getBytes(), bits.getPadBits());
	}

	private static byte[] bytesOf(int info) {
		byte[] b = new byte[4];
		for (int bit = 0; bit < 32; bit++) {
			if ((info & (1 << bit)) != 0) {
				b[bit / 8] |= 0x80 >> (bit % 8);
			}
		}
		return b;
	}

	public int intValue() {
		int value = 0;
		byte[] b = getBytes();
		for (int bit = 0; bit < Math.min(32, b.length * 8); bit++) {
			if ((b[bit / 8] & (0x80 >> (bit % 8))) != 0) {
				value |= 1 << bit;
			}
		}
		return value;
	}

	public String toString() {
		return "PKIFailureInfo: 0x" + Integer.toHexString(intValue());
	}
}
