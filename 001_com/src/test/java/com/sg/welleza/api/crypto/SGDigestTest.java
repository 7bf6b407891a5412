/*
 * Checks the digest, HMAC and random helpers against fixed values and the JDK. It also checks what
 * the main methods of Hex and RandomGenerator print, captured in this JVM by IssuedSets.printed,
 * and the format of an issue instant.
 */
package com.sg.welleza.api.crypto;

import static org.junit.Assert.*;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.util.Hex;
import com.sg.welleza.common.util.RandomGenerator;

import java.security.MessageDigest;
import java.util.GregorianCalendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import signgate.core.provider.SignGATE;

public class SGDigestTest {

	@BeforeClass
	public static void provider() {
		SignGATE.addProvider();
	}

	@Test
	public void digestHmacAndRandom() throws Exception {
		SGMessageDigest md = new SGMessageDigest("SHA-256");
		md.update("abc".getBytes());
		// The well-known SHA-256 value of "abc".
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hex.encode(md.digest()));
		// SGMessageDigest takes the name "SHA1", whereas the JDK takes "SHA-1".
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("abc".getBytes()), new SGMessageDigest("SHA1").digest("abc".getBytes()));

		SGHMac hmac = new SGHMac("HMAC/SHA1");
		hmac.init(new SGSecretKey("secret".getBytes(), null));
		hmac.update("data".getBytes());
		Mac jdk = Mac.getInstance("HmacSHA1");
		jdk.init(new SecretKeySpec("secret".getBytes(), "HmacSHA1"));
		assertArrayEquals(jdk.doFinal("data".getBytes()), hmac.doFinal());

		byte[] r1 = SGRandom.generateRandom(20);
		assertEquals(20, r1.length);
		// Two 20-byte draws are equal only with negligible chance.
		assertFalse(java.util.Arrays.equals(r1, SGRandom.generateRandom(20)));

		try {
			new SGMessageDigest("NO-SUCH-DIGEST");
			fail();
		} catch (SGCryptoException e) {
			assertEquals("sg.common.noSuchAlgorithm", e.getMessageId());
		}
	}

	@Test
	public void hexAndRandomGeneratorMains() throws Exception {
		// The outputs of both mains are joined and split, and the assertions read the second and
		// fourth lines of the result.
		String[] lines = (IssuedSets.printed(Hex.class) + IssuedSets.printed(RandomGenerator.class)).split("\n");
		assertTrue(lines[1], lines[1].endsWith(": 00ff2456312e"));
		assertTrue(lines[3], lines[3].matches("_[0-9A-F]{8}(-[0-9]+[0-9A-F]{4}){3}"));
	}

	@Test
	public void issueInstantHasTheDayHour() {
		// GregorianCalendar counts months from 0, so 4 is May, as the expected "05" shows.
		assertEquals("2006-05-24@13:53:27:000", new RandomGenerator().generateIssueInstant(new GregorianCalendar(2006, 4, 24, 13, 53, 27).getTime()));
	}
}
