/*
 * Stand-in for the outside ASN.1 library: CMP CertifiedKeyPair (SEQUENCE { certOrEncCert
 * CertOrEncCert, privateKey [0] EXPLICIT EncryptedValue OPTIONAL, publicationInfo [1] OPTIONAL }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.crmf.EncryptedValue;

public class CertifiedKeyPair extends ASN1Encodable {
	private ASN1Sequence seq;
	private EncryptedValue privateKey;

	private CertifiedKeyPair(ASN1Sequence seq) {
		this.seq = seq;
		for (int i = 1; i < seq.size(); i++) {
			ASN1TaggedObject t = (ASN1TaggedObject)seq.getObjectAt(i);
			// A [1] publicationInfo is skipped and no getter returns it, unlike the library's
			// getPublicationInfo.
			if (t.getTagNo() == 0) {
				privateKey = EncryptedValue.getInstance(t.getObject());
			}
		}
	}

	public static CertifiedKeyPair getInstance(Object obj) {
		if (obj == null || obj instanceof CertifiedKeyPair) {
			return (CertifiedKeyPair)obj;
		}
		return new CertifiedKeyPair(ASN1Sequence.getInstance(obj));
	}

	public CertOrEncCert getCertOrEncCert() {
		return CertOrEncCert.getInstance(seq.getObjectAt(0));
	}

	public EncryptedValue getPrivateKey() {
		return privateKey;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
