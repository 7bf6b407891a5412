/*
 * Stand-in for the outside ASN.1 library: ASN.1 string types.
 */
package com.ellazo.security.asn1;

public interface DERString {
	String getString();
}
