package com.sg.welleza.api.util;

import static org.junit.Assert.*;

import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGEnvCipher;

import org.junit.BeforeClass;
import org.junit.Test;

import signgate.core.provider.SignGATE;

public class PasswordUtilTest {

	@BeforeClass
	public static void provider() {
		SignGATE.addProvider();
	}

	@Test
	public void mainEncryptsThenDecrypts() throws Exception {
		String[] lines = IssuedSets.printed(PasswordUtil.class).split("\n");
		assertTrue(lines[0].startsWith("encryped: "));
		assertFalse(lines[0].contains("a123456A"));
		assertEquals("decrypted: a123456A", lines[1]);
	}

	@Test
	public void hostBoundFormsRoundTrip() throws Exception {
		String enc = PasswordUtil.encrypt("password-1");
		assertFalse(enc.contains("password"));
		assertEquals("password-1", PasswordUtil.decrypt(enc));
		String env = SGEnvCipher.encrypt("password-2");
		assertEquals("password-2", SGEnvCipher.decrypt(env));
		assertEquals(env, SGEnvCipher.encrypt("password-2"));
	}
}
