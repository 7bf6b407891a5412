/*
 * Stand-in for the outside ASN.1 library: CRMF CertReqMessages (SEQUENCE OF CertReqMsg).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class CertReqMessages extends ASN1Encodable {
	private ASN1Sequence seq;

	private CertReqMessages(ASN1Sequence seq) {
		this.seq = seq;
	}

	/**
	 * Unlike the library, there is no toCertReqMsgArray to read the messages back.
	 */
	public static CertReqMessages getInstance(Object obj) {
		if (obj == null || obj instanceof CertReqMessages) {
			return (CertReqMessages)obj;
		}
		return new CertReqMessages(ASN1Sequence.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
