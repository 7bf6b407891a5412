/*
 * Checks PKCS#12 handling by running PKCS12Test.main in a temporary home folder and examining what
 * it writes. Before that, a sign and km set is issued into newCert/init. The first test compares
 * the files written to newCert/pfx with the issued ones, then reads back savedCert.pfx and its CA
 * chain. The other two tests build SGPKCS12 stores in memory: one for a wrong password on load,
 * and one for a store that also holds a certificate without key usage. Setup runs once, so all
 * tests share one issued set and one password.
 */
package com.sg.welleza.api.pkcs12;

import static org.junit.Assert.*;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.impl.NPKICertificate;
import com.sg.welleza.api.pkcs12.test.PKCS12Test;
import com.sg.welleza.common.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ca.StandInCA;

/** PKCS#12: PKCS12Test.main in a folder holding newCert/init/, and the store it writes. */
public class SGPKCS12Test {
	/**
	 * home is the folder handed to PKCS12Test.main; init holds the issued input and pfx receives
	 * the output.
	 */
	static File home, init, pfx;

	@BeforeClass
	public static void run() throws Exception {
		SGAPI.init();
		IssuedSets.issue();
		home = Files.createTempDirectory("pkcs12").toFile();
		init = new File(home, "newCert/init");
		pfx = new File(home, "newCert/pfx");
		// mkdirs creates both newCert and pfx before main writes into pfx.
		pfx.mkdirs();
		// Issues a sign and km set under the CA in IssuedSets.caDir into init, encrypted with the
		// same password the tests later use.
		StandInCA.main(new String[] { "issue", IssuedSets.caDir.getPath(), init.getPath(), IssuedSets.NPKI_DN, "홍길동", IssuedSets.IDN, "a123456A" });
	}

	@Test
	public void pkcs12TestMainKeepsKeysCertificatesAndRandom() throws Exception {
		// runMain returns what main printed; its output must begin with the sign key's random
		// value in bin2printstr form.
		String out = IssuedSets.runMain(PKCS12Test.class, home);
		byte[] random = SGKeyFactory.getInstance().generatePrivate(0, IssuedSets.read(init, "signPri.key"), "a123456A").getRandom();
		assertTrue(out, out.startsWith(StringUtils.bin2printstr(random)));
		// Both certificates must be copied byte for byte, and the km key written to pfx must still
		// open as use type 1.
		assertArrayEquals(IssuedSets.read(init, "signCert.der"), IssuedSets.read(pfx, "signCert.der"));
		assertArrayEquals(IssuedSets.read(init, "kmCert.der"), IssuedSets.read(pfx, "kmCert.der"));
		assertNotNull(SGKeyFactory.getInstance().generatePrivate(1, IssuedSets.read(pfx, "kmPri.key"), "a123456A"));

		SGPKCS12 store = new SGPKCS12(new File(pfx, "savedCert.pfx").getPath(), "a123456A");
		// The sign chain has three entries: the user certificate, then ca1.der, then ca.der last.
		SGCertificate[] chain = store.getCertificateChain(SGPKCS12.SIGN_CERT);
		assertEquals(3, chain.length);
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca1.der"), chain[1].getEncoded());
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca.der"), chain[2].getEncoded());
		// caPubs2 holds a DER sequence of the two CA certificates in the opposite order to the
		// chain, ca.der first and then ca1.der. getCaPubs must return exactly that encoding.
		ASN1Sequence caPubs = ASN1Sequence.getInstance(ASN1Object.fromByteArray(IssuedSets.read(pfx, "caPubs2")));
		assertEquals(2, caPubs.size());
		assertArrayEquals(chain[2].getEncoded(), caPubs.getObjectAt(0).getDERObject().getDEREncoded());
		assertArrayEquals(chain[1].getEncoded(), caPubs.getObjectAt(1).getDERObject().getDEREncoded());
		assertTrue(Arrays.equals(caPubs.getDEREncoded(), store.getCaPubs()));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// A store holding only the sign certificate and key, encoded under one password, must
		// refuse to load under another with IOException.
		SGPKCS12 store = new SGPKCS12();
		store.setCertificate(SGPKCS12.SIGN_CERT, new NPKICertificate(IssuedSets.read(init, "signCert.der")),
				SGKeyFactory.getInstance().generatePrivate(0, IssuedSets.read(init, "signPri.key"), "a123456A"));
		byte[] encoded = store.getEncoded("a123456A");
		try {
			new SGPKCS12().load(encoded, "a123456B");
			fail("loaded with a wrong password");
		} catch (IOException expected) {
		}
	}

	/** A store that also holds a certificate without key usage, such as a CA certificate. */
	@Test
	public void certificateWithoutKeyUsageIsPassedOver() throws Exception {
		SGPKCS12 store = new SGPKCS12();
		store.setCertificate(SGPKCS12.SIGN_CERT, new NPKICertificate(IssuedSets.read(init, "signCert.der")),
				SGKeyFactory.getInstance().generatePrivate(0, IssuedSets.read(init, "signPri.key"), "a123456A"));
		// The encoded store is opened by the KICA provider's PKCS12-3DES-40RC2 KeyStore. A
		// self-signed RSA certificate with no extensions, valid for one day (86400000 ms), is
		// added under alias ca, and the KeyStore is stored again.
		KeyStore ks = KeyStore.getInstance("PKCS12-3DES-40RC2", "KICA");
		ks.load(new ByteArrayInputStream(store.getEncoded("a123456A")), "a123456A".toCharArray());
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=CA without key usage,C=KR");
		ks.setCertificateEntry("ca", new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, "a123456A".toCharArray());

		// Loading the mixed store must pass over the certificate without key usage: the sign slot
		// keeps the issued certificate and the KM slot stays null.
		store = new SGPKCS12();
		store.load(out.toByteArray(), "a123456A");
		assertArrayEquals(IssuedSets.read(init, "signCert.der"), store.getCertificateBytes(SGPKCS12.SIGN_CERT));
		assertNull(store.getCertificateBytes(SGPKCS12.KM_CERT));
	}
}
