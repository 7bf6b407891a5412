/*
 * Stand-in for the outside ASN.1 library: CMS IssuerAndSerialNumber
 * (SEQUENCE { issuer Name, serialNumber INTEGER }). Equal when the encodings are.
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.x509.X509Name;

import java.math.BigInteger;

public class IssuerAndSerialNumber extends ASN1Encodable {
	private X509Name name;
	private DERInteger serialNumber;

	public IssuerAndSerialNumber(X509Name name, BigInteger serialNumber) {
		this(name, new DERInteger(serialNumber));
	}

	private IssuerAndSerialNumber(X509Name name, DERInteger serialNumber) {
		this.name = name;
		this.serialNumber = serialNumber;
	}

	public static IssuerAndSerialNumber getInstance(Object obj) {
		if (obj == null || obj instanceof IssuerAndSerialNumber) {
			return (IssuerAndSerialNumber)obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		return new IssuerAndSerialNumber(X509Name.getInstance(seq.getObjectAt(0)), DERInteger.getInstance(seq.getObjectAt(1)));
	}

	public X509Name getName() {
		return name;
	}

	public DERInteger getSerialNumber() {
		return serialNumber;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(name);
		v.add(serialNumber);
		return new DERSequence(v);
	}
}
