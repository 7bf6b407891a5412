/*
 * Stand-in for the outside ASN.1 library: an ordered list of elements for SEQUENCE and SET.
 */
package com.ellazo.security.asn1;

public class ASN1EncodableVector extends DEREncodableVector {
}
