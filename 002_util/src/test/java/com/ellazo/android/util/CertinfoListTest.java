/*
 * Checks that CertinfoList.load collects the certificate sets found under a base folder. Two sets
 * are written into one base with CMPUtil.saveCertificate; load must find both, and setAllowOid
 * must narrow the list to the set whose policy OID matches. A second test shows that clear empties
 * the list so a later load does not add to old entries.
 */
package com.ellazo.android.util;

import static org.junit.Assert.*;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyPairGenerator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CertinfoListTest {
	/** An NPKI and a GPKI set written by CMPUtil.saveCertificate under one base folder. */
	@Test
	public void loadFindsBothSetsAndTheAllowedOidKeepsOne() throws Exception {
		SGAPI.init();
		IssuedSets.issue();
		String base = Files.createTempDirectory("NPKI").toFile().getPath() + "/";
		UserInfo u = new UserInfo();
		u.setPassword(IssuedSets.PASSWORD);
		u.setRandom(new byte[20]);
		u.setSignKeyPair(SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_NPKI).generateKeyPair());
		u.setKmKeyPair(SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_NPKI).generateKeyPair());
		// No connection is needed, because saveCertificate only writes files.
		CMPUtil util = new CMPUtil(null, base);
		File[] sets = { IssuedSets.npki, IssuedSets.gpki };
		// Both sets are saved under the same base with the same key pairs and CA certificate; only
		// their certificates differ.
		for (int i = 0; i < sets.length; i++)
			util.saveCertificate(base, u, IssuedSets.read(IssuedSets.caDir, "ca1.der"),
					SGCertificateFactory.getInstance().generateCertificate(new File(sets[i], "signCert.der")),
					SGCertificateFactory.getInstance().generateCertificate(new File(sets[i], "kmCert.der")));

		CertinfoList all = new CertinfoList();
		all.load(base);
		assertEquals(2, all.getCertSetList().size());

		CertinfoList gpki = new CertinfoList();
		// With this policy OID allowed, only the set carrying that policy is kept.
		gpki.setAllowOid("1.2.410.100001.2.2.1");
		gpki.load(base);
		assertEquals(1, gpki.getCertSetList().size());
		CertSet set = gpki.getSearchCert(0);
		// This set is saved under base + "test/USER/", a different folder from the one used in
		// CMPUtilTest, followed by its DN.
		assertTrue(set.getCertPath(), set.getCertPath().startsWith(base + "test/USER/CN=김공무()001,"));
		assertTrue(set.getSubjectDN().startsWith("CN=김공무()001"));
		assertEquals("1.2.410.100001.2.2.1", set.getPolicyOid());
	}

	/** clear() empties the list and a later load() collects again. */
	@Test
	public void clearThenLoadCollectsAgain() throws Exception {
		IssuedSets.issue();
		CertinfoList list = new CertinfoList();
		list.load(IssuedSets.npki.getPath());
		// Without clear, the second load would presumably leave two entries; the test expects
		// exactly one.
		list.clear();
		list.load(IssuedSets.npki.getPath());
		assertEquals(1, list.getCertSetList().size());
	}
}
