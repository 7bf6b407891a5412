/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) CertID (SEQUENCE { hashAlgorithm, issuerNameHash
 * OCTET STRING, issuerKeyHash OCTET STRING, serialNumber INTEGER }).
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

public class CertID extends ASN1Encodable {
	private AlgorithmIdentifier hashAlgorithm;
	private ASN1OctetString issuerNameHash;
	private ASN1OctetString issuerKeyHash;
	private DERInteger serialNumber;

	public CertID(AlgorithmIdentifier hashAlgorithm, ASN1OctetString issuerNameHash, ASN1OctetString issuerKeyHash,
			DERInteger serialNumber) {
		this.hashAlgorithm = hashAlgorithm;
		this.issuerNameHash = issuerNameHash;
		this.issuerKeyHash = issuerKeyHash;
		this.serialNumber = serialNumber;
	}

	public static CertID getInstance(Object obj) {
		if (obj == null || obj instanceof CertID) {
			return (CertID)obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		return new CertID(AlgorithmIdentifier.getInstance(seq.getObjectAt(0)), ASN1OctetString.getInstance(seq.getObjectAt(1)),
				ASN1OctetString.getInstance(seq.getObjectAt(2)), DERInteger.getInstance(seq.getObjectAt(3)));
	}

	/**
	 * Only the serial number can be read back here, while the library's CertID also has getters
	 * for the hash algorithm and both issuer hashes.
	 */
	public DERInteger getSerialNumber() {
		return serialNumber;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(hashAlgorithm);
		v.add(issuerNameHash);
		v.add(issuerKeyHash);
		v.add(serialNumber);
		return new DERSequence(v);
	}
}
