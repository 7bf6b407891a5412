/*
 * Stand-in for the outside ASN.1 library: X.509 AlgorithmIdentifier
 * (SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;

public class AlgorithmIdentifier extends ASN1Encodable {
	private DERObjectIdentifier objectId;
	private DEREncodable parameters;

	public AlgorithmIdentifier(String objectId) {
		this(new DERObjectIdentifier(objectId));
	}

	/** Without parameters (the field is left out). */
	public AlgorithmIdentifier(DERObjectIdentifier objectId) {
		this.objectId = objectId;
	}

	public AlgorithmIdentifier(DERObjectIdentifier objectId, DEREncodable parameters) {
		this.objectId = objectId;
		this.parameters = parameters;
	}

	public static AlgorithmIdentifier getInstance(Object obj) {
		if (obj == null || obj instanceof AlgorithmIdentifier) {
			return (AlgorithmIdentifier)obj;
		}
		// Sequence size goes unchecked here, so elements past the second are ignored, while the
		// library rejects any sequence that does not have one or two elements.
		if (obj instanceof ASN1Sequence) {
			ASN1Sequence seq = (ASN1Sequence)obj;
			return new AlgorithmIdentifier(DERObjectIdentifier.getInstance(seq.getObjectAt(0)),
					seq.size() > 1 ? seq.getObjectAt(1) : null);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	public static AlgorithmIdentifier getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObjectIdentifier getObjectId() {
		return objectId;
	}

	/** The parameters, or null when the field is absent. */
	public DEREncodable getParameters() {
		return parameters;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(objectId);
		if (parameters != null) {
			v.add(parameters);
		}
		return new DERSequence(v);
	}
}
