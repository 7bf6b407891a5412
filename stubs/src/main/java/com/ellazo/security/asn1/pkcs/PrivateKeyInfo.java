/*
 * Stand-in for the outside ASN.1 library: PKCS#8 PrivateKeyInfo (SEQUENCE { version INTEGER,
 * privateKeyAlgorithm AlgorithmIdentifier, privateKey OCTET STRING,
 * attributes [0] IMPLICIT SET OF Attribute OPTIONAL }).
 */
package com.ellazo.security.asn1.pkcs;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;

public class PrivateKeyInfo extends ASN1Encodable {
	private DERInteger version;
	private AlgorithmIdentifier algId;
	private ASN1OctetString privateKey;
	private ASN1Set attributes;

	private PrivateKeyInfo(ASN1Sequence seq) {
		// The version is read but not checked, whereas the library rejects any version but 0 with
		// IllegalArgumentException.
		this.version = DERInteger.getInstance(seq.getObjectAt(0));
		this.algId = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
		this.privateKey = ASN1OctetString.getInstance(seq.getObjectAt(2));
		for (int i = 3; i < seq.size(); i++) {
			ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
			if (tagged.getTagNo() == 0) {
				this.attributes = ASN1Set.getInstance(tagged, false);
			}
		}
	}

	public static PrivateKeyInfo getInstance(Object obj) {
		if (obj == null || obj instanceof PrivateKeyInfo) {
			return (PrivateKeyInfo)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new PrivateKeyInfo((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	public AlgorithmIdentifier getAlgorithmId() {
		return algId;
	}

	/** The private key, decoded from the OCTET STRING (an RSAPrivateKey for RSA). */
	public DERObject getPrivateKey() {
		try {
			// The key bytes are parsed on each call, so a malformed key fails here with
			// IllegalStateException, not at construction as in the library.
			return ASN1Object.fromByteArray(privateKey.getOctets());
		} catch (IOException e) {
			throw new IllegalStateException("unable to parse private key: " + e.getMessage());
		}
	}

	/** The attributes, or null when absent. */
	public ASN1Set getAttributes() {
		return attributes;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(algId);
		v.add(privateKey);
		if (attributes != null) {
			v.add(new DERTaggedObject(false, 0, attributes));
		}
		return new DERSequence(v);
	}
}
