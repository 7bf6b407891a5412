/*
 * Stand-in for the outside ASN.1 library: X.509 ExtKeyUsageSyntax (SEQUENCE OF KeyPurposeId).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;

import java.util.Vector;

public class ExtendedKeyUsage extends ASN1Encodable {
	private ASN1Sequence seq;

	private ExtendedKeyUsage(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static ExtendedKeyUsage getInstance(Object obj) {
		if (obj == null || obj instanceof ExtendedKeyUsage) {
			return (ExtendedKeyUsage)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new ExtendedKeyUsage((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("Invalid ExtendedKeyUsage: " + obj.getClass().getName());
	}

	/** The purposes in order, as KeyPurposeId. */
	public Vector getUsages() {
		Vector usages = new Vector();
		for (int i = 0; i < seq.size(); i++) {
			usages.addElement(new KeyPurposeId(DERObjectIdentifier.getInstance(seq.getObjectAt(i)).getId()));
		}
		return usages;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
