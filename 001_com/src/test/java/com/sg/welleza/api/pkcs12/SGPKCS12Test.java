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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ca.StandInCA;

/** PKCS#12 (J13): PKCS12Test.main in a folder holding newCert/init/, and the store it writes. */
public class SGPKCS12Test {
	static File home, init, pfx;

	@BeforeClass
	public static void run() throws Exception {
		SGAPI.init();
		IssuedSets.issue();
		home = Files.createTempDirectory("pkcs12").toFile();
		init = new File(home, "newCert/init");
		pfx = new File(home, "newCert/pfx");
		pfx.mkdirs();
		StandInCA.main(new String[] { "issue", IssuedSets.caDir.getPath(), init.getPath(), IssuedSets.NPKI_DN, "홍길동", IssuedSets.IDN, "a123456A" });
	}

	@Test
	public void pkcs12TestMainKeepsKeysCertificatesAndRandom() throws Exception {
		String out = IssuedSets.runMain(PKCS12Test.class, home);
		byte[] random = SGKeyFactory.getInstance().generatePrivate(0, IssuedSets.read(init, "signPri.key"), "a123456A").getRandom();
		assertTrue(out, out.startsWith(StringUtils.bin2printstr(random)));
		assertArrayEquals(IssuedSets.read(init, "signCert.der"), IssuedSets.read(pfx, "signCert.der"));
		assertArrayEquals(IssuedSets.read(init, "kmCert.der"), IssuedSets.read(pfx, "kmCert.der"));
		assertNotNull(SGKeyFactory.getInstance().generatePrivate(1, IssuedSets.read(pfx, "kmPri.key"), "a123456A"));

		SGPKCS12 store = new SGPKCS12(new File(pfx, "savedCert.pfx").getPath(), "a123456A");
		SGCertificate[] chain = store.getCertificateChain(SGPKCS12.SIGN_CERT);
		assertEquals(3, chain.length);
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca1.der"), chain[1].getEncoded());
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca.der"), chain[2].getEncoded());
		ASN1Sequence caPubs = ASN1Sequence.getInstance(ASN1Object.fromByteArray(IssuedSets.read(pfx, "caPubs2")));
		assertEquals(2, caPubs.size());
		assertArrayEquals(chain[2].getEncoded(), caPubs.getObjectAt(0).getDERObject().getDEREncoded());
		assertArrayEquals(chain[1].getEncoded(), caPubs.getObjectAt(1).getDERObject().getDEREncoded());
		assertTrue(Arrays.equals(caPubs.getDEREncoded(), store.getCaPubs()));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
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
}
