/*
 * Stand-in for the outside ASN.1 library: the Korean NPKI encrypted VID in a CRMF regInfo
 * (SEQUENCE { version INTEGER OPTIONAL, vidHashAlg AlgorithmIdentifier,
 * vidEncAlg AlgorithmIdentifier, recipient IssuerAndSerialNumber, encryptedVID OCTET STRING });
 * encryptedVID is the DER of EncryptContent encrypted with the recipient's public key.
 */
package com.ellazo.security.asn1.vid;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.pkcs.IssuerAndSerialNumber;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

public class EncryptedVID extends ASN1Encodable {
	private DERInteger version;
	private AlgorithmIdentifier vidHashAlg;
	private AlgorithmIdentifier vidEncAlg;
	private IssuerAndSerialNumber recipient;
	private ASN1OctetString encryptedVID;

	/** version may be null (left out). */
	public EncryptedVID(DERInteger version, AlgorithmIdentifier vidHashAlg, AlgorithmIdentifier vidEncAlg,
			IssuerAndSerialNumber recipient, ASN1OctetString encryptedVID) {
		this.version = version;
		this.vidHashAlg = vidHashAlg;
		this.vidEncAlg = vidEncAlg;
		this.recipient = recipient;
		this.encryptedVID = encryptedVID;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (version != null) {
			v.add(version);
		}
		v.add(vidHashAlg);
		v.add(vidEncAlg);
		v.add(recipient);
		v.add(encryptedVID);
		return new DERSequence(v);
	}
}
