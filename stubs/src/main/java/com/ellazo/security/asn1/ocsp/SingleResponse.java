/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) SingleResponse as read (SEQUENCE { certID,
 * certStatus, thisUpdate GeneralizedTime, nextUpdate [0] EXPLICIT GeneralizedTime OPTIONAL,
 * singleExtensions [1] EXPLICIT Extensions OPTIONAL }).
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERGeneralizedTime;
import com.ellazo.security.asn1.DERObject;

public class SingleResponse extends ASN1Encodable {
	private ASN1Sequence seq;

	private SingleResponse(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static SingleResponse getInstance(Object obj) {
		if (obj == null || obj instanceof SingleResponse) {
			return (SingleResponse)obj;
		}
		return new SingleResponse(ASN1Sequence.getInstance(obj));
	}

	public CertID getCertID() {
		return CertID.getInstance(seq.getObjectAt(0));
	}

	public CertStatus getCertStatus() {
		return new CertStatus((ASN1TaggedObject)seq.getObjectAt(1));
	}

	public DERGeneralizedTime getThisUpdate() {
		return DERGeneralizedTime.getInstance(seq.getObjectAt(2));
	}

	/** The next update, or null when absent. */
	public DERGeneralizedTime getNextUpdate() {
		for (int i = 3; i < seq.size(); i++) {
			ASN1TaggedObject o = (ASN1TaggedObject)seq.getObjectAt(i);
			if (o.getTagNo() == 0) {
				return DERGeneralizedTime.getInstance(o, true);
			}
		}
		return null;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
