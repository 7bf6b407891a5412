/*
 * Stand-in for the outside ASN.1 library: CMS RecipientIdentifier
 * (CHOICE { issuerAndSerialNumber IssuerAndSerialNumber, subjectKeyIdentifier [0] IMPLICIT OCTET STRING }).
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObject;

public class RecipientIdentifier extends ASN1Encodable {
	private DEREncodable id;

	public RecipientIdentifier(IssuerAndSerialNumber id) {
		this.id = id;
	}

	private RecipientIdentifier(DEREncodable id) {
		this.id = id;
	}

	public static RecipientIdentifier getInstance(Object obj) {
		if (obj == null || obj instanceof RecipientIdentifier) {
			return (RecipientIdentifier)obj;
		}
		return new RecipientIdentifier((DEREncodable)obj);
	}

	boolean isTagged() {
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
