package com.sg.welleza.api.util;

import static org.junit.Assert.*;

import com.sg.welleza.api.key.SGEnvCipher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			PasswordUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().split("\n");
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
