/*
 * Stand-in for the outside library: the RSA private key of the "KICA" provider, handing on to
 * BouncyCastle's. Its bag attributes are BouncyCastle's (so its PKCS#12 store writes and reads
 * them), and its PKCS#8 encoding carries them as the key's attributes.
 */
package com.ellazo.security.provider;

import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObjectIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

public class KICARSAPrivateCrtKey implements RSAPrivateCrtKey, PKCS12BagAttributeCarrier,
		org.bouncycastle.jce.interfaces.PKCS12BagAttributeCarrier {
	private RSAPrivateCrtKey key;
	private org.bouncycastle.jce.interfaces.PKCS12BagAttributeCarrier attributes;

	/** key: a BouncyCastle RSA private key. */
	KICARSAPrivateCrtKey(RSAPrivateCrtKey key) {
		this.key = key;
		this.attributes = (org.bouncycastle.jce.interfaces.PKCS12BagAttributeCarrier)key;
	}

	public void setBagAttribute(DERObjectIdentifier oid, DEREncodable attribute) {
		try {
			setBagAttribute(new ASN1ObjectIdentifier(oid.getId()), ASN1Primitive.fromByteArray(attribute.getDERObject().getDEREncoded()));
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public void setBagAttribute(ASN1ObjectIdentifier oid, ASN1Encodable attribute) {
		attributes.setBagAttribute(oid, attribute);
	}

	public ASN1Encodable getBagAttribute(ASN1ObjectIdentifier oid) {
		return attributes.getBagAttribute(oid);
	}

	public Enumeration getBagAttributeKeys() {
		return attributes.getBagAttributeKeys();
	}

	/** PKCS#8, with the bag attributes as the attributes when there are any. */
	public byte[] getEncoded() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (Enumeration e = getBagAttributeKeys(); e.hasMoreElements();) {
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)e.nextElement();
			v.add(new Attribute(oid, new DERSet(getBagAttribute(oid))));
		}
		if (v.size() == 0) {
			return key.getEncoded();
		}
		try {
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(key.getEncoded());
			return new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey(), new DERSet(v)).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	public String getAlgorithm() {
		return key.getAlgorithm();
	}

	public String getFormat() {
		return key.getFormat();
	}

	public BigInteger getModulus() {
		return key.getModulus();
	}

	public BigInteger getPrivateExponent() {
		return key.getPrivateExponent();
	}

	public BigInteger getPublicExponent() {
		return key.getPublicExponent();
	}

	public BigInteger getPrimeP() {
		return key.getPrimeP();
	}

	public BigInteger getPrimeQ() {
		return key.getPrimeQ();
	}

	public BigInteger getPrimeExponentP() {
		return key.getPrimeExponentP();
	}

	public BigInteger getPrimeExponentQ() {
		return key.getPrimeExponentQ();
	}

	public BigInteger getCrtCoefficient() {
		return key.getCrtCoefficient();
	}
}
