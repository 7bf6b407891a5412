/*
 * Stand-in for the outside ASN.1 library: CMP KeyRecRepContent (SEQUENCE { status PKIStatusInfo,
 * newSigCert [0] CMPCertificate OPTIONAL, caCerts [1] SEQUENCE OF CMPCertificate OPTIONAL,
 * keyPairHist [2] SEQUENCE OF CertifiedKeyPair OPTIONAL }, EXPLICIT tags).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;

public class KeyRecRepContent extends ASN1Encodable {
	private ASN1Sequence seq;
	private ASN1Sequence[] fields = new ASN1Sequence[3];

	private KeyRecRepContent(ASN1Sequence seq) {
		this.seq = seq;
		for (int i = 1; i < seq.size(); i++) {
			ASN1TaggedObject t = (ASN1TaggedObject)seq.getObjectAt(i);
			fields[t.getTagNo()] = ASN1Sequence.getInstance(t, true);
		}
	}

	public static KeyRecRepContent getInstance(Object obj) {
		if (obj == null || obj instanceof KeyRecRepContent) {
			return (KeyRecRepContent)obj;
		}
		return new KeyRecRepContent(ASN1Sequence.getInstance(obj));
	}

	public PKIStatusInfo getStatus() {
		return PKIStatusInfo.getInstance(seq.getObjectAt(0));
	}

	public CMPCertificate getNewSigCert() {
		return CMPCertificate.getInstance(fields[0]);
	}

	/** The DER of the caCerts SEQUENCE OF CMPCertificate, or null when absent. */
	public byte[] getCaPubsBytes() {
		return fields[1] == null ? null : fields[1].getDEREncoded();
	}

	public CertifiedKeyPair[] getKeyPairHist() {
		int n = fields[2] == null ? 0 : fields[2].size();
		CertifiedKeyPair[] r = new CertifiedKeyPair[n];
		for (int i = 0; i < n; i++) {
			r[i] = CertifiedKeyPair.getInstance(fields[2].getObjectAt(i));
		}
		return r;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
