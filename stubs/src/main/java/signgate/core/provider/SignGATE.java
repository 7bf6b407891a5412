/*
 * Stand-in for the outside library's JCA provider "SignGATE_advance". It serves SEED, ARIA, RSA,
 * digests, HMACs and RSA signatures by naming BouncyCastle's implementation classes; its RSA
 * KeyPairGenerator hands on to BouncyCastle's and returns the library's own RSA key types.
 */
package signgate.core.provider;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import signgate.core.provider.rsa.RSAPrivateCrtKey;

/**
 * Registers a JCA provider named SignGATE_advance whose entries name BouncyCastle SPI classes, so
 * the JCA loads those classes by name and BouncyCastle must be on the class path. Each add call
 * puts one Type.name entry plus an Alg.Alias entry per alias that points back to that name.
 */
public class SignGATE extends Provider {

	private static final String PROVIDER_NAME = "SignGATE_advance";

	private static final String SYM = "org.bouncycastle.jcajce.provider.symmetric.";
	private static final String RSA = "org.bouncycastle.jcajce.provider.asymmetric.rsa.";
	private static final String DIG = "org.bouncycastle.jcajce.provider.digest.";

	public SignGATE() {
		super(PROVIDER_NAME, 1.0, "SEED, ARIA, RSA, SHA, HMAC (BouncyCastle implementations)");

		add("Cipher", "SEED", SYM + "SEED$ECB");
		add("SecretKeyFactory", "SEED", SYM + "SEED$KeyFactory");
		add("KeyGenerator", "SEED", SYM + "SEED$KeyGen");
		add("AlgorithmParameters", "SEED", SYM + "SEED$AlgParams", "1.2.410.200004.1.4", "SEED/CBC/PKCS5");

		add("Cipher", "ARIA", SYM + "ARIA$ECB");
		add("SecretKeyFactory", "ARIA", SYM + "ARIA$KeyFactory");
		add("KeyGenerator", "ARIA", SYM + "ARIA$KeyGen");
		add("AlgorithmParameters", "ARIA", SYM + "ARIA$AlgParams", "1.2.410.200004.5.2.100.2", "ARIA/CBC/PKCS5");

		// "RSA" alone is PKCS#1 v1.5 padding; "RSA-OAEPv2_1" is OAEP (SHA-1, MGF1).
		add("Cipher", "RSA", RSA + "CipherSpi$PKCS1v1_5Padding", "1.2.840.113549.1.1.1");
		add("Cipher", "RSA-OAEPv2_1", RSA + "CipherSpi$OAEPPadding");
		add("KeyPairGenerator", "RSA", SignGATE.class.getName() + "$RSAKeyPairGenerator", "1.2.840.113549.1.1.1");

		add("Signature", "SHA1withRSA", RSA + "DigestSignatureSpi$SHA1", "SHA-1withRSA", "1.2.840.113549.1.1.5");
		add("Signature", "SHA224withRSA", RSA + "DigestSignatureSpi$SHA224", "SHA-224withRSA", "1.2.840.113549.1.1.14");
		add("Signature", "SHA256withRSA", RSA + "DigestSignatureSpi$SHA256", "SHA-256withRSA", "1.2.840.113549.1.1.11");
		add("Signature", "SHA384withRSA", RSA + "DigestSignatureSpi$SHA384", "SHA-384withRSA", "1.2.840.113549.1.1.12");
		add("Signature", "SHA512withRSA", RSA + "DigestSignatureSpi$SHA512", "SHA-512withRSA", "1.2.840.113549.1.1.13");
		add("Signature", "MD5withRSA", RSA + "DigestSignatureSpi$MD5", "1.2.840.113549.1.1.4");

		add("MessageDigest", "SHA-1", DIG + "SHA1$Digest", "SHA1", "SHA", "1.3.14.3.2.26");
		add("MessageDigest", "SHA-224", DIG + "SHA224$Digest", "SHA224", "2.16.840.1.101.3.4.2.4");
		add("MessageDigest", "SHA-256", DIG + "SHA256$Digest", "SHA256", "2.16.840.1.101.3.4.2.1");
		add("MessageDigest", "SHA-384", DIG + "SHA384$Digest", "SHA384", "2.16.840.1.101.3.4.2.2");
		add("MessageDigest", "SHA-512", DIG + "SHA512$Digest", "SHA512", "2.16.840.1.101.3.4.2.3");
		add("MessageDigest", "MD5", DIG + "MD5$Digest", "1.2.840.113549.2.5");

		add("Mac", "HmacSHA1", DIG + "SHA1$HashMac", "1.2.840.113549.2.7");
		add("Mac", "HmacSHA224", DIG + "SHA224$HashMac", "1.2.840.113549.2.8");
		add("Mac", "HmacSHA256", DIG + "SHA256$HashMac", "1.2.840.113549.2.9");
		add("Mac", "HmacSHA384", DIG + "SHA384$HashMac", "1.2.840.113549.2.10");
		add("Mac", "HmacSHA512", DIG + "SHA512$HashMac", "1.2.840.113549.2.11");
		add("Mac", "HmacMD5", DIG + "MD5$HashMac");
	}

	private void add(String type, String name, String className, String... aliases) {
		put(type + "." + name, className);
		for (int i = 0; i < aliases.length; i++)
			put("Alg.Alias." + type + "." + aliases[i], name);
	}

	/** Registers the provider once; later calls do nothing. */
	public static synchronized void addProvider() {
		if (Security.getProvider(PROVIDER_NAME) == null)
			Security.addProvider(new SignGATE());
	}

	/** RSA key pairs from BouncyCastle's generator, as the library's RSAPublicKey and RSAPrivateCrtKey. */
	public static class RSAKeyPairGenerator extends KeyPairGeneratorSpi {

		private KeyPairGenerator generator = new org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyPairGeneratorSpi();

		public void initialize(int keysize, SecureRandom random) {
			generator.initialize(keysize, random);
		}

		public KeyPair generateKeyPair() {
			KeyPair pair = generator.generateKeyPair();
			RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
			try {
				// The PKCS#8 encoding is unwrapped to its inner PKCS#1 RSAPrivateKey, the form the
				// RSAPrivateCrtKey constructor parses.
				byte[] pkcs1 = PrivateKeyInfo.getInstance(pair.getPrivate().getEncoded()).parsePrivateKey()
						.toASN1Primitive().getEncoded();
				return new KeyPair(new signgate.core.provider.rsa.RSAPublicKey(pub.getModulus(), pub.getPublicExponent()),
						new RSAPrivateCrtKey(pkcs1));
			} catch (IOException e) {
				throw new IllegalStateException(e.toString());
			}
		}
	}
}
