/*
 * Stand-in for the outside ASN.1 library: NIST object identifiers the project uses.
 */
package com.ellazo.security.asn1.oid;

import com.ellazo.security.asn1.DERObjectIdentifier;

public interface NISTObjectIdentifiers {
	DERObjectIdentifier id_sha256 = new DERObjectIdentifier("2.16.840.1.101.3.4.2.1");
}
