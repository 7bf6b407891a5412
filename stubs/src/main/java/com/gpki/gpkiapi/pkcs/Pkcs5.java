// Stand-in for the government GPKI library: decryption of password-encrypted private keys.
package com.gpki.gpkiapi.pkcs;

import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Reads a DER EncryptedPrivateKeyInfo encrypted with SEED-CBC (PKCS#5 padding), either
 * <ul>
 * <li>seedCBCWithSHA1 (1.2.410.200004.1.15), parameters SEQUENCE { salt OCTET STRING,
 * iterationCount INTEGER }: DK = SHA1^c(password || salt), key = DK[0..16],
 * IV = SHA1(DK[16..20])[0..16]; or</li>
 * <li>PBES2 with PBKDF2 (HMAC-SHA1, or HMAC-SHA256 when its prf says so) and seedCBC
 * (1.2.410.200004.1.4, the IV as parameters).</li>
 * </ul>
 * The password is taken as UTF-8 bytes. The plaintext is a PrivateKeyInfo.
 */
public class Pkcs5 {
	static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
	static final ASN1ObjectIdentifier SEED_CBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");

	public Pkcs5() {
	}

	public PrivateKey decrypt(byte[] encryptedKey, String password) throws GpkiApiException {
		EncryptedPrivateKeyInfo epki;
		byte[] pw;
		try {
			epki = EncryptedPrivateKeyInfo.getInstance(encryptedKey);
			pw = password.getBytes("UTF-8");
		} catch (IllegalArgumentException e) {
			throw new GpkiApiException("cannot decode the encrypted private key", e);
		} catch (UnsupportedEncodingException e) {
			throw new GpkiApiException("no UTF-8", e);
		}

		AlgorithmIdentifier alg = epki.getEncryptionAlgorithm();
		byte[] key;
		byte[] iv;
		if (SEED_CBC_WITH_SHA1.equals(alg.getAlgorithm())) {
			ASN1Sequence p = ASN1Sequence.getInstance(alg.getParameters());
			byte[] salt = ASN1OctetString.getInstance(p.getObjectAt(0)).getOctets();
			int count = ASN1Integer.getInstance(p.getObjectAt(1)).intValueExact();
			MessageDigest sha1;
			try {
				sha1 = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				throw new GpkiApiException("no SHA-1", e);
			}
			sha1.update(pw);
			sha1.update(salt);
			byte[] dk = sha1.digest();
			for (int i = 1; i < count; i++)
				dk = sha1.digest(dk);
			key = Arrays.copyOf(dk, 16);
			iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
		} else if (PKCSObjectIdentifiers.id_PBES2.equals(alg.getAlgorithm())) {
			PBES2Parameters p = PBES2Parameters.getInstance(alg.getParameters());
			if (!PKCSObjectIdentifiers.id_PBKDF2.equals(p.getKeyDerivationFunc().getAlgorithm())
					|| !SEED_CBC.equals(p.getEncryptionScheme().getAlgorithm()))
				throw new GpkiApiException("PBES2 scheme not supported: "
					+ p.getKeyDerivationFunc().getAlgorithm() + ", " + p.getEncryptionScheme().getAlgorithm());
			iv = ASN1OctetString.getInstance(p.getEncryptionScheme().getParameters()).getOctets();
			PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
			Digest prf;
			if (kdf.isDefaultPrf() || PKCSObjectIdentifiers.id_hmacWithSHA1.equals(kdf.getPrf().getAlgorithm()))
				prf = new SHA1Digest();
			else if (PKCSObjectIdentifiers.id_hmacWithSHA256.equals(kdf.getPrf().getAlgorithm()))
				prf = new SHA256Digest();
			else
				throw new GpkiApiException("PBKDF2 PRF not supported: " + kdf.getPrf().getAlgorithm());
			PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(prf);
			gen.init(pw, kdf.getSalt(), kdf.getIterationCount().intValue());
			key = ((KeyParameter) gen.generateDerivedParameters(128)).getKey();
		} else {
			throw new GpkiApiException("key encryption algorithm not supported: " + alg.getAlgorithm());
		}

		byte[] plain;
		try {
			PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
			c.init(false, new ParametersWithIV(new KeyParameter(key), iv));
			byte[] enc = epki.getEncryptedData();
			byte[] out = new byte[c.getOutputSize(enc.length)];
			int n = c.processBytes(enc, 0, enc.length, out, 0);
			n += c.doFinal(out, n);
			plain = Arrays.copyOf(out, n);
		} catch (InvalidCipherTextException e) {
			throw new GpkiApiException("wrong password or damaged private key", e);
		} catch (IllegalArgumentException e) {
			throw new GpkiApiException("wrong password or damaged private key", e);
		}
		try {
			return new PrivateKey(plain);
		} catch (GpkiApiException e) {
			throw new GpkiApiException("wrong password or damaged private key", e);
		}
	}
}
