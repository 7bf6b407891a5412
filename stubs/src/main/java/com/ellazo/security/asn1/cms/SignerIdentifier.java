/*
 * Stand-in for the outside ASN.1 library: CMS SignerIdentifier
 * (CHOICE { issuerAndSerialNumber IssuerAndSerialNumber, subjectKeyIdentifier [0] IMPLICIT OCTET STRING }).
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObject;

public class SignerIdentifier extends ASN1Encodable {
	private DEREncodable id;

	public SignerIdentifier(IssuerAndSerialNumber id) {
		this.id = id;
	}

	private SignerIdentifier(DEREncodable id) {
		this.id = id;
	}

	public static SignerIdentifier getInstance(Object obj) {
		if (obj == null || obj instanceof SignerIdentifier) {
			return (SignerIdentifier)obj;
		}
		return new SignerIdentifier((DEREncodable)obj);
	}

	/** True for the subject key identifier form. */
	public boolean isTagged() {
		return id instanceof ASN1TaggedObject;
	}

	/** The IssuerAndSerialNumber (or its SEQUENCE), or the tagged key identifier. */
	public DEREncodable getId() {
		return id;
	}

	public DERObject toASN1Object() {
		return id.getDERObject();
	}
}
