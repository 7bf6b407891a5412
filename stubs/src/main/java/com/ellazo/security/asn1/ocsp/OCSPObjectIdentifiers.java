/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) object identifiers.
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.DERObjectIdentifier;

public interface OCSPObjectIdentifiers {
	DERObjectIdentifier id_pkix_ocsp_basic = new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.1");
	DERObjectIdentifier id_pkix_ocsp_nonce = new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.2");
}
