/*
 * Stand-in for the outside library: password-encrypted PKCS#8 private keys in the NPKI format.
 * The encrypted form is a DER EncryptedPrivateKeyInfo, SEED-CBC with PKCS#5 padding, keyed either
 * by seedCBCWithSHA1 (1.2.410.200004.1.15, parameters SEQUENCE { salt, iterationCount }: PBKDF1
 * with SHA-1, key = DK[0..16], IV = SHA1(DK[16..20])[0..16]) or by PBES2 with PBKDF2-HMAC-SHA1
 * and seedCBC (1.2.410.200004.1.4). Writing uses the first form, 8 bytes of salt, 2048 rounds.
 * The VID random is the PrivateKeyInfo attribute randomNum (1.2.410.200004.10.1.1.3) with the
 * value SET { BIT STRING }. Passwords are taken as UTF-8 bytes.
 */
package com.ellazo.security.provider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class PKCS8Util {
	static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
	static final ASN1ObjectIdentifier SEED_CBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
	static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	private byte[] encoded;
	private PrivateKey privateKey;
	private byte[] random;

	/** An encrypted key (DER EncryptedPrivateKeyInfo), to be read with decrypt. */
	public PKCS8Util(byte[] encryptedKey) {
		this.encoded = encryptedKey;
	}

	/** A plain key, to be written with encrypt. */
	public PKCS8Util(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/** Decrypts the encrypted key; a wrong password or bad data gives InvalidKeySpecException. */
	public void decrypt(String password) throws InvalidKeySpecException {
		byte[] plain;
		try {
			EncryptedPrivateKeyInfo epki = EncryptedPrivateKeyInfo.getInstance(encoded);
			plain = cipher(false, epki.getEncryptionAlgorithm(), password, epki.getEncryptedData());
		} catch (RuntimeException e) {
			throw new InvalidKeySpecException("cannot decode the encrypted private key", e);
		} catch (InvalidCipherTextException e) {
			throw new InvalidKeySpecException("wrong password or damaged private key", e);
		}

		try {
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(plain);
			byte[] rand = null;
			ASN1Set attrs = info.getAttributes();
			for (int i = 0; attrs != null && i < attrs.size(); i++) {
				Attribute a = Attribute.getInstance(attrs.getObjectAt(i));
				if (RANDOM_NUM.equals(a.getAttrType())) {
					rand = ASN1BitString.getInstance(a.getAttrValues().getObjectAt(0)).getBytes();
				}
			}
			// The key factory gets the key without its attributes.
			PrivateKeyInfo bare = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey());
			String alg = info.getPrivateKeyAlgorithm().getAlgorithm().getId();
			if (PKCSObjectIdentifiers.rsaEncryption.getId().equals(alg)) {
				alg = "RSA";
			}
			PrivateKey key = KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(bare.getEncoded()));
			this.privateKey = key;
			this.random = rand;
		} catch (RuntimeException e) {
			throw new InvalidKeySpecException("wrong password or damaged private key", e);
		} catch (IOException e) {
			throw new InvalidKeySpecException("wrong password or damaged private key", e);
		} catch (GeneralSecurityException e) {
			throw new InvalidKeySpecException("wrong password or damaged private key", e);
		}
	}

	/** The key, after decrypt or as given; null before decrypt. */
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/** The random kept with the key, or null. */
	public byte[] getRandom() {
		return random;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	/** Encrypts the key with the random held (if any); the result is given by getEncoded. */
	public void encrypt(String password) {
		try {
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKey.getEncoded());
			ASN1Set attrs = null;
			if (random != null) {
				attrs = new DERSet(new Attribute(RANDOM_NUM, new DERSet(new DERBitString(random))));
			}
			byte[] plain = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey(), attrs).getEncoded("DER");

			byte[] salt = new byte[8];
			new SecureRandom().nextBytes(salt);
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new DEROctetString(salt));
			v.add(new ASN1Integer(2048));
			AlgorithmIdentifier alg = new AlgorithmIdentifier(SEED_CBC_WITH_SHA1, new DERSequence(v));

			encoded = new EncryptedPrivateKeyInfo(alg, cipher(true, alg, password, plain)).getEncoded("DER");
		} catch (IOException e) {
			throw new IllegalStateException("cannot encode the private key: " + e.getMessage(), e);
		} catch (InvalidCipherTextException e) {
			throw new IllegalStateException("cannot encrypt the private key: " + e.getMessage(), e);
		}
	}

	public void encrypt(String password, byte[] random) {
		this.random = random;
		encrypt(password);
	}

	/** The encrypted key in DER: as given, or as made by the last encrypt. */
	public byte[] getEncoded() {
		return encoded;
	}

	private static byte[] cipher(boolean encrypt, AlgorithmIdentifier alg, String password, byte[] data)
			throws InvalidCipherTextException {
		byte[] pw;
		try {
			pw = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
		byte[] key;
		byte[] iv;
		if (SEED_CBC_WITH_SHA1.equals(alg.getAlgorithm())) {
			ASN1Sequence p = ASN1Sequence.getInstance(alg.getParameters());
			byte[] salt = ASN1OctetString.getInstance(p.getObjectAt(0)).getOctets();
			int count = ASN1Integer.getInstance(p.getObjectAt(1)).getValue().intValue();
			MessageDigest sha1;
			try {
				sha1 = MessageDigest.getInstance("SHA-1");
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e.getMessage());
			}
			sha1.update(pw);
			sha1.update(salt);
			byte[] dk = sha1.digest();
			for (int i = 1; i < count; i++) {
				dk = sha1.digest(dk);
			}
			key = Arrays.copyOf(dk, 16);
			iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
		} else if (PKCSObjectIdentifiers.id_PBES2.equals(alg.getAlgorithm())) {
			PBES2Parameters p = PBES2Parameters.getInstance(alg.getParameters());
			if (!PKCSObjectIdentifiers.id_PBKDF2.equals(p.getKeyDerivationFunc().getAlgorithm())
					|| !SEED_CBC.equals(p.getEncryptionScheme().getAlgorithm())) {
				throw new IllegalArgumentException("unsupported PBES2 scheme");
			}
			PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
			if (!kdf.isDefaultPrf() && !PKCSObjectIdentifiers.id_hmacWithSHA1.equals(kdf.getPrf().getAlgorithm())) {
				throw new IllegalArgumentException("unsupported PBKDF2 PRF: " + kdf.getPrf().getAlgorithm());
			}
			iv = ASN1OctetString.getInstance(p.getEncryptionScheme().getParameters()).getOctets();
			PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA1Digest());
			gen.init(pw, kdf.getSalt(), kdf.getIterationCount().intValue());
			key = ((KeyParameter)gen.generateDerivedParameters(128)).getKey();
		} else {
			throw new IllegalArgumentException("unsupported key encryption algorithm: " + alg.getAlgorithm());
		}

		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		c.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[c.getOutputSize(data.length)];
		int n = c.processBytes(data, 0, data.length, out, 0);
		n += c.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}
}
