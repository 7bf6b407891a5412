package com.sg.welleza.api.crypto.impl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sg.welleza.api.crypto.OCSPValidateParameter;
import com.sg.welleza.api.exception.CertValidatorException;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyFactory;

import java.io.File;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import signgate.core.provider.SignGATE;

/** OCSP validation (J15) against `openssl ocsp` serving the stand-in CA's index. */
public class OCSPCertValidator2Test {
	static Process ocsp;
	static String url;
	static File set;
	// the validator writes its request and response into test/ of the working folder
	static File testDir = new File("test");

	@BeforeClass
	public static void setUp() throws Exception {
		SignGATE.addProvider();
		set = IssuedSets.issueSet(false);
		IssuedSets.revoke(new File(set, "kmCert.der"));
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		File ca = IssuedSets.caDir;
		// openssl reads the index when it starts, so the revocation comes first
		ocsp = new ProcessBuilder("openssl", "ocsp", "-index", new File(ca, "index.txt").getPath(), "-CA", new File(ca, "ca1.der").getPath(),
				"-rsigner", new File(ca, "ocsp.der").getPath(), "-rkey", new File(ca, "ocsp.key").getPath(),
				"-rother", new File(ca, "ca-chain.pem").getPath(), "-rmd", "sha1", "-port", String.valueOf(port))
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(ocsp.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && line.indexOf("waiting for OCSP client connections") < 0) {
		}
		url = "http://localhost:" + port;
		testDir.mkdirs();
	}

	@AfterClass
	public static void tearDown() {
		ocsp.destroy();
		File[] files = testDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		testDir.delete();
	}

	static void validate(OCSPValidateParameter param, String certFile) throws Exception {
		OCSPCertValidator2 v = new OCSPCertValidator2();
		v.init(param);
		v.validate(SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(set, certFile)));
	}

	static void assertRevoked(OCSPValidateParameter param) throws Exception {
		try {
			validate(param, "kmCert.der");
			fail("validated");
		} catch (CertValidatorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(") is revoked at ") && e.getMessage().contains("keyCompromise"));
		}
	}

	/** An unsigned request: the good certificate passes, the revoked one fails; request and response are kept in test/. */
	@Test
	public void unsignedRequest() throws Exception {
		OCSPValidateParameter param = new OCSPValidateParameter(url);
		validate(param, "signCert.der");
		assertTrue(new File(testDir, "ocsp_req.der").isFile());
		assertTrue(new File(testDir, "ocsp_resp.der").isFile());
		assertRevoked(param);
	}

	/** A request signed with an NPKI key and certificate. */
	@Test
	public void signedRequest() throws Exception {
		OCSPValidateParameter param = new OCSPValidateParameter(url);
		SGCertificate cert = SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.npki, "signCert.der"));
		param.setCertificate(SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(IssuedSets.npki, "signPri.key"), IssuedSets.PASSWORD), cert);
		validate(param, "signCert.der");
	}
}
