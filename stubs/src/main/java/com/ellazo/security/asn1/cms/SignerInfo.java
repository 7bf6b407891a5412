/*
 * Stand-in for the outside ASN.1 library: PKCS#7/CMS SignerInfo (SEQUENCE { version INTEGER,
 * sid SignerIdentifier, digestAlgorithm AlgorithmIdentifier, authenticatedAttributes [0] IMPLICIT
 * SET OF Attribute OPTIONAL, digestEncryptionAlgorithm AlgorithmIdentifier, encryptedDigest OCTET
 * STRING, unauthenticatedAttributes [1] IMPLICIT SET OF Attribute OPTIONAL }). The version is 1
 * for an issuer and serial number, 3 for a subject key identifier.
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

/**
 * Unlike the library's SignerInfo, which also has getVersion and getUnauthenticatedAttributes,
 * this stub has no getter for the version or the unauthenticated attributes; they are only written
 * back out by toASN1Object.
 */
public class SignerInfo extends ASN1Encodable {
	private DERInteger version;
	private SignerIdentifier sid;
	private AlgorithmIdentifier digAlgorithm;
	private ASN1Set authenticatedAttributes;
	private AlgorithmIdentifier digEncryptionAlgorithm;
	private ASN1OctetString encryptedDigest;
	private ASN1Set unauthenticatedAttributes;

	public SignerInfo(SignerIdentifier sid, AlgorithmIdentifier digAlgorithm, ASN1Set authenticatedAttributes,
			AlgorithmIdentifier digEncryptionAlgorithm, ASN1OctetString encryptedDigest, ASN1Set unauthenticatedAttributes) {
		this.version = new DERInteger(sid.isTagged() ? 3 : 1);
		this.sid = sid;
		this.digAlgorithm = digAlgorithm;
		this.authenticatedAttributes = authenticatedAttributes;
		this.digEncryptionAlgorithm = digEncryptionAlgorithm;
		this.encryptedDigest = encryptedDigest;
		this.unauthenticatedAttributes = unauthenticatedAttributes;
	}

	private SignerInfo(ASN1Sequence seq) {
		int i = 0;
		version = DERInteger.getInstance(seq.getObjectAt(i++));
		sid = SignerIdentifier.getInstance(seq.getObjectAt(i++));
		digAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
		if (seq.getObjectAt(i) instanceof ASN1TaggedObject) {
			authenticatedAttributes = ASN1Set.getInstance((ASN1TaggedObject)seq.getObjectAt(i++), false);
		}
		digEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
		encryptedDigest = ASN1OctetString.getInstance(seq.getObjectAt(i++));
		if (i < seq.size()) {
			unauthenticatedAttributes = ASN1Set.getInstance((ASN1TaggedObject)seq.getObjectAt(i), false);
		}
	}

	public static SignerInfo getInstance(Object obj) {
		if (obj == null || obj instanceof SignerInfo) {
			return (SignerInfo)obj;
		}
		return new SignerInfo(ASN1Sequence.getInstance(obj));
	}

	public SignerIdentifier getSID() {
		return sid;
	}

	public AlgorithmIdentifier getDigestAlgorithm() {
		return digAlgorithm;
	}

	/** The authenticated attributes, or null when absent. */
	public ASN1Set getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}

	public AlgorithmIdentifier getDigestEncryptionAlgorithm() {
		return digEncryptionAlgorithm;
	}

	public ASN1OctetString getEncryptedDigest() {
		return encryptedDigest;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(sid);
		v.add(digAlgorithm);
		if (authenticatedAttributes != null) {
			v.add(new DERTaggedObject(false, 0, authenticatedAttributes));
		}
		v.add(digEncryptionAlgorithm);
		v.add(encryptedDigest);
		if (unauthenticatedAttributes != null) {
			v.add(new DERTaggedObject(false, 1, unauthenticatedAttributes));
		}
		return new DERSequence(v);
	}
}
