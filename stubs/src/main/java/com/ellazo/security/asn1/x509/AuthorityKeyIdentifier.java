/*
 * Stand-in for the outside ASN.1 library: X.509 AuthorityKeyIdentifier (SEQUENCE {
 * keyIdentifier [0] IMPLICIT OCTET STRING OPTIONAL, authorityCertIssuer [1] IMPLICIT GeneralNames
 * OPTIONAL, authorityCertSerialNumber [2] IMPLICIT INTEGER OPTIONAL }).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;

import java.math.BigInteger;

/**
 * Instances come only from the parsing factory here; the library also offers public constructors,
 * among them one taking the key identifier bytes.
 */
public class AuthorityKeyIdentifier extends ASN1Encodable {
	private ASN1OctetString keyIdentifier;
	private GeneralNames certIssuer;
	private DERInteger certSerialNumber;

	private AuthorityKeyIdentifier(ASN1Sequence seq) {
		for (int i = 0; i < seq.size(); i++) {
			ASN1TaggedObject o = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
			switch (o.getTagNo()) {
			case 0:
				keyIdentifier = ASN1OctetString.getInstance(o, false);
				break;
			case 1:
				certIssuer = GeneralNames.getInstance(o, false);
				break;
			case 2:
				certSerialNumber = DERInteger.getInstance(o, false);
				break;
			default:
				throw new IllegalArgumentException("illegal tag");
			}
		}
	}

	public static AuthorityKeyIdentifier getInstance(Object obj) {
		if (obj == null || obj instanceof AuthorityKeyIdentifier) {
			return (AuthorityKeyIdentifier)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new AuthorityKeyIdentifier((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	/** The key identifier, or null when absent. */
	public byte[] getKeyIdentifier() {
		return keyIdentifier == null ? null : keyIdentifier.getOctets();
	}

	/** The issuer names, or null when absent. */
	public GeneralNames getAuthorityCertIssuer() {
		return certIssuer;
	}

	/** The issuer's serial number, or null when absent. */
	public BigInteger getAuthorityCertSerialNumber() {
		return certSerialNumber == null ? null : certSerialNumber.getValue();
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (keyIdentifier != null) {
			v.add(new DERTaggedObject(false, 0, keyIdentifier));
		}
		if (certIssuer != null) {
			v.add(new DERTaggedObject(false, 1, certIssuer));
		}
		if (certSerialNumber != null) {
			v.add(new DERTaggedObject(false, 2, certSerialNumber));
		}
		return new DERSequence(v);
	}
}
