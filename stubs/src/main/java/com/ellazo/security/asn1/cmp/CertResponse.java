/*
 * Stand-in for the outside ASN.1 library: CMP CertResponse (SEQUENCE { certReqId INTEGER,
 * status PKIStatusInfo, certifiedKeyPair CertifiedKeyPair OPTIONAL, rspInfo OCTET STRING OPTIONAL }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class CertResponse extends ASN1Encodable {
	private ASN1Sequence seq;

	private CertResponse(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static CertResponse getInstance(Object obj) {
		if (obj == null || obj instanceof CertResponse) {
			return (CertResponse)obj;
		}
		return new CertResponse(ASN1Sequence.getInstance(obj));
	}

	public PKIStatusInfo getStatus() {
		return PKIStatusInfo.getInstance(seq.getObjectAt(1));
	}

	public CertifiedKeyPair getCertifiedKeyPair() {
		return seq.size() > 2 && seq.getObjectAt(2) instanceof ASN1Sequence
				? CertifiedKeyPair.getInstance(seq.getObjectAt(2)) : null;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
