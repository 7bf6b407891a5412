/*
 * Stand-in for the outside ASN.1 library: reads DER objects (definite lengths only) from a stream.
 * Context-specific tags become tagged objects; a constructed one holding a single object is taken
 * as explicit, one holding several as implicit over a SEQUENCE of them, and a primitive one as
 * implicit over an OCTET STRING of its contents. Types without a class of their own are kept as
 * DERUnknownTag, so everything re-encodes to the bytes it was read from.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASN1InputStream extends FilterInputStream {

	public ASN1InputStream(InputStream is) {
		super(is);
	}

	public ASN1InputStream(byte[] input) {
		super(new ByteArrayInputStream(input));
	}

	/** Returns the next object, or null at the end of the stream. */
	public DERObject readObject() throws IOException {
		int first = read();
		if (first < 0) {
			return null;
		}
		int tagNo = first & 0x1f;
		if (tagNo == 0x1f) {
			tagNo = 0;
			int b;
			do {
				b = read();
				if (b < 0) {
					throw new EOFException("EOF found inside tag value");
				}
				tagNo = (tagNo << 7) | (b & 0x7f);
			} while ((b & 0x80) != 0);
		}
		byte[] contents = readContents(readLength());
		return buildObject(first & 0xe0, tagNo, contents);
	}

	private int readLength() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException("EOF found when length expected");
		}
		if (b == 0x80) {
			throw new IOException("indefinite length encoding not supported");
		}
		if (b < 0x80) {
			return b;
		}
		int n = b & 0x7f;
		if (n > 4) {
			throw new IOException("DER length more than 4 bytes");
		}
		int length = 0;
		for (int i = 0; i < n; i++) {
			int next = read();
			if (next < 0) {
				throw new EOFException("EOF found reading length");
			}
			length = (length << 8) | next;
		}
		if (length < 0) {
			throw new IOException("corrupted stream - negative length found");
		}
		return length;
	}

	private byte[] readContents(int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[Math.min(length, 8192)];
		int left = length;
		while (left > 0) {
			int n = read(buf, 0, Math.min(left, buf.length));
			if (n < 0) {
				throw new EOFException("DER length more than the data available");
			}
			out.write(buf, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

	private static DEREncodableVector readAll(byte[] contents) throws IOException {
		ASN1InputStream in = new ASN1InputStream(contents);
		DEREncodableVector v = new DEREncodableVector();
		DERObject o;
		while ((o = in.readObject()) != null) {
			v.add(o);
		}
		return v;
	}

	private static DERObject buildObject(int flags, int tagNo, byte[] contents) throws IOException {
		boolean constructed = (flags & 0x20) != 0;
		int tagClass = flags & 0xc0;
		if (tagClass == 0x80) {
			if (!constructed) {
				return new DERTaggedObject(false, tagNo, new DEROctetString(contents));
			}
			DEREncodableVector v = readAll(contents);
			if (v.size() == 0) {
				return new DERTaggedObject(tagNo);
			}
			if (v.size() == 1) {
				return new DERTaggedObject(true, tagNo, v.get(0));
			}
			return new DERTaggedObject(false, tagNo, new DERSequence(v));
		}
		if (tagClass == 0 && constructed) {
			if (tagNo == 16) {
				return new DERSequence(readAll(contents));
			}
			if (tagNo == 17) {
				return new DERSet(readAll(contents), false);
			}
		}
		if (tagClass == 0 && !constructed) {
			switch (tagNo) {
			case 1:
				return new DERBoolean(contents);
			case 2:
				return new DERInteger(contents);
			case 3:
				return DERBitString.fromContents(contents);
			case 4:
				return new DEROctetString(contents);
			case 5:
				return new DERNull();
			case 6:
				return new DERObjectIdentifier(contents);
			case 10:
				return new DEREnumerated(contents);
			case 12:
				return new DERUTF8String(contents);
			case 19:
				return new DERPrintableString(contents);
			case 22:
				return new DERIA5String(contents);
			case 23:
				return new DERUTCTime(contents);
			case 24:
				return new DERGeneralizedTime(contents);
			case 30:
				return new DERBMPString(contents);
			}
		}
		return new DERUnknownTag(flags, tagNo, contents);
	}
}
