/*
 * Stand-in for the outside ASN.1 library: the PKIX policy qualifier ids (RFC 5280).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.DERObjectIdentifier;

public class PolicyQualifierId extends DERObjectIdentifier {
	public static final PolicyQualifierId id_qt_cps = new PolicyQualifierId("1.3.6.1.5.5.7.2.1");
	public static final PolicyQualifierId id_qt_unotice = new PolicyQualifierId("1.3.6.1.5.5.7.2.2");

	private PolicyQualifierId(String id) {
		super(id);
	}
}
