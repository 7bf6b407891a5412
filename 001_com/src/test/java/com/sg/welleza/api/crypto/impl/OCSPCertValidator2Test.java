/*
 * Runs OCSPCertValidator2 against an openssl ocsp responder that is started once per class on a
 * free port and serves the CA index of IssuedSets. The kmCert of a fresh set is revoked before the
 * responder starts. Each test initialises a validator with an OCSPValidateParameter and validates
 * a certificate from that set: signCert must pass, and kmCert must fail with keyCompromise. Other
 * tests put a relaying HTTP server, a silent socket or an overridden downloadResponse in the path.
 * One test builds a certificate with BouncyCastle to check the serial number in the request. The
 * test/ folder the validator writes into is made in setUp and emptied in tearDown.
 */
package com.sg.welleza.api.crypto.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sg.welleza.api.crypto.OCSPValidateParameter;
import com.sg.welleza.api.exception.CertValidatorException;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import signgate.core.provider.SignGATE;

/** OCSP validation against `openssl ocsp` serving the stand-in CA's index. */
public class OCSPCertValidator2Test {
	/**
	 * The responder process, destroyed in tearDown.
	 */
	static Process ocsp;
	static String url;
	/**
	 * The set whose signCert stays good and whose kmCert is revoked.
	 */
	static File set;
	// the validator writes its request and response into test/ of the working folder
	static File testDir = new File("test");

	@BeforeClass
	public static void setUp() throws Exception {
		SignGATE.addProvider();
		set = IssuedSets.issueSet(false);
		IssuedSets.revoke(new File(set, "kmCert.der"));
		// Binding to port 0 yields a free port; the socket is closed so that openssl can bind to
		// it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		File ca = IssuedSets.caDir;
		// openssl reads the index when it starts, so the revocation comes first
		ocsp = new ProcessBuilder("openssl", "ocsp", "-index", new File(ca, "index.txt").getPath(), "-CA", new File(ca, "ca1.der").getPath(),
				"-rsigner", new File(ca, "ocsp.der").getPath(), "-rkey", new File(ca, "ocsp.key").getPath(),
				"-rother", new File(ca, "ca-chain.pem").getPath(), "-rmd", "sha1", "-port", String.valueOf(port))
				.redirectErrorStream(true).start();
		// Error output is merged into this stream, and lines are read until openssl reports that
		// it is ready, so no test connects too early; if the process ends first, readLine returns
		// null and the loop stops.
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
		// listFiles returns null when the folder is missing, which the loop condition allows for.
		File[] files = testDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		testDir.delete();
	}

	/**
	 * Initialises a fresh validator with param and validates the named certificate file from set.
	 */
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
			// The message must report the revocation together with the reason that
			// IssuedSets.revoke recorded.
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
		// The private key is decrypted with PASSWORD and paired with its certificate so that the
		// request is signed.
		param.setCertificate(SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(IssuedSets.npki, "signPri.key"), IssuedSets.PASSWORD), cert);
		validate(param, "signCert.der");
	}

	/** Without a test/ folder for the copies of request and response, validation still runs. */
	@Test
	public void withoutTestFolder() throws Exception {
		// Removes the folder so the validator has nowhere to write its copies of request and
		// response.
		File[] files = testDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		testDir.delete();
		try {
			validate(new OCSPValidateParameter(url), "signCert.der");
		} finally {
			// Recreated in finally so later tests and tearDown find the folder again.
			testDir.mkdirs();
		}
	}

	/** A responder that answers in chunks, without a content length. */
	@Test
	public void chunkedResponse() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The handler relays the request body to the openssl responder and returns its
				// answer unchanged.
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("content-type", "application/ocsp-request");
				conn.getOutputStream().write(readAll(ex.getRequestBody()));
				byte[] resp = readAll(conn.getInputStream());
				// A response length of 0 makes HttpServer use chunked transfer encoding, so no
				// content length is sent.
				ex.sendResponseHeaders(200, 0);
				OutputStream out = ex.getResponseBody();
				out.write(resp);
				out.close();
			}
		});
		server.start();
		try {
			validate(new OCSPValidateParameter("http://localhost:" + server.getAddress().getPort()), "signCert.der");
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Reads the stream to its end into one array.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	/** A responder that takes the connection but never answers: the set timeout ends the wait. */
	@Test(timeout = 30000)
	public void timeoutApplied() throws Exception {
		// The socket queues the connection but never reads or replies, so only the validator's 500
		// ms timeout ends the wait; the 30 s test timeout catches a hang.
		ServerSocket silent = new ServerSocket(0);
		try {
			OCSPCertValidator2 v = new OCSPCertValidator2();
			v.init(new OCSPValidateParameter("http://localhost:" + silent.getLocalPort()));
			v.setTimeout(500);
			v.validate(SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(set, "signCert.der")));
			fail("validated");
		} catch (CertValidatorException e) {
		} finally {
			silent.close();
		}
	}

	/** A response whose only status is for another certificate gives no status for the one asked about. */
	@Test
	public void responseForAnotherCertificate() throws Exception {
		final SGCertificate other = SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(set, "signCert.der"));
		OCSPCertValidator2 v = new OCSPCertValidator2() {
			// Whatever certificate is asked about, the responder is queried for signCert, so the
			// response holds a status only for that certificate while kmCert is validated.
			protected byte[] downloadResponse(SGCertificate cert, byte[] request) throws IOException, CertValidatorException {
				try {
					return super.downloadResponse(other, getOCSPRequest(new SGCertificate[] { other }, null, null).getEncoded());
				} catch (SGCryptoException e) {
					throw new CertValidatorException(e);
				}
			}
		};
		v.init(new OCSPValidateParameter(url));
		try {
			v.validate(SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(set, "kmCert.der")));
			fail("validated");
		} catch (CertValidatorException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("No status for the certificate"));
		}
	}

	/** A serial number beyond the int range goes into the request as it is. */
	@Test
	public void longSerialNumber() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		// 40 hex digits, or 160 bits, are far beyond int and long; the leading 7f keeps the value
		// positive.
		BigInteger serial = new BigInteger("7f0123456789abcdef0123456789abcdef012345", 16);
		X500Name dn = new X500Name("CN=serial,C=KR");
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, serial, new Date(), new Date(System.currentTimeMillis() + 86400000L), dn, kp.getPublic());
		// The certificate is self-signed, so its authority key identifier comes from its own
		// public key.
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(kp.getPublic()));
		SGCertificate cert = SGCertificateFactory.getInstance().generateCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded());
		// getRequest builds the request locally, and its serial must equal the certificate's
		// BigInteger exactly.
		assertEquals(serial, new OCSPCertValidator2().getRequest(cert).getReqCert().getSerialNumber().getValue());
	}
}
