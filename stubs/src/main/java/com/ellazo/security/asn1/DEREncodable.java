/*
 * Stand-in for the outside ASN.1 library: anything that can give its DER object.
 */
package com.ellazo.security.asn1;

public interface DEREncodable {
	DERObject getDERObject();
}
