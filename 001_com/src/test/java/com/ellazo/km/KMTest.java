/*
 * Starts the crypto layer once from a home holding the correct password, then exercises the km
 * classes. It covers secret key generation, derivation, wrapping and unwrapping; RSA, signing and
 * HMAC with keys from the store; the audit log's fallback to the console; and the lookup of
 * certificates and keys by alias and usage code through both the KM and the SG factories.
 */
package com.ellazo.km;

import static org.junit.Assert.*;

import com.ellazo.crypto.CryptoInit;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGHMac;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class KMTest {
	/**
	 * The km certificate from the npki set, read once in start and shared by every test.
	 */
	static SGCertificate kmCert;

	@BeforeClass
	public static void start() throws Exception {
		// init must come before any KM factory is used, since the factories below read the loaded
		// store.
		CryptoInit.init(IssuedSets.home(IssuedSets.PASSWORD).getPath());
		kmCert = SGCertificateFactory.getInstance().generateCertificate(new File(IssuedSets.npki, "kmCert.der"));
	}

	@Test
	public void secretKeysGenerateDeriveWrapAndUnwrap() throws Exception {
		KMSecretKeyFactory factory = KMSecretKeyFactory.getInstance();
		KMSecretKey key = factory.generateSecretKey();
		// With no argument the key is 16 bytes long; an explicit length such as 32 is kept.
		assertEquals(16, key.getKeyLength());
		assertEquals(32, factory.generateSecretKey(32).getKeyLength());

		// Derivation must give the same key each time, so a second derivation from the same
		// pre-master, nonce and length 24 must decrypt what the first key encrypted.
		KMSecretKey derived = factory.generateSecretKey("pre-master".getBytes(), "nonce".getBytes(), 24);
		assertEquals(24, derived.getKeyLength());
		KMBlockCipher enc = new KMBlockCipher("ARIA/CBC/PKCS5");
		enc.init(SGBlockCipher.ENCRYPT_MODE, derived);
		byte[] once = enc.doFinal("data".getBytes());
		KMBlockCipher dec = new KMBlockCipher("ARIA/CBC/PKCS5");
		dec.init(SGBlockCipher.DECRYPT_MODE, factory.generateSecretKey("pre-master".getBytes(), "nonce".getBytes(), 24));
		assertEquals("data", new String(dec.doFinal(once)));

		// The wrapped key is unwrapped once with no alias and once with alias "server". Both must
		// decrypt data encrypted under the original key, so the default and "server" must reach
		// the same km private key.
		byte[] wrapped = factory.wrapSecretKey(kmCert, key);
		KMSecretKey byDefault = factory.unwrapSecretKey(wrapped);
		KMSecretKey byAlias = factory.unwrapSecretKey(wrapped, "server");
		// The no-argument KMBlockCipher is used on both sides, so both take its default algorithm.
		enc = new KMBlockCipher();
		enc.init(SGBlockCipher.ENCRYPT_MODE, key);
		byte[] encrypted = enc.doFinal("wrapped key".getBytes());
		for (KMSecretKey unwrapped : new KMSecretKey[] { byDefault, byAlias }) {
			dec = new KMBlockCipher();
			dec.init(SGBlockCipher.DECRYPT_MODE, unwrapped);
			assertEquals("wrapped key", new String(dec.doFinal(encrypted)));
		}
	}

	@Test
	public void storeKeysSignDecryptAndMac() throws Exception {
		KMRsaCipher rsa = new KMRsaCipher();
		rsa.init(kmCert);
		byte[] encrypted = rsa.doFinal("secret".getBytes());
		KMRsaCipher decrypter = new KMRsaCipher();
		// The private key comes from the store by usage code alone and must match kmCert's public
		// key.
		decrypter.init(KMKeyFactory.getInstance().getPrivateKey(KMKeyFactory.KM_CERT));
		assertEquals("secret", new String(decrypter.doFinal(encrypted)));

		KMSigner signer = new KMSigner("SHA256withRSA");
		// The key is signed with the "server" sign key, while the certificate is looked up without
		// alias. Verification passes only if both name the same pair.
		signer.init(KMKeyFactory.getInstance().getPrivateKey("server", KMKeyFactory.SIGN_CERT));
		byte[] signature = signer.sign("signed".getBytes());
		com.sg.welleza.api.crypto.SGSignVerifier verifier = new com.sg.welleza.api.crypto.SGSignVerifier("SHA256withRSA");
		verifier.init(KMCertificateFactory.getInstance().getCertificate(KMCertificateFactory.SIGN_CERT));
		verifier.update("signed".getBytes());
		assertTrue(verifier.verify(signature));

		KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
		KMHMac mac = new KMHMac();
		mac.init(key);
		mac.update("data".getBytes());
		SGHMac plain = new SGHMac("HMAC/SHA1");
		// transform turns the KM key into a plain key, so SGHMac with HMAC/SHA1 must produce the
		// same bytes as KMHMac.
		plain.init(KeyStore.getInstance().transform(key));
		plain.update("data".getBytes());
		assertArrayEquals(plain.doFinal(), mac.doFinal());
	}

	/** A log folder that cannot be opened sends the audit log to the console, also on the next day. */
	@Test
	public void auditLogOnTheConsoleLeavesSystemOutOpen() throws Exception {
		File console = File.createTempFile("console", ".txt");
		PrintStream old = System.out;
		// System.out is sent to a file so the console output can be read back. The finally block
		// restores it for later tests.
		System.setOut(new PrintStream(new FileOutputStream(console), true));
		try {
			HashMap param = new HashMap();
			// The folder sits under a regular file, so it can never be created or opened.
			param.put("dir", new File(console, "no-folder").getPath());
			param.put("prefix", "km_");
			param.put("suffix", ".log");
			param.put("autoflush", "true");
			// The format has millisecond precision, so after the 5 ms sleep the second write falls
			// in a new period, as a new day would.
			param.put("format", "yyyyMMddHHmmssSSS");
			AuditLogWriter writer = new AuditLogWriter();
			writer.init(param);
			writer.write(1, "first day");
			Thread.sleep(5);
			writer.write(1, "next day");
		} finally {
			System.setOut(old);
		}
		// Both messages must reach the file, so the first period's console writer must not have
		// closed System.out when the period changed.
		String printed = new String(Files.readAllBytes(console.toPath()), "UTF-8");
		assertTrue(printed, printed.contains("first day"));
		assertTrue(printed, printed.contains("next day"));
	}

	@Test
	public void aliasFormsReturnTheConfiguredSet() throws Exception {
		// The alias form must return the same bytes as signCert.der from the npki set.
		assertArrayEquals(IssuedSets.read(IssuedSets.npki, "signCert.der"),
				SGCertificateFactory.getInstance().generateCertificate("server", KMCertificateFactory.SIGN_CERT).getEncoded());
		assertArrayEquals(kmCert.getEncoded(), SGCertificateFactory.getInstance("NPKI").generateCertificate(KMCertificateFactory.KM_CERT).getEncoded());
		// An unknown alias returns null rather than throwing.
		assertNull(KMCertificateFactory.getInstance().getCertificate("nobody", KMCertificateFactory.SIGN_CERT));

		SGPrivateKey byAlias = SGKeyFactory.getInstance().generatePrivate("server", KMKeyFactory.KM_CERT);
		// A key fetched by alias keeps the usage code it was asked for.
		assertEquals(KMKeyFactory.KM_CERT, byAlias.getUseType());
		com.sg.welleza.api.crypto.SGRsaCipher rsa = new com.sg.welleza.api.crypto.SGRsaCipher();
		rsa.init(kmCert);
		byte[] encrypted = rsa.doFinal("by alias".getBytes());
		rsa = new com.sg.welleza.api.crypto.SGRsaCipher();
		// The key fetched without alias must decrypt what kmCert encrypted.
		rsa.init(SGKeyFactory.getInstance().generatePrivate(KMKeyFactory.KM_CERT));
		assertEquals("by alias", new String(rsa.doFinal(encrypted)));
	}
}
