/*
 * Stand-in for the outside ASN.1 library: CMP CertOrEncCert
 * (CHOICE { certificate [0] CMPCertificate, encryptedCert [1] EncryptedValue }, EXPLICIT tags).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.crmf.EncryptedValue;

public class CertOrEncCert extends ASN1Encodable {
	private ASN1TaggedObject tagged;

	/**
	 * Any tag number is accepted here; for one outside 0 and 1 both getters give null, where the
	 * library's constructor throws.
	 */
	private CertOrEncCert(ASN1TaggedObject tagged) {
		this.tagged = tagged;
	}

	public static CertOrEncCert getInstance(Object obj) {
		if (obj == null || obj instanceof CertOrEncCert) {
			return (CertOrEncCert)obj;
		}
		return new CertOrEncCert(ASN1TaggedObject.getInstance(obj));
	}

	public CMPCertificate getCertificate() {
		return tagged.getTagNo() == 0 ? CMPCertificate.getInstance(tagged.getObject()) : null;
	}

	public EncryptedValue getEncryptedCert() {
		return tagged.getTagNo() == 1 ? EncryptedValue.getInstance(tagged.getObject()) : null;
	}

	public DERObject toASN1Object() {
		return tagged;
	}
}
