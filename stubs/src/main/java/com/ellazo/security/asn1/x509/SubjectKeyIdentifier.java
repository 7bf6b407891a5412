/*
 * Stand-in for the outside ASN.1 library: X.509 SubjectKeyIdentifier (OCTET STRING).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DEROctetString;

public class SubjectKeyIdentifier extends ASN1Encodable {
	private byte[] keyIdentifier;

	private SubjectKeyIdentifier(byte[] keyIdentifier) {
		this.keyIdentifier = keyIdentifier;
	}

	/**
	 * Only an OCTET STRING is accepted; the library also takes a SubjectPublicKeyInfo and derives
	 * the identifier.
	 */
	public static SubjectKeyIdentifier getInstance(Object obj) {
		if (obj == null || obj instanceof SubjectKeyIdentifier) {
			return (SubjectKeyIdentifier)obj;
		}
		if (obj instanceof ASN1OctetString) {
			return new SubjectKeyIdentifier(((ASN1OctetString)obj).getOctets());
		}
		throw new IllegalArgumentException("Invalid SubjectKeyIdentifier: " + obj.getClass().getName());
	}

	public byte[] getKeyIdentifier() {
		return keyIdentifier;
	}

	public DERObject toASN1Object() {
		return new DEROctetString(keyIdentifier);
	}
}
