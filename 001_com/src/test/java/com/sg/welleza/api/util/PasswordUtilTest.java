/*
 * Checks password encryption in PasswordUtil and SGEnvCipher, both of which need the SignGATE
 * provider registered once before the tests. PasswordUtil.main must print an encrypted line that
 * hides the password, then the decrypted password. SGEnvCipher must round-trip and give the same
 * string for the same input. The last test runs SGEnvCipher in child JVMs whose host commands are
 * scripts, to show that the whole host output counts even when it is printed in two writes.
 */
package com.sg.welleza.api.util;

import static org.junit.Assert.*;

import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGEnvCipher;
import com.sg.welleza.common.util.FileUtils;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import signgate.core.provider.SignGATE;

public class PasswordUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		// Encrypting the same input twice gives the same string, so the output is deterministic on
		// one host.
		assertEquals(env, SGEnvCipher.encrypt("password-2"));
	}

	@Test
	public void envKeyTakesTheWholeHostOutput() throws Exception {
		// the same host string, once in two reads and once in one, gives the same key
		assertEquals(envEncrypted(tmp.newFolder(), "printf 0123456789; sleep 0.5; printf abcdef"),
				envEncrypted(tmp.newFolder(), "printf 0123456789abcdef"));
	}

	/** SGEnvCipher's output in a JVM of its own whose host command is the given script. */
	private static String envEncrypted(File dir, String script) throws Exception {
		// Both command names get the same script, so whichever one SGEnvCipher runs prints the
		// given string.
		for (String name : new String[] { "EncPasswdEX.exe", "hostid" }) {
			FileUtils.writeFile("#!/bin/sh\n" + script + "\n", new File(dir, name).getPath(), false);
			new File(dir, name).setExecutable(true);
		}
		// The child uses this JVM's java and classpath; stderr is merged so that any failure shows
		// up in the assertion message.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				HostBound.class.getName()).redirectErrorStream(true);
		// The script folder comes first in PATH, so its scripts are found before any real commands
		// with the same names.
		pb.environment().put("PATH", dir.getPath() + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		// All output is read before waitFor, so the child cannot stall on a full pipe.
		String out = new String(FileUtils.readFile(p.getInputStream()));
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	/**
	 * Child entry point: it registers the provider itself and prints one encryption of the fixed
	 * password.
	 */
	public static class HostBound {
		public static void main(String[] args) throws Exception {
			SignGATE.addProvider();
			System.out.println(SGEnvCipher.encrypt("password-2"));
		}
	}
}
