/*
 * Stand-in for the outside ASN.1 library: CRMF CertReqMsg (SEQUENCE { certReq CertRequest, popo ProofOfPossession OPTIONAL, regInfo SEQUENCE OF AttributeTypeAndValue OPTIONAL }).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class CertReqMsg extends ASN1Encodable {
	private ASN1Sequence seq;

	private CertReqMsg(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static CertReqMsg getInstance(Object obj) {
		if (obj == null || obj instanceof CertReqMsg) {
			return (CertReqMsg)obj;
		}
		return new CertReqMsg(ASN1Sequence.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
