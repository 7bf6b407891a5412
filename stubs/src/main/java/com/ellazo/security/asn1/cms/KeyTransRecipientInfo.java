/*
 * Stand-in for the outside ASN.1 library: PKCS#7/CMS KeyTransRecipientInfo (SEQUENCE { version
 * INTEGER, rid RecipientIdentifier, keyEncryptionAlgorithm AlgorithmIdentifier, encryptedKey OCTET
 * STRING }). The version is 0 for an issuer and serial number, 2 for a subject key identifier.
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

public class KeyTransRecipientInfo extends ASN1Encodable {
	/**
	 * No getter returns the version or keyEncryptionAlgorithm here, unlike the library's
	 * getVersion and getKeyEncryptionAlgorithm; both are only re-encoded.
	 */
	private DERInteger version;
	private RecipientIdentifier rid;
	private AlgorithmIdentifier keyEncryptionAlgorithm;
	private ASN1OctetString encryptedKey;

	public KeyTransRecipientInfo(RecipientIdentifier rid, AlgorithmIdentifier keyEncryptionAlgorithm,
			ASN1OctetString encryptedKey) {
		this.version = new DERInteger(rid.isTagged() ? 2 : 0);
		this.rid = rid;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.encryptedKey = encryptedKey;
	}

	private KeyTransRecipientInfo(ASN1Sequence seq) {
		version = DERInteger.getInstance(seq.getObjectAt(0));
		rid = RecipientIdentifier.getInstance(seq.getObjectAt(1));
		keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
		encryptedKey = ASN1OctetString.getInstance(seq.getObjectAt(3));
	}

	public static KeyTransRecipientInfo getInstance(Object obj) {
		if (obj == null || obj instanceof KeyTransRecipientInfo) {
			return (KeyTransRecipientInfo)obj;
		}
		return new KeyTransRecipientInfo(ASN1Sequence.getInstance(obj));
	}

	public RecipientIdentifier getRecipientIdentifier() {
		return rid;
	}

	public ASN1OctetString getEncryptedKey() {
		return encryptedKey;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(rid);
		v.add(keyEncryptionAlgorithm);
		v.add(encryptedKey);
		return new DERSequence(v);
	}
}
