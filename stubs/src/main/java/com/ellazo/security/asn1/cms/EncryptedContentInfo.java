/*
 * Stand-in for the outside ASN.1 library: PKCS#7/CMS EncryptedContentInfo (SEQUENCE { contentType
 * OBJECT IDENTIFIER, contentEncryptionAlgorithm AlgorithmIdentifier, encryptedContent [0] IMPLICIT
 * OCTET STRING OPTIONAL }).
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

public class EncryptedContentInfo extends ASN1Encodable {
	private DERObjectIdentifier contentType;
	private AlgorithmIdentifier contentEncryptionAlgorithm;
	private ASN1OctetString encryptedContent;

	/** encryptedContent may be null (content carried elsewhere). */
	public EncryptedContentInfo(DERObjectIdentifier contentType, AlgorithmIdentifier contentEncryptionAlgorithm,
			ASN1OctetString encryptedContent) {
		this.contentType = contentType;
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
		this.encryptedContent = encryptedContent;
	}

	public static EncryptedContentInfo getInstance(Object obj) {
		if (obj == null || obj instanceof EncryptedContentInfo) {
			return (EncryptedContentInfo)obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		return new EncryptedContentInfo(DERObjectIdentifier.getInstance(seq.getObjectAt(0)),
				AlgorithmIdentifier.getInstance(seq.getObjectAt(1)),
				seq.size() > 2 ? ASN1OctetString.getInstance((ASN1TaggedObject)seq.getObjectAt(2), false) : null);
	}

	public AlgorithmIdentifier getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}

	/** The encrypted content, or null when absent. */
	public ASN1OctetString getEncryptedContent() {
		return encryptedContent;
	}

	/**
	 * Builds a DER sequence with a DER implicit [0] tag, whereas the library's
	 * EncryptedContentInfo builds a BER sequence and a BER tag, so the two can give different
	 * encodings.
	 */
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(contentType);
		v.add(contentEncryptionAlgorithm);
		if (encryptedContent != null) {
			v.add(new DERTaggedObject(false, 0, encryptedContent));
		}
		return new DERSequence(v);
	}
}
