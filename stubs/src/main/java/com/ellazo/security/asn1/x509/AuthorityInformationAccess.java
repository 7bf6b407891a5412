/*
 * Stand-in for the outside ASN.1 library: X.509 AuthorityInfoAccessSyntax
 * (SEQUENCE OF AccessDescription).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;

public class AuthorityInformationAccess extends ASN1Encodable {
	private AccessDescription[] descriptions;

	private AuthorityInformationAccess(ASN1Sequence seq) {
		// An empty sequence yields an empty array here, while the library rejects it.
		descriptions = new AccessDescription[seq.size()];
		for (int i = 0; i < descriptions.length; i++) {
			descriptions[i] = AccessDescription.getInstance(seq.getObjectAt(i));
		}
	}

	public static AuthorityInformationAccess getInstance(Object obj) {
		if (obj == null || obj instanceof AuthorityInformationAccess) {
			return (AuthorityInformationAccess)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new AuthorityInformationAccess((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	public AccessDescription[] getAccessDescriptions() {
		return descriptions;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < descriptions.length; i++) {
			v.add(descriptions[i]);
		}
		return new DERSequence(v);
	}
}
