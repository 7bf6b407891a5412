/*
 * Stand-in for the outside ASN.1 library: an ASN.1 value that writes its own DER.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;

public abstract class DERObject extends ASN1Encodable {

	public DERObject toASN1Object() {
		return this;
	}

	abstract void encode(ByteArrayOutputStream out);

	/** Writes identifier octets (class/constructed flags and tag number), length and contents. */
	static void writeObject(ByteArrayOutputStream out, int flags, int tagNo, byte[] contents) {
		if (tagNo < 31) {
			out.write(flags | tagNo);
		} else {
			out.write(flags | 0x1f);
			int n = 0;
			for (int t = tagNo; t != 0; t >>>= 7) {
				n++;
			}
			for (int i = n - 1; i >= 0; i--) {
				out.write(((tagNo >>> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
			}
		}
		int len = contents.length;
		if (len < 128) {
			out.write(len);
		} else {
			int n = 0;
			for (int l = len; l != 0; l >>>= 8) {
				n++;
			}
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--) {
				out.write(len >>> (8 * i));
			}
		}
		out.write(contents, 0, len);
	}

	/** The contents octets of a DER encoding (identifier and length skipped). */
	static byte[] contentsOf(byte[] enc) {
		int i = 1;
		if ((enc[0] & 0x1f) == 0x1f) {
			while ((enc[i++] & 0x80) != 0) {
			}
		}
		int len = enc[i++] & 0xff;
		if (len > 127) {
			i += len & 0x7f;
		}
		byte[] contents = new byte[enc.length - i];
		System.arraycopy(enc, i, contents, 0, contents.length);
		return contents;
	}
}
