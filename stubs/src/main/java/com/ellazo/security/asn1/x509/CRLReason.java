/*
 * Stand-in for the outside ASN.1 library: X.509 CRLReason (ENUMERATED), printed by name.
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.DEREnumerated;

public class CRLReason extends DEREnumerated {
	private static final String[] NAMES = { "unspecified", "keyCompromise", "cACompromise", "affiliationChanged",
		"superseded", "cessationOfOperation", "certificateHold", "unknown", "removeFromCRL", "privilegeWithdrawn",
		"aACompromise" };

	public CRLReason(DEREnumerated reason) {
		super(reason.getValue().intValue());
	}

	public String toString() {
		int r = getValue().intValue();
		return "CRLReason: " + (r >= 0 && r < NAMES.length ? NAMES[r] : "invalid(" + r + ")");
	}
}
