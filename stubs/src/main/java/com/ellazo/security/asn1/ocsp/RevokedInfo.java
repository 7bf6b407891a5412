/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) RevokedInfo (SEQUENCE { revocationTime
 * GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL }), as read.
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREnumerated;
import com.ellazo.security.asn1.DERGeneralizedTime;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.x509.CRLReason;

public class RevokedInfo extends ASN1Encodable {
	private ASN1Sequence seq;

	private RevokedInfo(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static RevokedInfo getInstance(Object obj) {
		if (obj == null || obj instanceof RevokedInfo) {
			return (RevokedInfo)obj;
		}
		return new RevokedInfo(ASN1Sequence.getInstance(obj));
	}

	public DERGeneralizedTime getRevocationTime() {
		return DERGeneralizedTime.getInstance(seq.getObjectAt(0));
	}

	/** The reason, or null when absent. */
	public CRLReason getRevocationReason() {
		if (seq.size() < 2) {
			return null;
		}
		return new CRLReason(DEREnumerated.getInstance((ASN1TaggedObject)seq.getObjectAt(1), true));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
