/*
 * Stand-in for the outside ASN.1 library: Korean (KISA) object identifiers the project uses.
 */
package com.ellazo.security.asn1.kisa;

import com.ellazo.security.asn1.DERObjectIdentifier;

public interface KISAObjectIdentifiers {
	/** SEED in CBC mode (RFC 4010). */
	DERObjectIdentifier id_seedCBC = new DERObjectIdentifier("1.2.410.200004.1.4");
	/** Subject identification data in the subjectAltName otherName. */
	DERObjectIdentifier id_kisa_identifyData = new DERObjectIdentifier("1.2.410.200004.10.1.1");
	/** VID, the hashed identification number, inside the identification data. */
	DERObjectIdentifier id_VID = new DERObjectIdentifier("1.2.410.200004.10.1.1.1");
	/** The random value R (BIT STRING) kept with the private key. */
	DERObjectIdentifier id_randomNum = new DERObjectIdentifier("1.2.410.200004.10.1.1.3");
}
