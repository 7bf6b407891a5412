/*
 * Stand-in for the outside ASN.1 library: CMP CertRepMessage (SEQUENCE { caPubs [1] EXPLICIT
 * SEQUENCE OF CMPCertificate OPTIONAL, response SEQUENCE OF CertResponse }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;

public class CertRepMessage extends ASN1Encodable {
	private ASN1Sequence seq;
	private ASN1Sequence caPubs;
	private ASN1Sequence response;

	private CertRepMessage(ASN1Sequence seq) {
		this.seq = seq;
		int i = 0;
		if (seq.getObjectAt(0) instanceof ASN1TaggedObject) {
			caPubs = ASN1Sequence.getInstance((ASN1TaggedObject)seq.getObjectAt(i++), true);
		}
		response = ASN1Sequence.getInstance(seq.getObjectAt(i));
	}

	public static CertRepMessage getInstance(Object obj) {
		if (obj == null || obj instanceof CertRepMessage) {
			return (CertRepMessage)obj;
		}
		return new CertRepMessage(ASN1Sequence.getInstance(obj));
	}

	/** The DER of the caPubs SEQUENCE OF CMPCertificate, or null when absent. */
	public byte[] getCaPubsBytes() {
		return caPubs == null ? null : caPubs.getDEREncoded();
	}

	public CertResponse[] getResponse() {
		CertResponse[] r = new CertResponse[response.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = CertResponse.getInstance(response.getObjectAt(i));
		}
		return r;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
