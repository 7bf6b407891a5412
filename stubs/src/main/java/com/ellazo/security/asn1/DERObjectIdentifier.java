/*
 * Stand-in for the outside ASN.1 library: ASN.1 OBJECT IDENTIFIER. Equal when the dotted forms are.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class DERObjectIdentifier extends ASN1Object {
	private String identifier;
	private byte[] body;

	public DERObjectIdentifier(String identifier) {
		this.body = toBytes(identifier);
		this.identifier = identifier;
	}

	DERObjectIdentifier(byte[] body) {
		StringBuffer buf = new StringBuffer();
		BigInteger value = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < body.length; i++) {
			value = value.shiftLeft(7).or(BigInteger.valueOf(body[i] & 0x7f));
			if ((body[i] & 0x80) == 0) {
				if (first) {
					int top = value.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : value.intValue() / 40;
					buf.append(top).append('.').append(value.subtract(BigInteger.valueOf(top * 40)));
					first = false;
				} else {
					buf.append('.').append(value);
				}
				value = BigInteger.ZERO;
			}
		}
		this.identifier = buf.toString();
		this.body = body;
	}

	public static DERObjectIdentifier getInstance(Object obj) {
		if (obj == null || obj instanceof DERObjectIdentifier) {
			return (DERObjectIdentifier)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERObjectIdentifier getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERObjectIdentifier(obj.getImplicitContents());
	}

	public String getId() {
		return identifier;
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 6, body);
	}

	public int hashCode() {
		return identifier.hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof DERObjectIdentifier && identifier.equals(((DERObjectIdentifier)o).identifier);
	}

	private static byte[] toBytes(String id) {
		String[] arcs = id.split("\\.", -1);
		try {
			if (arcs.length < 2) {
				throw new NumberFormatException();
			}
			int top = Integer.parseInt(arcs[0]);
			BigInteger second = new BigInteger(arcs[1]);
			if (top < 0 || top > 2 || second.signum() < 0 || (top < 2 && second.intValue() >= 40)) {
				throw new NumberFormatException();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeArc(out, second.add(BigInteger.valueOf(top * 40)));
			for (int i = 2; i < arcs.length; i++) {
				BigInteger arc = new BigInteger(arcs[i]);
				if (arc.signum() < 0) {
					throw new NumberFormatException();
				}
				writeArc(out, arc);
			}
			return out.toByteArray();
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("string " + id + " not an OID");
		}
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
		int n = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int i = n - 1; i >= 0; i--) {
			int b = arc.shiftRight(7 * i).intValue() & 0x7f;
			out.write(i > 0 ? b | 0x80 : b);
		}
	}
}
