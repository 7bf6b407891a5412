package com.ellazo.android.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.ca.StandInCA;

public class CertinfoListTest {
	@Test
	public void loadFindsBothSetsAndTheAllowedOidKeepsOne() throws Exception {
		File root = Files.createTempDirectory("npki").toFile();
		File ca = new File(root, "ca");
		StandInCA.main(new String[] { "init", ca.getPath(), "localhost:389" });
		StandInCA.main(new String[] { "issue", ca.getPath(), root + "/NPKI/yessign/USER/a", "CN=홍길동()0001234567890123456,OU=TestBank,OU=personal4IB,O=yessign,C=KR", "홍길동", "8001011234567", "pass1234" });
		StandInCA.main(new String[] { "issue", ca.getPath(), root + "/NPKI/GPKI/USER/b", "CN=김공무()001,OU=People,OU=Ministry,O=Government of Korea,C=KR", "김공무", "8001011234567", "pass1234", "gpki" });

		CertinfoList all = new CertinfoList();
		all.load(root + "/NPKI/");
		assertEquals(2, all.getCertSetList().size());

		CertinfoList gpki = new CertinfoList();
		gpki.setAllowOid("1.2.410.100001.2.2.1");
		gpki.load(root + "/NPKI/");
		assertEquals(1, gpki.getCertSetList().size());
		CertSet set = gpki.getSearchCert(0);
		assertEquals(root + "/NPKI/GPKI/USER/b/", set.getCertPath());
		assertTrue(set.getSubjectDN().startsWith("CN=김공무()001"));
		assertEquals("1.2.410.100001.2.2.1", set.getPolicyOid());
	}
}
