/*
 * Stand-in for the outside ASN.1 library: X.509 SubjectPublicKeyInfo
 * (SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;

import java.io.IOException;

public class SubjectPublicKeyInfo extends ASN1Encodable {
	private AlgorithmIdentifier algId;
	private DERBitString keyData;

	/**
	 * The size is not checked, so extra elements are ignored; the library rejects any size but
	 * two.
	 */
	private SubjectPublicKeyInfo(ASN1Sequence seq) {
		this.algId = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		this.keyData = DERBitString.getInstance(seq.getObjectAt(1));
	}

	public static SubjectPublicKeyInfo getInstance(Object obj) {
		if (obj == null || obj instanceof SubjectPublicKeyInfo) {
			return (SubjectPublicKeyInfo)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new SubjectPublicKeyInfo((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	public AlgorithmIdentifier getAlgorithmId() {
		return algId;
	}

	/** The key, decoded from the contents of the BIT STRING. */
	public DERObject getPublicKey() throws IOException {
		return ASN1Object.fromByteArray(keyData.getBytes());
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(algId);
		v.add(keyData);
		return new DERSequence(v);
	}
}
