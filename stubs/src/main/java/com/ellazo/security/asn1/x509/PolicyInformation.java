/*
 * Stand-in for the outside ASN.1 library: X.509 PolicyInformation
 * (SEQUENCE { policyIdentifier OBJECT IDENTIFIER, policyQualifiers SEQUENCE OF ... OPTIONAL }).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;

public class PolicyInformation extends ASN1Encodable {
	private DERObjectIdentifier policyIdentifier;
	private ASN1Sequence policyQualifiers;

	/**
	 * Elements past the second are ignored here; the library rejects a sequence with fewer than
	 * one or more than two elements.
	 */
	private PolicyInformation(ASN1Sequence seq) {
		this.policyIdentifier = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		if (seq.size() > 1) {
			this.policyQualifiers = ASN1Sequence.getInstance(seq.getObjectAt(1));
		}
	}

	public static PolicyInformation getInstance(Object obj) {
		if (obj == null || obj instanceof PolicyInformation) {
			return (PolicyInformation)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new PolicyInformation((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
	}

	public DERObjectIdentifier getPolicyIdentifier() {
		return policyIdentifier;
	}

	/** The PolicyQualifierInfo sequence, or null when absent. */
	public ASN1Sequence getPolicyQualifiers() {
		return policyQualifiers;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(policyIdentifier);
		if (policyQualifiers != null) {
			v.add(policyQualifiers);
		}
		return new DERSequence(v);
	}
}
