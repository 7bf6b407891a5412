/*
 * Stand-in for the outside ASN.1 library: X.509 AccessDescription
 * (SEQUENCE { accessMethod OBJECT IDENTIFIER, accessLocation GeneralName }).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;

/**
 * Only the parsing factory builds instances here; the library also has a public constructor taking
 * an access method and a location.
 */
public class AccessDescription extends ASN1Encodable {
	public static final DERObjectIdentifier id_ad_ocsp = new DERObjectIdentifier("1.3.6.1.5.5.7.48.1");

	private DERObjectIdentifier accessMethod;
	private GeneralName accessLocation;

	private AccessDescription(ASN1Sequence seq) {
		if (seq.size() != 2) {
			throw new IllegalArgumentException("wrong number of elements in sequence");
		}
		this.accessMethod = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		this.accessLocation = GeneralName.getInstance(seq.getObjectAt(1));
	}

	public static AccessDescription getInstance(Object obj) {
		if (obj == null || obj instanceof AccessDescription) {
			return (AccessDescription)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new AccessDescription((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	public DERObjectIdentifier getAccessMethod() {
		return accessMethod;
	}

	public GeneralName getAccessLocation() {
		return accessLocation;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(accessMethod);
		v.add(accessLocation);
		return new DERSequence(v);
	}
}
