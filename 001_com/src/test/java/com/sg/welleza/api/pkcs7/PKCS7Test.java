/*
 * Checks signed, enveloped, and signed-and-enveloped CMS/PKCS#7 messages exchanged among three
 * users. Setup loads user 0 from IssuedSets.npki and issues two more sets, keeping each user's
 * sign and km certificates and keys in parallel arrays indexed by user. Helpers build SHA256
 * signed data over MSG and verify it attached or detached. Other helpers decrypt as a given user;
 * sealed always addresses user 1 as recipient. Generators take signers and recipients and an init
 * with a mode, then update and doFinal, before getEncoded gives the message. Further tests cover a
 * signer added before init, reset, detached ciphertext, and cross-checking by Bouncy Castle.
 */
package com.sg.welleza.api.pkcs7;

import static org.junit.Assert.*;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** CMS/PKCS#7 between users whose sets the stand-in CA issued. */
public class PKCS7Test {
	/**
	 * Index i is user i; sign keys are loaded as use type 0 and km keys as use type 1.
	 */
	static SGCertificate[] sign = new SGCertificate[3], km = new SGCertificate[3];
	static SGPrivateKey[] signKey = new SGPrivateKey[3], kmKey = new SGPrivateKey[3];
	/**
	 * getBytes uses the platform charset; every check compares against this same array, so the
	 * exact bytes need not be known.
	 */
	static final byte[] MSG = "전자서명 원문".getBytes();

	@BeforeClass
	public static void issue() throws Exception {
		SGAPI.init();
		IssuedSets.issue();
		for (int i = 0; i < 3; i++) {
			// User 0 reuses the main issued set; users 1 and 2 get fresh sets from
			// issueSet(false).
			File dir = i == 0 ? IssuedSets.npki : IssuedSets.issueSet(false);
			sign[i] = SGCertificateFactory.getInstance().generateCertificate(new File(dir, "signCert.der"));
			km[i] = SGCertificateFactory.getInstance().generateCertificate(new File(dir, "kmCert.der"));
			signKey[i] = SGKeyFactory.getInstance().generatePrivate(0, IssuedSets.read(dir, "signPri.key"), IssuedSets.PASSWORD);
			kmKey[i] = SGKeyFactory.getInstance().generatePrivate(1, IssuedSets.read(dir, "kmPri.key"), IssuedSets.PASSWORD);
		}
	}

	/**
	 * type chooses attached or detached and whether signed attributes are included; the signer is
	 * added after init here.
	 */
	static byte[] signed(int type, int user) throws Exception {
		SGSignedDataGenerator g = new SGSignedDataGenerator("SHA256");
		g.init(type);
		g.addSignerCertificate(sign[user], signKey[user]);
		g.update(MSG);
		return g.getEncoded();
	}

	/**
	 * Attached verification takes the whole message through update, as DER or PEM, and verify
	 * returns the embedded content.
	 */
	static SGSignedData verifyAttached(byte[] p7) throws Exception {
		SGSignedData v = new SGSignedData();
		v.initAttached();
		v.update(p7);
		assertArrayEquals(MSG, v.verify());
		return v;
	}

	/**
	 * Detached verification takes the signature in initDetached and the content through update;
	 * verify returns null because the message embeds no content.
	 */
	static void verifyDetached(byte[] p7, byte[] content) throws Exception {
		SGSignedData v = new SGSignedData();
		v.initDetached(p7);
		v.update(content);
		assertNull(v.verify());
	}

	@Test
	public void signedDataAttachedDetachedAndASecondSigner() throws Exception {
		SGSignedData v = verifyAttached(signed(SGSignedDataGenerator.ATTACHED, 0));
		// getP7MessageType gives 1 for signed data; the later tests expect 2 for enveloped and 3
		// for signed-and-enveloped data.
		assertEquals(1, P7Utillities.getP7MessageType(v.getEncoded()));
		verifyDetached(signed(SGSignedDataGenerator.DETACHED, 0), MSG);
		verifyDetached(signed(SGSignedDataGenerator.DETACHED_NO_ATTRIBUTE, 0), MSG);

		// A second signer is added to an already verified message. It is re-encoded as PEM and
		// verified again, and then must list both signers in the order they were added, each with
		// a signing time.
		v.addSigner(sign[1], signKey[1]);
		v = verifyAttached(P7Utillities.toPEM(v.getEncoded()).getBytes());
		List infos = v.getSignatureInfos();
		assertEquals(2, infos.size());
		for (int i = 0; i < 2; i++) {
			SGSignatureInfo info = (SGSignatureInfo) infos.get(i);
			assertArrayEquals(sign[i].getEncoded(), info.getSignCertificate().getEncoded());
			assertNotNull(info.getSignTime());
		}
		assertEquals(2, SGPKCS7Data.getCertificate(v.getSignedData().getCertificates()).length);
	}

	@Test
	public void signedAttributesAreDerSoBouncyCastleVerifies() throws Exception {
		// Bouncy Castle verifies the library's first signer against user 0's certificate; the test
		// expects this to hold because the signed attributes are DER-encoded.
		SignerInformation si = (SignerInformation) new CMSSignedData(signed(SGSignedDataGenerator.ATTACHED, 0)).getSignerInfos().getSigners().iterator().next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(new X509CertificateHolder(sign[0].getEncoded()))));
	}

	@Test
	public void changedContentOrOtherDataFailsVerification() throws Exception {
		byte[] p7 = signed(SGSignedDataGenerator.ATTACHED, 0);
		// ISO-8859-1 maps each byte to one char, so indexOf finds where MSG sits inside the
		// encoding; flipping the low bit of its first byte breaks the digest check.
		int at = new String(p7, "ISO-8859-1").indexOf(new String(MSG, "ISO-8859-1"));
		p7[at] ^= 1;
		try {
			verifyAttached(p7);
			fail("changed content verified");
		} catch (SGPkcs7Exception expected) {
		}
		try {
			// Without signed attributes the signature covers the content directly, so different
			// content must fail.
			verifyDetached(signed(SGSignedDataGenerator.DETACHED_NO_ATTRIBUTE, 0), "other".getBytes());
			fail("signature without attributes over other data verified");
		} catch (SGPkcs7Exception expected) {
		}
	}

	/**
	 * Decrypts as the given user, with that user's km certificate and key.
	 */
	static byte[] open(byte[] p7, int user) throws Exception {
		SGEnvelopedData d = new SGEnvelopedData();
		d.initAttached(km[user], kmKey[user]);
		return d.doFinal(p7);
	}

	@Test
	public void envelopedDataOpensForEachRecipientOnly() throws Exception {
		// The SEED envelope is addressed to users 0 and 1 only: user 2 must fail, and so must a
		// certificate of one user paired with another user's key.
		SGEnvelopedDataGenerator g = new SGEnvelopedDataGenerator("SEED/CBC/PKCS5");
		g.addRecipient(km[0]);
		g.addRecipient(km[1]);
		g.init();
		g.update(MSG);
		g.doFinal();
		byte[] p7 = g.getEncoded();
		assertEquals(2, P7Utillities.getP7MessageType(p7));
		assertArrayEquals(MSG, open(p7, 0));
		assertArrayEquals(MSG, open(p7, 1));
		try {
			open(p7, 2);
			fail("opened by a third party");
		} catch (SGPkcs7Exception expected) {
		}
		SGEnvelopedData d = new SGEnvelopedData();
		d.initAttached(km[0], kmKey[1]);
		try {
			d.doFinal(p7);
			fail("opened with another user's key");
		} catch (SGPkcs7Exception expected) {
		}
	}

	@Test
	public void signedAndEnvelopedDataRoundTrip() throws Exception {
		// ARIA for the content and SHA256 for the signature; 1.2.840.113549.1.7.4 is the PKCS#7
		// signedAndEnvelopedData type.
		SGSignedAndEnvelopedDataGenerator g = new SGSignedAndEnvelopedDataGenerator("ARIA/CBC/PKCS5", "SHA256");
		g.addSignerCertificate(sign[0], signKey[0]);
		g.addRecipient(km[1]);
		g.init();
		g.update(MSG);
		g.doFinal();
		byte[] p7 = g.getEncoded();
		assertEquals(3, P7Utillities.getP7MessageType(p7));
		assertEquals("1.2.840.113549.1.7.4", new SGPKCS7Data().getContentType(p7));

		SGSignedAndEnvelopedData d = new SGSignedAndEnvelopedData();
		// Recipient 1 decrypts and recovers signer 0's certificate from the signature info; user
		// 2, not a recipient, must fail.
		d.initAttached(km[1], kmKey[1]);
		assertArrayEquals(MSG, d.doFinal(p7));
		assertArrayEquals(sign[0].getEncoded(), ((SGSignatureInfo) d.getSignatureInfos().get(0)).getSignCertificate().getEncoded());
		d = new SGSignedAndEnvelopedData();
		d.initAttached(km[2], kmKey[2]);
		try {
			d.doFinal(p7);
			fail("opened by a third party");
		} catch (SGPkcs7Exception expected) {
		}
	}

	/**
	 * Always addresses recipient user 1; the signer and the init mode vary, and calling it again
	 * on a reset generator adds the recipient afresh.
	 */
	static byte[] sealed(SGSignedAndEnvelopedDataGenerator g, int user, int type) throws Exception {
		g.addSignerCertificate(sign[user], signKey[user]);
		g.addRecipient(km[1]);
		g.init(type);
		g.update(MSG);
		g.doFinal();
		return g.getEncoded();
	}

	static SGSignedAndEnvelopedData openSealed(byte[] p7) throws Exception {
		SGSignedAndEnvelopedData d = new SGSignedAndEnvelopedData();
		d.initAttached(km[1], kmKey[1]);
		assertArrayEquals(MSG, d.doFinal(p7));
		return d;
	}

	@Test
	public void signersAddedBeforeInitWithoutAttributesSign() throws Exception {
		// A signer added before init with a no-attribute mode must still be used to sign, both for
		// plain signed data and for the sealed generator.
		SGSignedDataGenerator g = new SGSignedDataGenerator("SHA256");
		g.addSignerCertificate(sign[0], signKey[0]);
		g.init(SGSignedDataGenerator.ATTACHED_NO_ATTRIBUTE);
		g.update(MSG);
		verifyAttached(g.getEncoded());
		openSealed(sealed(new SGSignedAndEnvelopedDataGenerator("SEED/CBC/PKCS5", "SHA256"), 0, SGSignedAndEnvelopedDataGenerator.ATTACHED_NO_ATTRIBUTE));
	}

	@Test
	public void signedAndEnvelopedGeneratorAfterResetSignsWithTheNewSignerOnly() throws Exception {
		// reset must drop the first signer, so the second message lists only user 2.
		SGSignedAndEnvelopedDataGenerator g = new SGSignedAndEnvelopedDataGenerator("SEED/CBC/PKCS5", "SHA256");
		sealed(g, 0, SGSignedAndEnvelopedDataGenerator.ATTACHED);
		g.reset();
		List infos = openSealed(sealed(g, 2, SGSignedAndEnvelopedDataGenerator.ATTACHED)).getSignatureInfos();
		assertEquals(1, infos.size());
		assertArrayEquals(sign[2].getEncoded(), ((SGSignatureInfo) infos.get(0)).getSignCertificate().getEncoded());
	}

	@Test
	public void signedAndEnvelopedDataDetachedVerifiesTheDecryptedContent() throws Exception {
		// In DETACHED mode, update and doFinal return ciphertext that the caller must collect, and
		// getEncoded carries the envelope without it. The receiver passes that envelope to
		// initDetached and the collected ciphertext to doFinal to get MSG back.
		SGSignedAndEnvelopedDataGenerator g = new SGSignedAndEnvelopedDataGenerator("SEED/CBC/PKCS5", "SHA256");
		g.addSignerCertificate(sign[0], signKey[0]);
		g.addRecipient(km[1]);
		g.init(SGSignedAndEnvelopedDataGenerator.DETACHED);
		ByteArrayOutputStream ciphertext = new ByteArrayOutputStream();
		ciphertext.write(g.update(MSG));
		ciphertext.write(g.doFinal());
		SGSignedAndEnvelopedData d = new SGSignedAndEnvelopedData();
		d.initDetached(g.getEncoded(), km[1], kmKey[1]);
		assertArrayEquals(MSG, d.doFinal(ciphertext.toByteArray()));
	}
}
