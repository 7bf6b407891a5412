/*
 * Stand-in for the outside ASN.1 library: the Korean NPKI VID, the hashed identification number
 * (SEQUENCE { hashAlg AlgorithmIdentifier OPTIONAL, virtualID [0] EXPLICIT OCTET STRING });
 * virtualID = H(H(DER of HashContent)). An untagged virtualID is read too.
 */
package com.ellazo.security.asn1.vid;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

public class VID extends ASN1Encodable {
	private AlgorithmIdentifier hashAlg;
	private ASN1OctetString virtualID;

	public VID(AlgorithmIdentifier hashAlg, ASN1OctetString virtualID) {
		this.hashAlg = hashAlg;
		this.virtualID = virtualID;
	}

	private VID(ASN1Sequence seq) {
		if (seq.size() > 1) {
			this.hashAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		}
		this.virtualID = ASN1OctetString.getInstance(seq.getObjectAt(seq.size() - 1));
	}

	public static VID getInstance(Object obj) {
		if (obj == null || obj instanceof VID) {
			return (VID)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new VID((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	/** The hash algorithm, or null when absent. */
	public AlgorithmIdentifier getHashAlg() {
		return hashAlg;
	}

	public ASN1OctetString getVirtualID() {
		return virtualID;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (hashAlg != null) {
			v.add(hashAlg);
		}
		v.add(new DERTaggedObject(true, 0, virtualID));
		return new DERSequence(v);
	}
}
