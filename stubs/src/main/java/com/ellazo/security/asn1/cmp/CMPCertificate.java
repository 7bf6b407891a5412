/*
 * Stand-in for the outside ASN.1 library: CMP CMPCertificate (an X.509 Certificate SEQUENCE).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class CMPCertificate extends ASN1Encodable {
	private ASN1Sequence cert;

	private CMPCertificate(ASN1Sequence cert) {
		this.cert = cert;
	}

	public static CMPCertificate getInstance(Object obj) {
		if (obj == null || obj instanceof CMPCertificate) {
			return (CMPCertificate)obj;
		}
		return new CMPCertificate(ASN1Sequence.getInstance(obj));
	}

	/** The certificate structure. */
	public ASN1Sequence getX509v3PKCert() {
		return cert;
	}

	public DERObject toASN1Object() {
		return cert;
	}
}
