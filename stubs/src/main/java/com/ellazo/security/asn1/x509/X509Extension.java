/*
 * Stand-in for the outside ASN.1 library: one certificate extension (criticality and extnValue).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.DERBoolean;

public class X509Extension {
	private boolean critical;
	private ASN1OctetString value;

	public X509Extension(DERBoolean critical, ASN1OctetString value) {
		this(critical.isTrue(), value);
	}

	public X509Extension(boolean critical, ASN1OctetString value) {
		this.critical = critical;
		this.value = value;
	}

	public boolean isCritical() {
		return critical;
	}

	public ASN1OctetString getValue() {
		return value;
	}
}
