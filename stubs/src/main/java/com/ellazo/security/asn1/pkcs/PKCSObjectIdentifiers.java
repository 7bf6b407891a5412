/*
 * Stand-in for the outside ASN.1 library: PKCS object identifiers the project uses.
 */
package com.ellazo.security.asn1.pkcs;

import com.ellazo.security.asn1.DERObjectIdentifier;

/**
 * Only the identifiers below are declared, while the library interface defines many more.
 */
public interface PKCSObjectIdentifiers {
	// PKCS#1
	DERObjectIdentifier rsaEncryption = new DERObjectIdentifier("1.2.840.113549.1.1.1");
	DERObjectIdentifier sha1WithRSAEncryption = new DERObjectIdentifier("1.2.840.113549.1.1.5");
	DERObjectIdentifier sha256WithRSAEncryption = new DERObjectIdentifier("1.2.840.113549.1.1.11");

	// PKCS#7
	DERObjectIdentifier data = new DERObjectIdentifier("1.2.840.113549.1.7.1");
	DERObjectIdentifier signedData = new DERObjectIdentifier("1.2.840.113549.1.7.2");
	DERObjectIdentifier envelopedData = new DERObjectIdentifier("1.2.840.113549.1.7.3");
	DERObjectIdentifier signedAndEnvelopedData = new DERObjectIdentifier("1.2.840.113549.1.7.4");

	// PKCS#9
	DERObjectIdentifier pkcs_9_at_contentType = new DERObjectIdentifier("1.2.840.113549.1.9.3");
	DERObjectIdentifier pkcs_9_at_messageDigest = new DERObjectIdentifier("1.2.840.113549.1.9.4");
	DERObjectIdentifier pkcs_9_at_signingTime = new DERObjectIdentifier("1.2.840.113549.1.9.5");

	/** Password-based MAC for CMP protection (RFC 4210). */
	DERObjectIdentifier id_PasswordBasedMAC = new DERObjectIdentifier("1.2.840.113533.7.66.13");
}
