/*
 * Drives start-up end to end in a single test, because each step builds on the state the one
 * before it leaves. A start with a wrong password must fail and leave no KeyStore. After the
 * configuration is mended and refreshed, the same call must succeed. The test then checks the
 * output CryptoInit prints, the km audit log that a cipher call writes, and the security providers
 * SGAPI registers.
 */
package com.ellazo.crypto;

import static org.junit.Assert.*;

import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.km.KeyStore;
import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.IssuedSets;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

import org.junit.Test;

public class CryptoInitTest {

	@Test
	public void startStopsOnAWrongPasswordThenRunsTheMain() throws Exception {
		File home = IssuedSets.home("wrong-password");
		try {
			CryptoInit.init(home.getPath());
			fail("started with a wrong password");
		} catch (SGCryptoException e) {
			assertEquals("sg.certificate.invalidPassword", e.getMessageId());
		}
		assertNull(KeyStore.getInstance());

		// the call that threw can be retried once the setting is mended
		IssuedSets.writeConfig(home, IssuedSets.PASSWORD);
		// The settings are read again before the retry, so init sees the corrected password and
		// not the one it already loaded.
		CryptoConfig.getInstance().refresh();
		CryptoInit.init(home.getPath());
		assertNotNull(KeyStore.getInstance());
		// Called with a home that does not exist while a store is already loaded, init is expected
		// to return without throwing.
		CryptoInit.init("/no/such/home");

		// Two printed lines are expected. The first is 22 Base64 characters plus "==", which
		// encodes exactly 16 bytes; the second is 123456.
		String[] lines = IssuedSets.printed(CryptoInit.class).trim().split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("[A-Za-z0-9+/]{22}=="));
		assertEquals("123456", lines[1]);

		SGBlockCipher cipher = new SGBlockCipher("SEED/CBC/PKCS5");
		cipher.init(SGBlockCipher.ENCRYPT_MODE, new SGSecretKey(new byte[16], new byte[16]));
		// The 40-byte update is what must appear later as "Data Length : 40" in the log.
		cipher.update(new byte[40]);

		// the audit log of the km logger: a dated file whose lines after the store loaded carry the HMAC
		File[] logs = new File(home, "logs").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName(), logs[0].getName().matches("km_\\d{8}\\.log"));
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("[DEBUG]"));
		assertTrue(log, log.contains("Data Length : 40 [HMACWithSHA1: "));

		// The providers are looked up by name after SGAPI.init.
		SGAPI.init();
		assertNotNull(Security.getProvider("SignGATE_advance"));
		assertNotNull(Security.getProvider("KICA"));
	}
}
