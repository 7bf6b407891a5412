/*
 * Stand-in for the outside ASN.1 library: X.509 ReasonFlags BIT STRING. The int holds the bits with
 * the first octet in its low byte, most significant bit first: unused = 1 << 7, keyCompromise =
 * 1 << 6, cACompromise = 1 << 5, affiliationChanged = 1 << 4, superseded = 1 << 3,
 * cessationOfOperation = 1 << 2, certificateHold = 1 << 1, privilegeWithdrawn = 1,
 * aACompromise = 1 << 15.
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.DERBitString;

public class ReasonFlags extends DERBitString {

	public ReasonFlags(int reasons) {
		super(bytesOf(reasons), padBitsOf(reasons));
	}

	private static byte[] bytesOf(int bits) {
		int n = 4;
		while (n > 1 && (bits >>> (8 * (n - 1))) == 0) {
			n--;
		}
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++) {
			bytes[i] = (byte)(bits >>> (8 * i));
		}
		return bytes;
	}

	private static int padBitsOf(int bits) {
		if (bits == 0) {
			return 0;
		}
		byte[] bytes = bytesOf(bits);
		int last = bytes[bytes.length - 1] & 0xff;
		int pad = 0;
		while ((last & (1 << pad)) == 0) {
			pad++;
		}
		return pad;
	}
}
