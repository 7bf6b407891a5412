/*
 * Exercises SGBlockCipher once the provider has been registered for the class. Each round trip
 * encrypts a text several blocks long in two calls, checks that the plaintext no longer shows, and
 * decrypts with a second cipher. The ciphers named like JDK transformations are compared byte for
 * byte with the JDK's Cipher using a zero IV. The default algorithm is switched by loading a
 * rewritten copy of the shipped config. Failures are checked by message id and resource text.
 */
package com.sg.welleza.api.crypto;

import static org.junit.Assert.*;

import com.ellazo.crypto.config.CryptoConfig;
import com.sg.welleza.api.exception.SGCryptoException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import signgate.core.provider.SignGATE;

public class SGBlockCipherTest {
	static final byte[] KEY16 = "0123456789abcdef".getBytes();
	static final byte[] IV16 = "fedcba9876543210".getBytes();
	/**
	 * 45 bytes, so the split at byte 20 in updateThenFinal falls inside the second 16-byte block
	 * and leaves a partial block for doFinal.
	 */
	static final byte[] TEXT = "block cipher test text, longer than one block".getBytes();

	@BeforeClass
	public static void provider() {
		SignGATE.addProvider();
	}

	/**
	 * Passes bytes 0 to 19 through update and the rest through doFinal, then joins both outputs,
	 * so a partial block buffered between the two calls is covered; data must be at least 20 bytes
	 * long.
	 */
	static byte[] updateThenFinal(SGBlockCipher cipher, byte[] data) throws Exception {
		byte[] head = cipher.update(data, 0, 20);
		byte[] tail = cipher.doFinal(data, 20, data.length - 20);
		byte[] out = new byte[head.length + tail.length];
		System.arraycopy(head, 0, out, 0, head.length);
		System.arraycopy(tail, 0, out, head.length, tail.length);
		return out;
	}

	static byte[] roundTrip(String algorithm, byte[] key, byte[] iv) throws Exception {
		SGBlockCipher enc = new SGBlockCipher(algorithm);
		enc.init(SGBlockCipher.ENCRYPT_MODE, new SGSecretKey(key, iv));
		byte[] encrypted = updateThenFinal(enc, TEXT);
		// ISO-8859-1 maps every byte to one char, so any ciphertext decodes without replacement
		// and can be searched for the plaintext.
		assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("block cipher"));
		SGBlockCipher dec = new SGBlockCipher(algorithm);
		// With a null IV the encrypting cipher made its own; passing getIV on lets the first
		// decrypted block match.
		dec.init(SGBlockCipher.DECRYPT_MODE, new SGSecretKey(key, iv != null ? iv : enc.getIV()));
		assertArrayEquals(algorithm, TEXT, updateThenFinal(dec, encrypted));
		// Returned so the caller can compare the ciphertext with the JDK's.
		return encrypted;
	}

	@Test
	public void seedAndAriaRoundTripWithAndWithoutIv() throws Exception {
		roundTrip("SEED/CBC/PKCS5", KEY16, IV16);
		roundTrip("ARIA/CBC/PKCS5", KEY16, IV16);
		// no IV: the cipher makes one, and decryption takes it from getIV()
		roundTrip("SEED/CBC/PKCS5", KEY16, null);
		roundTrip("ARIA/CBC/PKCS5", KEY16, null);
	}

	@Test
	public void pbeCiphersMatchTheJdk() throws Exception {
		// Each row holds the name for SGBlockCipher, the JDK transformation and the key length in
		// bytes; for example, DESede takes all 24 characters of the key string.
		String[][] cases = { { "AES/CBC/PKCS5", "AES/CBC/PKCS5Padding", "16" }, { "DES/CBC/PKCS5", "DES/CBC/PKCS5Padding", "8" },
				{ "DESede/CBC/PKCS5", "DESede/CBC/PKCS5Padding", "24" }, { "RC2/CBC/PKCS5", "RC2/CBC/PKCS5Padding", "16" } };
		for (int i = 0; i < cases.length; i++) {
			int keyLen = Integer.parseInt(cases[i][2]);
			byte[] key = "0123456789abcdefghijklmn".substring(0, keyLen).getBytes();
			// The all-zero IV is sized by the cipher's own block size, for example 16 bytes for
			// AES.
			byte[] iv = new byte[new SGBlockCipher(cases[i][0]).getBlockSize()];
			byte[] encrypted = roundTrip(cases[i][0], key, iv);
			Cipher jdk = Cipher.getInstance(cases[i][1]);
			// The key algorithm is the part before the first '/', so "AES/CBC/PKCS5" gives "AES".
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, cases[i][0].substring(0, cases[i][0].indexOf('/'))), new IvParameterSpec(iv));
			assertArrayEquals(cases[i][0], jdk.doFinal(TEXT), encrypted);
		}
		// RC4 is a stream cipher with no IV, so the key carries null and the whole text goes
		// through one doFinal.
		SGBlockCipher rc4 = new SGBlockCipher("RC4");
		rc4.init(SGBlockCipher.ENCRYPT_MODE, new SGSecretKey(KEY16, null));
		byte[] encrypted = rc4.doFinal(TEXT);
		Cipher jdk = Cipher.getInstance("ARCFOUR");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY16, "ARCFOUR"));
		assertArrayEquals(jdk.doFinal(TEXT), encrypted);
	}

	@Test
	public void defaultAlgorithmComesFromTheConfig() throws Exception {
		File shipped = new File("conf/crypto-config.xml");
		File aria = File.createTempFile("aria-config", ".xml");
		aria.deleteOnExit();
		String xml = new String(Files.readAllBytes(shipped.toPath()), StandardCharsets.UTF_8);
		// The copy differs from the shipped file only in the algorithm name, so the no-argument
		// constructor can only get ARIA from the config.
		Files.write(aria.toPath(), xml.replace("name=\"SEED/CBC/PKCS5\"", "name=\"ARIA/CBC/PKCS5\"").getBytes(StandardCharsets.UTF_8));
		// init reloads the same instance from the rewritten file, and the finally block reloads
		// the shipped file so later tests see the usual default.
		CryptoConfig config = CryptoConfig.getInstance(shipped.getPath());
		try {
			config.init(aria.getPath());
			assertEquals("ARIA/CBC/PKCS5", new SGBlockCipher().getAlgorithm());
			SGSecretKey key = new SGSecretKey(KEY16, IV16);
			// The static encrypt uses the configured default; an explicit ARIA cipher decrypting
			// the result proves that the config was followed.
			byte[] encrypted = SGBlockCipher.encrypt(TEXT, key);
			SGBlockCipher aria2 = new SGBlockCipher("ARIA/CBC/PKCS5");
			aria2.init(SGBlockCipher.DECRYPT_MODE, key);
			assertArrayEquals(TEXT, aria2.doFinal(encrypted));
			assertArrayEquals(TEXT, SGBlockCipher.decrypt(encrypted, key));
		} finally {
			config.init(shipped.getPath());
		}
	}

	@Test
	public void wrongKeyAndDamagedDataFailWithTheResourceText() throws Exception {
		SGBlockCipher enc = new SGBlockCipher("SEED/CBC/PKCS5");
		enc.init(SGBlockCipher.ENCRYPT_MODE, new SGSecretKey(KEY16, IV16));
		byte[] encrypted = enc.doFinal(TEXT);

		SGBlockCipher dec = new SGBlockCipher("SEED/CBC/PKCS5");
		// Decrypting with another 16-byte key gives bytes whose last block fails the padding
		// check, reported as sg.common.noSuchPadding.
		dec.init(SGBlockCipher.DECRYPT_MODE, new SGSecretKey("another key 1234".getBytes(), IV16));
		try {
			dec.doFinal(encrypted);
			fail("wrong key decrypted");
		} catch (SGCryptoException e) {
			assertEquals("sg.common.noSuchPadding", e.getMessageId());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Wrong padding: "));
		}
		dec.init(SGBlockCipher.DECRYPT_MODE, new SGSecretKey(KEY16, IV16));
		try {
			// The 45-byte text pads to 48 bytes; dropping 3 leaves 45, which is not a whole number
			// of blocks.
			dec.doFinal(encrypted, 0, encrypted.length - 3);
			fail("damaged data decrypted");
		} catch (SGCryptoException e) {
			assertEquals("sg.blockcipher.wrongBlockSize", e.getMessageId());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Wrong block size of the data: "));
		}
		try {
			// The 3-byte key is rejected at init, before any data is seen.
			new SGBlockCipher("SEED/CBC/PKCS5").init(SGBlockCipher.ENCRYPT_MODE, new SGSecretKey(new byte[3], IV16));
			fail("short key accepted");
		} catch (SGCryptoException e) {
			assertEquals("sg.blockcipher.wrongSymmetricKey", e.getMessageId());
		}
	}
}
