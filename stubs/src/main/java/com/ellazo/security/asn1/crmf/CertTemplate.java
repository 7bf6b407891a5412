/*
 * Stand-in for the outside ASN.1 library: CRMF CertTemplate (SEQUENCE of optional IMPLICIT-tagged fields: version [0], serialNumber [1], signingAlg [2], issuer [3] Name, validity [4], subject [5] Name, publicKey [6], issuerUID [7], subjectUID [8], extensions [9]).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class CertTemplate extends ASN1Encodable {
	private ASN1Sequence seq;

	private CertTemplate(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static CertTemplate getInstance(Object obj) {
		if (obj == null || obj instanceof CertTemplate) {
			return (CertTemplate)obj;
		}
		return new CertTemplate(ASN1Sequence.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
