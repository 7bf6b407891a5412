/*
 * Stand-in for the outside ASN.1 library: CMP PKIConfirmContent (NULL).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.DERNull;
import com.ellazo.security.asn1.DERObject;

public class PKIConfirmContent extends ASN1Encodable {

	public DERObject toASN1Object() {
		return new DERNull();
	}
}
