/*
 * Stand-in for the outside library: a key that carries PKCS#12 bag attributes (kept with the key
 * in a PKCS#12 store and given back with it).
 */
package com.ellazo.security.provider;

import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObjectIdentifier;

public interface PKCS12BagAttributeCarrier {
	void setBagAttribute(DERObjectIdentifier oid, DEREncodable attribute);
}
