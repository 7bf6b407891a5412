package com.ellazo.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellazo.security.asn1.cmp.PKIMessage;
import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.CMPMessage;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.cmp.CertRepMessageParser;
import com.sg.welleza.api.cmp.PKIMessageParser;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.crypto.CRLValidateParameter;
import com.sg.welleza.api.crypto.SGCertValidator;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGKeyPairGenerator;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ca.CMPServer;

/** CMP (J16) through CMPUtil against the stand-in CA's CMP service. */
public class CMPUtilTest {
	static final String DN = "CN=홍길동()0001234567890123456, OU=TestBank, OU=personal4IB, O=yessign, C=KR";
	static CMPServer server;

	@BeforeClass
	public static void setUp() throws Exception {
		IssuedSets.issue();
		SGAPI.init();
		server = new CMPServer(IssuedSets.caDir, 0);
		new Thread(server).start();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		server.close();
	}

	/** A subscriber newly enrolled: its reference number and authorization code, two fresh key pairs. */
	static UserInfo enrolled() throws Exception {
		String[] refAndCode = CMPServer.enroll(IssuedSets.caDir, DN, "홍길동", IssuedSets.IDN);
		UserInfo u = new UserInfo();
		u.setReferNumber(refAndCode[0]);
		u.setAuthCode(refAndCode[1]);
		u.setIdn(IssuedSets.IDN);
		u.setPassword(IssuedSets.PASSWORD);
		u.setSignKeyPair(SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_NPKI).generateKeyPair());
		u.setKmKeyPair(SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_NPKI).initialize(1, 2048, null).generateKeyPair());
		return u;
	}

	static CMPConnection conn() {
		return new CMPConnection("localhost", server.getPort());
	}

	/** The set CMPUtil saved under baseDir. */
	static File setDir(File base) {
		return new File(base, "yessign/USER/" + DN);
	}

	static Properties record(UserInfo u) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(new File(IssuedSets.caDir, "cmp/" + u.getReferNumber() + ".properties"));
		p.load(in);
		in.close();
		return p;
	}

	static void assertCMPException(CMPUtil util, UserInfo u, String text) throws Exception {
		try {
			util.doInitialize(u);
			fail("issued");
		} catch (CMPException e) {
			assertTrue(e.toString(), e.toString().contains(text));
		}
	}

	/**
	 * Issuing: the set is saved, its sign key opens with the password and its random passes the
	 * VID check, the CRL check accepts the certificate, the CA got the confirmation; getIssuerCert
	 * gives the CA certificate.
	 */
	@Test
	public void issuing() throws Exception {
		File base = Files.createTempDirectory("npki").toFile();
		UserInfo u = enrolled();
		new CMPUtil(conn(), base.getPath() + "/").doInitialize(u);

		File dir = setDir(base);
		SGCertificate cert = SGCertificateFactory.getInstance().generateCertificate(new File(dir, "signCert.der"));
		NPKIPrivateKey key = (NPKIPrivateKey) SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(dir, "signPri.key"), IssuedSets.PASSWORD);
		cert.validateUser(IssuedSets.IDN, key.getRandom(), "홍길동");
		SGCertificate km = SGCertificateFactory.getInstance().generateCertificate(new File(dir, "kmCert.der"));
		assertArrayEquals(u.getKmKeyPair().getPublic().getEncoded(), km.getX509Certificate().getPublicKey().getEncoded());
		assertNotNull(SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(dir, "kmPri.key"), IssuedSets.PASSWORD));
		assertTrue(new File(dir, "CaPubs").length() > 0);

		SGCertValidator cv = new SGCertValidator((short) 0);
		cv.init(new CRLValidateParameter(new File(base, "cache").getPath()));
		cv.validate(IssuedSets.read(dir, "signCert.der"));
		assertNotNull(record(u).getProperty("confirmed"));

		CMPConnection conn = conn();
		conn.connect();
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca1.der"), new CMPUtil(conn, "").getIssuerCert(u).getEncoded());
		conn.close();
	}

	/** The CA checks the MAC: a wrong authorization code or an unknown reference number is refused. */
	@Test
	public void wrongCodeRefused() throws Exception {
		UserInfo u = enrolled();
		u.setAuthCode("WRONGCODE");
		CMPUtil util = new CMPUtil(conn(), Files.createTempDirectory("npki").toFile().getPath() + "/");
		assertCMPException(util, u, "wrong authorization code");
		u.setReferNumber("1");
		assertCMPException(util, u, "unknown reference number");
	}

	/**
	 * The MAC covers the body: a request whose body is not the one the MAC was made over is
	 * refused. The KM certificate comes encrypted for the KM key: with another KM private key it
	 * cannot be read.
	 */
	@Test
	public void macAndEncryptedKmCert() throws Exception {
		UserInfo u = enrolled();
		HashMap param = new HashMap();
		param.put("issuerCert", SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.caDir, "ca1.der")));
		PKIMessage ir = RequestBuilder.getInstance(RequestBuilder.IR, u).getRequest(param);
		PKIMessage other = RequestBuilder.getInstance(RequestBuilder.IR, u).getRequest(param);
		CMPConnection conn = conn();
		conn.connect();
		PKIMessageParser reply = new PKIMessageParser(u);
		reply.parse(conn.sendAndReceive(new PKIMessage(ir.getHeader(), other.getBody(), ir.getProtection()).getDEREncoded()));
		assertEquals(RequestBuilder.ERROR, reply.getBody().getTagNo());

		reply.parse(conn.sendAndReceive(ir.getDEREncoded()));
		conn.close();
		assertEquals(RequestBuilder.IP, reply.getBody().getTagNo());
		try {
			new CertRepMessageParser(u.getSignKeyPair().getPrivate(), u.getSignKeyPair().getPrivate()).parse(reply.getBody().getBody());
			fail("read with another key");
		} catch (SGCryptoException e) {
		}
		CertRepMessageParser rep = new CertRepMessageParser(u.getSignKeyPair().getPrivate(), u.getKmKeyPair().getPrivate());
		rep.parse(reply.getBody().getBody());
		assertArrayEquals(u.getKmKeyPair().getPublic().getEncoded(), SGCertificateFactory.getInstance()
				.generateCertificate((byte[]) rep.getCertificates().get(1)).getX509Certificate().getPublicKey().getEncoded());
	}

	/** CMPMessage reads the fields of a request and of the reply. */
	@Test
	public void cmpMessage() throws Exception {
		UserInfo u = enrolled();
		byte[] request = RequestBuilder.getInstance(RequestBuilder.GENM, u).getRequest().getDEREncoded();
		CMPMessage req = new CMPMessage(request);
		assertEquals(2, req.getVersion());
		assertArrayEquals(u.getReferNumber().getBytes(), req.getSenderKID());
		assertEquals("1.2.840.113533.7.66.13", req.getProtectionAlg().getObjectId().getId());
		assertEquals(8, req.getProtection().length);

		CMPConnection conn = conn();
		conn.connect();
		CMPMessage rep = new CMPMessage(conn.sendAndReceive(request));
		conn.close();
		assertTrue(rep.getSender(), rep.getSender().contains("Stand-in NPKI CA"));
		assertEquals(" ", rep.getRecipient());
		assertTrue(Math.abs(rep.getMessageTime().getTime() - System.currentTimeMillis()) < 60000);
		assertEquals(16, rep.getSenderNonce().length);
		assertEquals(256, rep.getProtection().length);
	}
}
