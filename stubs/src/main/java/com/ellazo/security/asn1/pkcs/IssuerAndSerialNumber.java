/*
 * Stand-in for the outside ASN.1 library: PKCS IssuerAndSerialNumber
 * (SEQUENCE { issuer Name, serialNumber INTEGER }).
 */
package com.ellazo.security.asn1.pkcs;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.x509.X509Name;

import java.math.BigInteger;

/**
 * Unlike the library class, this has no getInstance and no getters for the name or serial number.
 */
public class IssuerAndSerialNumber extends ASN1Encodable {
	private X509Name name;
	private DERInteger certSerialNumber;

	public IssuerAndSerialNumber(X509Name name, BigInteger certSerialNumber) {
		this.name = name;
		this.certSerialNumber = new DERInteger(certSerialNumber);
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(name);
		v.add(certSerialNumber);
		return new DERSequence(v);
	}
}
