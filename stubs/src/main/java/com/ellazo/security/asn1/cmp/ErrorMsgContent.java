/*
 * Stand-in for the outside ASN.1 library: CMP ErrorMsgContent (SEQUENCE { pKIStatusInfo
 * PKIStatusInfo, errorCode INTEGER OPTIONAL, errorDetails PKIFreeText OPTIONAL }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class ErrorMsgContent extends ASN1Encodable {
	private ASN1Sequence seq;

	private ErrorMsgContent(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static ErrorMsgContent getInstance(Object obj) {
		if (obj == null || obj instanceof ErrorMsgContent) {
			return (ErrorMsgContent)obj;
		}
		return new ErrorMsgContent(ASN1Sequence.getInstance(obj));
	}

	public PKIStatusInfo getPKIStatus() {
		return PKIStatusInfo.getInstance(seq.getObjectAt(0));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
