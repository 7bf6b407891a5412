package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;

/**
 * Parameters of the password-based MAC (RFC 4210): SEQUENCE { salt OCTET STRING, owf
 * AlgorithmIdentifier, iterationCount INTEGER, mac AlgorithmIdentifier }, here SHA-1 as the
 * one-way function and HMAC-SHA1 as the MAC.
 */
public class PBMParameter extends ASN1Encodable {
	static final String SHA1 = "1.3.14.3.2.26";
	static final String HMAC_SHA1 = "1.2.840.113549.2.7";

	private byte[] salt;
	private int count;

	public PBMParameter(byte[] salt, int count) {
		this.salt = salt;
		this.count = count;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DEROctetString(salt));
		v.add(new AlgorithmIdentifier(SHA1));
		v.add(new DERInteger(count));
		v.add(new AlgorithmIdentifier(HMAC_SHA1));
		return new DERSequence(v);
	}
}
