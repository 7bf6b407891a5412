/*
 * Stand-in for the outside ASN.1 library: CMP RevRepContent (SEQUENCE { status SEQUENCE OF
 * PKIStatusInfo, revCerts [0] OPTIONAL, crls [1] OPTIONAL }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;

public class RevRepContent extends ASN1Encodable {
	/**
	 * Only getStatus decodes anything; revCerts and crls have no getters here, unlike the
	 * library's getRevCerts and getCrls.
	 */
	private ASN1Sequence seq;

	private RevRepContent(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static RevRepContent getInstance(Object obj) {
		if (obj == null || obj instanceof RevRepContent) {
			return (RevRepContent)obj;
		}
		return new RevRepContent(ASN1Sequence.getInstance(obj));
	}

	public PKIStatusInfo[] getStatus() {
		ASN1Sequence s = ASN1Sequence.getInstance(seq.getObjectAt(0));
		PKIStatusInfo[] r = new PKIStatusInfo[s.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = PKIStatusInfo.getInstance(s.getObjectAt(i));
		}
		return r;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
