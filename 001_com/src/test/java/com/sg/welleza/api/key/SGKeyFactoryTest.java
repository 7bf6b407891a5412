/*
 * Checks that SGKeyFactory decodes the encrypted NPKI and GPKI private key files that IssuedSets
 * prepares. Each decoded key is compared with its certificate through the RSA modulus. The tests
 * also check the per-key random value and use type, what a wrong password does, password change
 * followed by random merge, NPKI key pair generation, and certificate sets. Setup runs once for
 * the class, so every test reads the same issued folders.
 */
package com.sg.welleza.api.key;

import static org.junit.Assert.*;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.impl.GPKIPrivateKey;
import com.sg.welleza.api.key.impl.NPKICertificate;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;

import java.io.File;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class SGKeyFactoryTest {

	/**
	 * Runs once before any test: the library is initialised first, then IssuedSets.issue fills the
	 * npki and gpki folders that every test reads from.
	 */
	@BeforeClass
	public static void issue() throws Exception {
		SGAPI.init();
		IssuedSets.issue();
	}

	/**
	 * Uses the default factory without a use type; the cast means this helper only serves keys
	 * that decode as NPKIPrivateKey.
	 */
	static NPKIPrivateKey load(byte[] key, String password) throws Exception {
		return (NPKIPrivateKey) SGKeyFactory.getInstance().generatePrivate(key, password);
	}

	/**
	 * A key belongs to a certificate when the certificate's RSA public modulus equals the private
	 * key's modulus; both casts need RSA keys.
	 */
	static void assertMatches(NPKIPrivateKey key, String certFile) throws Exception {
		NPKICertificate cert = (NPKICertificate) SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.npki, certFile));
		PrivateKey priv = key.getPrivateKey();
		assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(), ((java.security.interfaces.RSAPrivateKey) priv).getModulus());
	}

	@Test
	public void loadsSignAndKmKeys() throws Exception {
		byte[] signKey = IssuedSets.read(IssuedSets.npki, "signPri.key");
		NPKIPrivateKey sign = load(signKey, IssuedSets.PASSWORD);
		assertMatches(sign, "signCert.der");
		// With a null second argument, SGPrivateKeyUtils.getPrivateKey must hand back the same JCA
		// key the NPKI key already holds.
		assertEquals(sign.getPrivateKey(), SGPrivateKeyUtils.getPrivateKey(sign, null));
		// The sign key carries a 20-byte random value; validateUser checks it together with the
		// certificate against the IDN, and passing means it threw nothing.
		assertEquals(20, sign.getRandom().length);
		((NPKICertificate) SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.npki, "signCert.der")))
				.validateUser(IssuedSets.IDN, sign.getRandom(), null);

		// The km key takes another route: an NPKI factory fed a key spec that names use type 1 and
		// a file path instead of raw bytes.
		SGKeySpecFactory specs = SGKeySpecFactory.getInstance();
		NPKIPrivateKey km = (NPKIPrivateKey) SGKeyFactory.getInstance("NPKI")
				.generatePrivate(specs.getNPKIPrivateKeySpec(1, new File(IssuedSets.npki, "kmPri.key").getPath(), IssuedSets.PASSWORD));
		assertMatches(km, "kmCert.der");
		assertEquals(1, km.getUseType());
		// Unlike the sign key, the km key has no random value.
		assertNull(km.getRandom());

		// A wrong password must fail with the invalidPassword message id, not return a key.
		try {
			load(signKey, "wrong-password");
			fail("wrong password accepted");
		} catch (SGCryptoException e) {
			assertEquals("sg.certificate.invalidPassword", e.getMessageId());
		}
	}

	@Test
	public void changePasswordAndMergeRandom() throws Exception {
		byte[] signKey = IssuedSets.read(IssuedSets.npki, "signPri.key");
		NPKIPrivateKey before = load(signKey, IssuedSets.PASSWORD);
		// The re-encrypted key still opens to the same private key, but it loses its random value,
		// as the null check after it shows.
		byte[] changed = SGPrivateKeyUtils.changePassword(signKey, IssuedSets.PASSWORD, "newpass99");
		NPKIPrivateKey after = load(changed, "newpass99");
		assertEquals(before.getPrivateKey(), after.getPrivateKey());
		assertNull(after.getRandom());
		// Once the password is changed, the old one must be refused.
		try {
			load(changed, IssuedSets.PASSWORD);
			fail("old password still opens the key");
		} catch (SGCryptoException e) {
		}
		// mergeRandom puts the saved 20-byte random back into the re-encrypted key, using the
		// key's current password.
		byte[] merged = SGPrivateKeyUtils.mergeRandom(changed, "newpass99", before.getRandom());
		assertArrayEquals(before.getRandom(), load(merged, "newpass99").getRandom());
	}

	@Test
	public void generatesPairsSetsAndGpkiKeys() throws Exception {
		// initialize(1, 1024, null) gives a use type 1 pair with a 1024-bit modulus; a freshly
		// generated key reports type RAW, not NPKI.
		SGKeyPair pair = SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_NPKI).initialize(1, 1024, null).generateKeyPair();
		assertEquals(1024, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
		assertEquals("RAW", pair.getPrivate().getKeyType());
		assertEquals(1, pair.getPrivate().getUseType());
		// Requesting the HSM type fails at getInstance with IllegalArgumentException.
		try {
			SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_HSM);
			fail();
		} catch (IllegalArgumentException e) {
		}

		// One call with the folder path and one password yields both keys, each matching its
		// certificate.
		SGCertificateSet set = SGCertificateSet.createNPKICertSet(IssuedSets.npki.getPath(), IssuedSets.PASSWORD);
		assertMatches((NPKIPrivateKey) set.getSignPrivateKey(), "signCert.der");
		assertMatches((NPKIPrivateKey) set.getKmPrivateKey(), "kmCert.der");
		assertTrue(set.getSignCertificate().getSubjectDN().contains("홍길동"));

		// The GPKI factory returns a GPKIPrivateKey that also carries a 20-byte random value and
		// also refuses a wrong password.
		SGPrivateKey gpki = SGKeyFactory.getInstance("GPKI").generatePrivate(IssuedSets.read(IssuedSets.gpki, "signPri.key"), IssuedSets.PASSWORD);
		assertTrue(gpki instanceof GPKIPrivateKey);
		assertEquals("GPKI", gpki.getKeyType());
		assertEquals(20, gpki.getRandom().length);
		try {
			SGKeyFactory.getInstance("GPKI").generatePrivate(IssuedSets.read(IssuedSets.gpki, "signPri.key"), "wrong-password");
			fail("wrong GPKI password accepted");
		} catch (SGCryptoException e) {
		}
	}
}
