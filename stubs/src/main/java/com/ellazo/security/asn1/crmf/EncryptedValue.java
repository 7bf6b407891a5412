/*
 * Stand-in for the outside ASN.1 library: CRMF EncryptedValue (SEQUENCE { intendedAlg [0]
 * AlgorithmIdentifier OPTIONAL, symmAlg [1] AlgorithmIdentifier OPTIONAL, encSymmKey [2] BIT STRING
 * OPTIONAL, keyAlg [3] AlgorithmIdentifier OPTIONAL, valueHint [4] OCTET STRING OPTIONAL,
 * encValue BIT STRING }, IMPLICIT tags).
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

public class EncryptedValue extends ASN1Encodable {
	private AlgorithmIdentifier symmAlg;
	private DERBitString encSymmKey;
	private DERBitString encValue;

	/** symmAlg and encSymmKey may be null (left out). */
	public EncryptedValue(AlgorithmIdentifier symmAlg, DERBitString encSymmKey, DERBitString encValue) {
		this.symmAlg = symmAlg;
		this.encSymmKey = encSymmKey;
		this.encValue = encValue;
	}

	public static EncryptedValue getInstance(Object obj) {
		if (obj == null || obj instanceof EncryptedValue) {
			return (EncryptedValue)obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		EncryptedValue v = new EncryptedValue(null, null, DERBitString.getInstance(seq.getObjectAt(seq.size() - 1)));
		for (int i = 0; i < seq.size() - 1; i++) {
			ASN1TaggedObject t = (ASN1TaggedObject)seq.getObjectAt(i);
			if (t.getTagNo() == 1) {
				v.symmAlg = AlgorithmIdentifier.getInstance(t, false);
			} else if (t.getTagNo() == 2) {
				v.encSymmKey = DERBitString.getInstance(t, false);
			}
		}
		return v;
	}

	public AlgorithmIdentifier getSymmAlg() {
		return symmAlg;
	}

	public DERBitString getEncSymmKey() {
		return encSymmKey;
	}

	public DERBitString getEncValue() {
		return encValue;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (symmAlg != null) {
			v.add(new DERTaggedObject(false, 1, symmAlg));
		}
		if (encSymmKey != null) {
			v.add(new DERTaggedObject(false, 2, encSymmKey));
		}
		v.add(encValue);
		return new DERSequence(v);
	}
}
