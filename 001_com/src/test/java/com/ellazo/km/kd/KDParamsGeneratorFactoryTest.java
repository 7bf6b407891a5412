/*
 * Checks the key-derivation generators against values computed independently with MessageDigest
 * and the JCE PBKDF2 factory. It covers the IV and key printed by the factory's main, PKCS5S2
 * key-plus-IV output, PKCS5S1 rounds, and rejection of lengths or schemes that are not supported.
 */
package com.ellazo.km.kd;

import static org.junit.Assert.*;

import com.sg.welleza.api.key.IssuedSets;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import signgate.core.provider.SignGATE;

public class KDParamsGeneratorFactoryTest {

	@BeforeClass
	public static void provider() {
		// Registered once before any test in the class runs.
		SignGATE.addProvider();
	}

	@Test
	public void mainPrintsTheDerivedIvAndKey() throws Exception {
		String out = IssuedSets.printed(KDParamsGeneratorFactory.class);
		// no password, salt "0123456", one round: key = SHA1(salt)[0..16], IV = SHA1(SHA1(salt)[16..20])[0..16]
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] dk = sha1.digest("0123456".getBytes());
		byte[] iv = sha1.digest(java.util.Arrays.copyOfRange(dk, 16, 20));
		// The printed output is split on any whitespace; the IV comes first, then the key.
		String[] lines = out.trim().split("\\s+");
		assertEquals(Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(iv, 16)), lines[0]);
		assertEquals(Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(dk, 16)), lines[1]);
	}

	@Test
	public void pkcs5s2MatchesPbkdf2() throws Exception {
		KDParametersGenerator gen = KDParamsGeneratorFactory.getInstance().getParameterGenerator(KDParamsGeneratorFactory.PKCS5S2, "SHA1",
				new KDParamsGeneratorFactory.DerivationParameters("password", "saltsalt".getBytes(), 1000));
		// A 24-byte key and a 16-byte IV take 40 bytes, so PBKDF2 is asked for 320 bits. Its first
		// 24 bytes must be the key and bytes 24 to 39 the IV.
		ParametersWithIV par = (ParametersWithIV) gen.generateDerivedParameters(24, 16);
		byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("password".toCharArray(), "saltsalt".getBytes(), 1000, 40 * 8)).getEncoded();
		assertArrayEquals(java.util.Arrays.copyOf(expected, 24), ((KeyParameter) par.getParameters()).getKey());
		assertArrayEquals(java.util.Arrays.copyOfRange(expected, 24, 40), par.getIV());
	}

	@Test
	public void pkcs5s1RoundsAndLimits() throws Exception {
		KDParametersGenerator gen = KDParamsGeneratorFactory.getInstance().getParameterGenerator(KDParamsGeneratorFactory.PKCS5S1, "SHA1",
				new KDParamsGeneratorFactory.DerivationParameters("pw", "salt".getBytes(), 3));
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// Three rounds: SHA-1 of password then salt, "pwsalt", hashed twice more, with the key
		// taken from the first 16 bytes.
		byte[] dk = sha1.digest(sha1.digest(sha1.digest("pwsalt".getBytes())));
		assertArrayEquals(java.util.Arrays.copyOf(dk, 16), ((KeyParameter) gen.generateDerivedParameters(16)).getKey());
		try {
			// SHA-1 yields 20 bytes, so a 32-byte key cannot come from one digest and must throw
			// IllegalArgumentException.
			gen.generateDerivedParameters(32);
			fail("a key longer than the digest");
		} catch (IllegalArgumentException e) {
		}
		try {
			// The PKCS12 constant exists, but asking for its generator must throw
			// IllegalArgumentException.
			KDParamsGeneratorFactory.getInstance().getParameterGenerator(KDParamsGeneratorFactory.PKCS12, "SHA1",
					new KDParamsGeneratorFactory.DerivationParameters("pw", "salt".getBytes(), 1));
			fail("PKCS12 is not served");
		} catch (IllegalArgumentException e) {
		}
	}
}
