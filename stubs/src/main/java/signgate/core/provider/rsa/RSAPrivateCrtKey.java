/*
 * Stand-in for the outside library's RSA private CRT key type: built from the DER of a PKCS#1
 * RSAPrivateKey, PKCS#8 encoded through BouncyCastle.
 */
package signgate.core.provider.rsa;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Holds the parsed PKCS#1 structure; the getters read its fields, and getEncoded wraps it in a
 * PKCS#8 PrivateKeyInfo with rsaEncryption and NULL parameters.
 */
public class RSAPrivateCrtKey implements java.security.interfaces.RSAPrivateCrtKey {

	private RSAPrivateKey key;

	public RSAPrivateCrtKey(byte[] encoded) {
		key = RSAPrivateKey.getInstance(encoded);
	}

	public BigInteger getModulus() {
		return key.getModulus();
	}

	public BigInteger getPublicExponent() {
		return key.getPublicExponent();
	}

	public BigInteger getPrivateExponent() {
		return key.getPrivateExponent();
	}

	public BigInteger getPrimeP() {
		return key.getPrime1();
	}

	public BigInteger getPrimeQ() {
		return key.getPrime2();
	}

	public BigInteger getPrimeExponentP() {
		return key.getExponent1();
	}

	public BigInteger getPrimeExponentQ() {
		return key.getExponent2();
	}

	public BigInteger getCrtCoefficient() {
		return key.getCoefficient();
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public byte[] getEncoded() {
		try {
			return new PrivateKeyInfo(
					new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), key).getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
