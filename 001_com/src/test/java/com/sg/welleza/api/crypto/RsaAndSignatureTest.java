/*
 * Checks RSA encryption and signatures across NPKI, GPKI and freshly generated keys. The sets are
 * issued once, and the npki certificates and keys are loaded for all tests. A GPKI verify that
 * fails throws instead of returning false, and the same GPKI verifier must still accept the right
 * data after such a failure.
 */
package com.sg.welleza.api.crypto;

import static org.junit.Assert.*;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGKeyPair;
import com.sg.welleza.api.key.SGKeyPairGenerator;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.NPKICertificate;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class RsaAndSignatureTest {
	static SGCertificate signCert, kmCert;
	static SGPrivateKey signKey, kmKey;

	@BeforeClass
	public static void issue() throws Exception {
		SGAPI.init();
		// The sets must be issued before any certificate or key file is read from the IssuedSets
		// folders.
		IssuedSets.issue();
		SGCertificateFactory cf = SGCertificateFactory.getInstance();
		signCert = cf.generateCertificate(new File(IssuedSets.npki, "signCert.der"));
		kmCert = cf.generateCertificate(new File(IssuedSets.npki, "kmCert.der"));
		// 0 and 1 are the usage codes given with the sign key and the km key. The GPKI km key
		// below is also read with 1.
		signKey = SGKeyFactory.getInstance().generatePrivate(0, IssuedSets.read(IssuedSets.npki, "signPri.key"), IssuedSets.PASSWORD);
		kmKey = SGKeyFactory.getInstance().generatePrivate(1, IssuedSets.read(IssuedSets.npki, "kmPri.key"), IssuedSets.PASSWORD);
	}

	static byte[] encrypt(Object to, byte[] data) throws Exception {
		SGRsaCipher cipher = new SGRsaCipher();
		// Picks the init overload by runtime type, so one helper serves certificates and bare
		// public keys.
		if (to instanceof SGCertificate)
			cipher.init((SGCertificate) to);
		else
			cipher.init((java.security.PublicKey) to);
		return cipher.doFinal(data);
	}

	static byte[] decrypt(SGPrivateKey key, byte[] data) throws Exception {
		SGRsaCipher cipher = new SGRsaCipher();
		cipher.init(key);
		return cipher.doFinal(data);
	}

	@Test
	public void rsaWithCertificatesPublicKeysAndPrivateKeys() throws Exception {
		assertEquals("km", new String(decrypt(kmKey, encrypt(kmCert, "km".getBytes()))));
		assertEquals("public key", new String(decrypt(kmKey, encrypt(((NPKICertificate) kmCert).getPublicKey(), "public key".getBytes()))));
		// A newly generated NPKI pair shows that encryption also works with a public key that no
		// certificate carries.
		SGKeyPair raw = SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_NPKI).generateKeyPair();
		assertEquals("raw", new String(decrypt(raw.getPrivate(), encrypt(raw.getPublic(), "raw".getBytes()))));
		try {
			// The sign key must fail to decrypt data meant for the km certificate, and the failure
			// comes as SGCryptoException.
			decrypt(signKey, encrypt(kmCert, "km".getBytes()));
			fail("decrypted with the wrong key");
		} catch (SGCryptoException e) {
		}
		try {
			// A 2048-bit modulus is 256 bytes and padding takes more, so 300 bytes can never fit
			// one block. The failure must carry the wrongBlockSize id.
			encrypt(kmCert, new byte[300]);
			fail("300 bytes encrypted under a 2048-bit key");
		} catch (SGCryptoException e) {
			assertEquals("sg.cipher.wrongBlockSize", e.getMessageId());
		}

		SGCertificate gpkiCert = SGCertificateFactory.getInstance().generateCertificate(new File(IssuedSets.gpki, "kmCert.der"));
		// GPKI keys are read through the factory obtained with "GPKI", not the default one.
		SGPrivateKey gpkiKey = SGKeyFactory.getInstance("GPKI").generatePrivate(1, IssuedSets.read(IssuedSets.gpki, "kmPri.key"), IssuedSets.PASSWORD);
		assertEquals("gpki", new String(decrypt(gpkiKey, encrypt(gpkiCert, "gpki".getBytes()))));
	}

	static boolean verify(String algorithm, SGCertificate cert, byte[] data, byte[] signature) throws Exception {
		SGSignVerifier verifier = new SGSignVerifier(algorithm);
		verifier.init(cert);
		verifier.update(data);
		return verifier.verify(signature);
	}

	@Test
	public void signAndVerifyNpkiRawAndGpki() throws Exception {
		String[] algorithms = { "SHA1withRSA", "SHA256withRSA" };
		for (int i = 0; i < algorithms.length; i++) {
			SGSigner signer = new SGSigner(algorithms[i]);
			signer.init(signKey);
			// update then sign(data) must sign the concatenation "signed data". Changing one
			// letter must make NPKI verify return false.
			signer.update("signed ".getBytes());
			byte[] signature = signer.sign("data".getBytes());
			assertTrue(algorithms[i], verify(algorithms[i], signCert, "signed data".getBytes(), signature));
			assertFalse(algorithms[i], verify(algorithms[i], signCert, "signed dato".getBytes(), signature));
		}
		// The inner private key of the NPKI sign key, taken out with getPrivateKey, is rewrapped
		// as a RAW key with usage 0 and a null third argument.
		SGPrivateKey raw = new com.sg.welleza.api.key.impl.RAWPrivateKey(0, ((com.sg.welleza.api.key.impl.NPKIPrivateKey) signKey).getPrivateKey(), null);
		// the static form takes the default algorithm, no configuration being loaded
		assertTrue(verify("SHA1withRSA", signCert, "raw".getBytes(), SGSigner.sign(raw, "raw".getBytes())));

		SGCertificate gpkiCert = SGCertificateFactory.getInstance().generateCertificate(new File(IssuedSets.gpki, "signCert.der"));
		SGPrivateKey gpkiKey = SGKeyFactory.getInstance("GPKI").generatePrivate(IssuedSets.read(IssuedSets.gpki, "signPri.key"), IssuedSets.PASSWORD);
		SGSigner signer = new SGSigner("SHA256withRSA");
		// The GPKI signer is given the certificate along with the key.
		signer.init(gpkiKey, gpkiCert);
		byte[] signature = signer.sign("gpki".getBytes());
		assertTrue(verify("SHA256withRSA", gpkiCert, "gpki".getBytes(), signature));
		// For GPKI a mismatch throws SGException instead of returning false as the NPKI checks
		// above did.
		try {
			verify("SHA256withRSA", gpkiCert, "gpkj".getBytes(), signature);
			fail("changed data verified");
		} catch (SGException e) {
		}
	}

	@Test
	public void gpkiVerifierChecksTheNextMessageAfterAFailure() throws Exception {
		SGCertificate gpkiCert = SGCertificateFactory.getInstance().generateCertificate(new File(IssuedSets.gpki, "signCert.der"));
		SGPrivateKey gpkiKey = SGKeyFactory.getInstance("GPKI").generatePrivate(IssuedSets.read(IssuedSets.gpki, "signPri.key"), IssuedSets.PASSWORD);
		SGSigner signer = new SGSigner("SHA256withRSA");
		signer.init(gpkiKey, gpkiCert);
		byte[] signature = signer.sign("gpki".getBytes());
		SGSignVerifier verifier = new SGSignVerifier("SHA256withRSA");
		verifier.init(gpkiCert);
		// The wrong data goes in first, so the throw below comes from a real mismatch.
		verifier.update("gpkj".getBytes());
		try {
			verifier.verify(signature);
			fail("changed data verified");
		} catch (SGException e) {
		}
		// After the failed verify, only the right data is fed. True here means the failed attempt
		// left no data behind in the verifier.
		verifier.update("gpki".getBytes());
		assertTrue(verifier.verify(signature));
	}
}
