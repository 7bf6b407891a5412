/*
 * Exercises CMPUtil and the CMP classes beneath it against a CMPServer that runs for the whole
 * class on a free port. Most tests enrol a fresh subscriber through the server, fill a UserInfo
 * with two new key pairs, and then issue, renew, revoke, hold or recover a set. Each result is
 * checked in two places: the files CMPUtil writes under a temporary base folder, and the
 * properties record the server keeps per reference number under the CA folder. The other tests
 * build requests or replies directly with RequestBuilder, RR and Bouncy Castle types to check
 * message fields, MAC parameters, framing and status parsing. setUp must run first, because the
 * server reads the CA folder that IssuedSets.issue prepares.
 */
package com.ellazo.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.CMPMessage;
import com.sg.welleza.api.cmp.CertRepMessageParser;
import com.sg.welleza.api.cmp.PKIMessageParser;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.cmp.cmd.Initialization;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.crmf.impl.RR;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGKeyPairGenerator;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;
import com.sg.welleza.api.key.impl.RAWPrivateKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.PBMParameter;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ca.CMPServer;

/** CMP through CMPUtil against the stand-in CA's CMP service. */
public class CMPUtilTest {
	/**
	 * The server enrols every subscriber under this one DN, and setDir uses the same string to
	 * find a saved set, so the two must stay equal. Because all subscribers share it, each test
	 * that saves a set uses its own temporary base folder.
	 */
	static final String DN = "CN=홍길동()0001234567890123456, OU=TestBank, OU=personal4IB, O=yessign, C=KR";
	/**
	 * Shared by every test through conn(). Port 0 lets the system choose a free port, which
	 * getPort reads back.
	 */
	static CMPServer server;

	@BeforeClass
	public static void setUp() throws Exception {
		// The CA folder and issued sets must exist before the server is built on IssuedSets.caDir.
		IssuedSets.issue();
		SGAPI.init();
		server = new CMPServer(IssuedSets.caDir, 0);
		// The server runs on its own thread so its accept loop does not block the tests. tearDown
		// closes it.
		new Thread(server).start();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		server.close();
	}

	/** A subscriber newly enrolled: its reference number and authorization code, two fresh key pairs. */
	static UserInfo enrolled() throws Exception {
		// Index 0 of the result is the reference number and index 1 is the authorization code.
		// cmpMessage shows the reference becomes the request's sender key id, and wrongCodeRefused
		// shows that a different code is refused.
		String[] refAndCode = CMPServer.enroll(IssuedSets.caDir, DN, "홍길동", IssuedSets.IDN);
		UserInfo u = new UserInfo();
		u.setReferNumber(refAndCode[0]);
		u.setAuthCode(refAndCode[1]);
		u.setIdn(IssuedSets.IDN);
		u.setPassword(IssuedSets.PASSWORD);
		u.setSignKeyPair(SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_NPKI).generateKeyPair());
		// Only the KM pair goes through initialize(1, 2048, null). The issuing test checks that
		// its public key is the one in the KM certificate.
		u.setKmKeyPair(SGKeyPairGenerator.getInstance(SGKeyPairGenerator.TYPE_NPKI).initialize(1, 2048, null).generateKeyPair());
		return u;
	}

	static CMPConnection conn() {
		// Returns a new, unconnected connection on each call. Tests that use it directly call
		// connect and close themselves; tests that drive CMPUtil hand it over unconnected.
		return new CMPConnection("localhost", server.getPort());
	}

	/** The set CMPUtil saved under baseDir. */
	static File setDir(File base) {
		// Joins the base folder with the fixed relative path and the full DN, matching where
		// CMPUtil saves a set.
		return new File(base, "yessign/USER/" + DN);
	}

	static Properties record(UserInfo u) throws Exception {
		Properties p = new Properties();
		// The server keeps one properties file per reference number under caDir/cmp; the tests
		// read its "confirmed" and "sign" entries.
		FileInputStream in = new FileInputStream(new File(IssuedSets.caDir, "cmp/" + u.getReferNumber() + ".properties"));
		p.load(in);
		in.close();
		return p;
	}

	/**
	 * Issuing: the set is saved, its sign key opens with the password and its random passes the
	 * VID check, the CRL check accepts the certificate, the CA got the confirmation; getIssuerCert
	 * gives the CA certificate.
	 */
	@Test
	public void issuing() throws Exception {
		UserInfo u = enrolled();
		File dir = issued(u);
		// The sign key opens only with the password. validateUser is given the IDN, the random
		// stored in the key, and the name, so a wrong random or IDN fails the VID check.
		SGCertificate cert = SGCertificateFactory.getInstance().generateCertificate(new File(dir, "signCert.der"));
		NPKIPrivateKey key = (NPKIPrivateKey) SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(dir, "signPri.key"), IssuedSets.PASSWORD);
		cert.validateUser(IssuedSets.IDN, key.getRandom(), "홍길동");
		SGCertificate km = SGCertificateFactory.getInstance().generateCertificate(new File(dir, "kmCert.der"));
		// The KM certificate must carry exactly the public key generated in enrolled().
		assertArrayEquals(u.getKmKeyPair().getPublic().getEncoded(), km.getX509Certificate().getPublicKey().getEncoded());
		assertNotNull(SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(dir, "kmPri.key"), IssuedSets.PASSWORD));
		assertTrue(new File(dir, "CaPubs").length() > 0);

		// The CRL check keeps its cache inside this set's own folder, so it does not share a cache
		// with other issued sets.
		IssuedSets.validate(IssuedSets.anchored(new File(dir, "cache").getPath()), new File(dir, "signCert.der"));
		// The server sets "confirmed" only once the confirmation message has reached it.
		assertNotNull(record(u).getProperty("confirmed"));

		CMPConnection conn = conn();
		conn.connect();
		// Here getIssuerCert is given a connection that is already open, and an empty base because
		// nothing is saved. The result must equal the CA file byte for byte.
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca1.der"), new CMPUtil(conn, "").getIssuerCert(u).getEncoded());
		conn.close();
	}

	/** A refused request (a wrong authorization code) ends in CMPException. */
	@Test
	public void wrongCodeRefused() throws Exception {
		UserInfo u = enrolled();
		// Replacing the code after enrolment makes the server refuse the request. The server's own
		// text is expected to appear in the CMPException.
		u.setAuthCode("WRONGCODE");
		try {
			issued(u);
			fail("issued");
		} catch (CMPException e) {
			assertTrue(e.toString(), e.toString().contains("wrong authorization code"));
		}
	}

	/** The KM certificate comes encrypted for the KM key: with another private key it cannot be read. */
	@Test
	public void encryptedKmCert() throws Exception {
		UserInfo u = enrolled();
		// RequestBuilder takes the CA certificate from the "issuerCert" entry; vidRecipient shows
		// that the encrypted VID is addressed using this certificate.
		HashMap param = new HashMap();
		param.put("issuerCert", SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.caDir, "ca1.der")));
		CMPConnection conn = conn();
		conn.connect();
		PKIMessageParser reply = new PKIMessageParser(u);
		// PKIMessageParser reads the whole reply. Its body's body is the CertRepMessage that is
		// parsed by hand below.
		reply.parse(conn.sendAndReceive(RequestBuilder.getInstance(RequestBuilder.IR, u).getRequest(param).getDEREncoded()));
		conn.close();
		try {
			// The second key argument is the key that decrypts the KM certificate. Passing the
			// sign key there must fail with SGCryptoException, which shows the certificate really
			// is encrypted for the KM key.
			new CertRepMessageParser(u.getSignKeyPair().getPrivate(), u.getSignKeyPair().getPrivate()).parse(reply.getBody().getBody());
			fail("read with another key");
		} catch (SGCryptoException e) {
		}
		CertRepMessageParser rep = new CertRepMessageParser(u.getSignKeyPair().getPrivate(), u.getKmKeyPair().getPrivate());
		rep.parse(reply.getBody().getBody());
		// Index 1 of the certificate list holds the KM certificate, now readable with the right
		// key.
		assertArrayEquals(u.getKmKeyPair().getPublic().getEncoded(), SGCertificateFactory.getInstance()
				.generateCertificate((byte[]) rep.getCertificates().get(1)).getX509Certificate().getPublicKey().getEncoded());
	}

	/** Issues a set through CMPUtil into a new folder; returns the set's folder. */
	static File issued(UserInfo u) throws Exception {
		// Each call makes a new temporary folder, so repeated issues under the shared DN never
		// overwrite one another. The base is passed with a trailing slash.
		File base = Files.createTempDirectory("npki").toFile();
		new CMPUtil(conn(), base.getPath() + "/").doInitialize(u);
		return setDir(base);
	}

	/** The holder of a set: its certificates and sign key, and fresh key pairs for a renewal. */
	static UserInfo holder(File set, File signKey) throws Exception {
		// Starts from a fresh enrolment so the holder gets new key pairs for a renewal. It then
		// takes the certificates from set and the sign key from signKey, which revokeAndHold
		// deliberately points at a different set's key.
		UserInfo u = enrolled();
		u.setSignCert(SGCertificateFactory.getInstance().generateCertificate(new File(set, "signCert.der")));
		u.setKmCert(SGCertificateFactory.getInstance().generateCertificate(new File(set, "kmCert.der")));
		u.setSignPriKey(SGKeyFactory.getInstance().generatePrivate(Files.readAllBytes(signKey.toPath()), IssuedSets.PASSWORD));
		return u;
	}

	static void assertCrlFails(File set, String text) throws Exception {
		// The nanoTime suffix gives each check its own cache folder, so a second check on the same
		// set does not reuse the first one's cache.
		IssuedSets.assertFails(IssuedSets.anchored(new File(set, "cache" + System.nanoTime()).getPath()), new File(set, "signCert.der"), text);
	}

	/** Renewal: doUpdate saves new certificates that validate, and the CA gets the confirmation. */
	@Test
	public void renew() throws Exception {
		UserInfo first = enrolled();
		File set = issued(first);
		UserInfo u = holder(set, new File(set, "signPri.key"));
		// The renewed set is saved under a separate base folder from the original.
		File base = Files.createTempDirectory("npki").toFile();
		new CMPUtil(conn(), base.getPath() + "/").doUpdate(u);

		File renewed = setDir(base);
		SGCertificate cert = SGCertificateFactory.getInstance().generateCertificate(new File(renewed, "signCert.der"));
		// The renewed sign certificate must have a new serial number.
		assertFalse(cert.getSerialNumber().equals(u.getSignCert().getSerialNumber()));
		NPKIPrivateKey key = (NPKIPrivateKey) SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(renewed, "signPri.key"), IssuedSets.PASSWORD);
		// This call passes null for the name, where the issuing test passes one.
		cert.validateUser(IssuedSets.IDN, key.getRandom(), null);
		IssuedSets.validate(IssuedSets.anchored(new File(base, "cache").getPath()), new File(renewed, "signCert.der"));
		// The renewal is recorded under the first enrolment's reference number, and its "sign"
		// entry must hold the new serial.
		Properties record = record(first);
		assertEquals(cert.getSerialNumber(), record.getProperty("sign"));
		assertNotNull(record.getProperty("confirmed"));
	}

	/**
	 * Revocation and hold end quietly and the CRL check then fails; a revocation signed with a key
	 * that is not the certificate's is refused.
	 */
	@Test
	public void revokeAndHold() throws Exception {
		File set = issued(enrolled());
		File other = issued(enrolled());
		try {
			// The request names set's certificate but is signed with other's key, so the server
			// must refuse it with a signature error.
			new CMPUtil(conn(), "").doRevocation(holder(set, new File(other, "signPri.key")));
			fail("revoked");
		} catch (CMPException e) {
			assertTrue(e.toString(), e.toString().contains("signature does not verify"));
		}
		new CMPUtil(conn(), "").doRevocation(holder(set, new File(set, "signPri.key")));
		// After the revocation, the CRL check on set must fail and name the KEY_COMPROMISE reason.
		assertCrlFails(set, "KEY_COMPROMISE");

		// other is still valid at this point because the earlier revocation was refused, so the
		// hold applies to a live certificate.
		new CMPUtil(conn(), "").doCertificateHold(holder(other, new File(other, "signPri.key")));
		assertCrlFails(other, "CERTIFICATE_HOLD");
	}

	/** Recovery gives back the KM key the CA kept; a subscriber with no kept key is refused. */
	@Test
	public void recover() throws Exception {
		UserInfo u = enrolled();
		CMPConnection conn = conn();
		conn.connect();
		// Initialization is driven directly with key backup on, so the CA keeps the KM private key
		// for this reference number.
		Initialization ic = new Initialization(u);
		ic.setIssuerCert(new CMPUtil(conn, "").getIssuerCert(u));
		ic.setKeyBackup(true);
		ic.setConnection(conn);
		ic.execute();
		conn.close();

		// The fresh enrolment supplies new keys, but the reference number and code are copied from
		// u, so recovery is asked for the subscriber whose key was kept.
		UserInfo again = enrolled();
		again.setReferNumber(u.getReferNumber());
		again.setAuthCode(u.getAuthCode());
		File base = Files.createTempDirectory("npki").toFile();
		new CMPUtil(conn(), base.getPath() + "/").doRecovery(again);
		File set = setDir(base);
		NPKIPrivateKey km = (NPKIPrivateKey) SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(set, "kmPri.key"), IssuedSets.PASSWORD);
		// The recovered KM private key must equal the generated one byte for byte.
		assertArrayEquals(((RAWPrivateKey) u.getKmKeyPair().getPrivate()).getPrivateKey().getEncoded(), km.getPrivateKey().getEncoded());
		assertArrayEquals(u.getKmKeyPair().getPublic().getEncoded(), SGCertificateFactory.getInstance()
				.generateCertificate(new File(set, "kmCert.der")).getX509Certificate().getPublicKey().getEncoded());

		try {
			// A fresh enrolment made without key backup has no kept key, so the server refuses.
			new CMPUtil(conn(), base.getPath() + "/").doRecovery(enrolled());
			fail("recovered");
		} catch (CMPException e) {
			assertTrue(e.toString(), e.toString().contains("no KM private key kept"));
		}
	}

	/** CMPMessage reads the fields of a request and of the reply. */
	@Test
	public void cmpMessage() throws Exception {
		UserInfo u = enrolled();
		// A GENM request is built from the enrolment alone and is protected with a MAC.
		byte[] request = RequestBuilder.getInstance(RequestBuilder.GENM, u).getRequest().getDEREncoded();
		CMPMessage req = new CMPMessage(request);
		assertEquals(2, req.getVersion());
		assertArrayEquals(u.getReferNumber().getBytes(), req.getSenderKID());
		assertEquals("1.2.840.113533.7.66.13", req.getProtectionAlg().getObjectId().getId());
		// The request's protection is 20 bytes, the output length of HMAC-SHA1, which
		// macParameters shows is the MAC in use.
		assertEquals(20, req.getProtection().length);

		CMPConnection conn = conn();
		conn.connect();
		CMPMessage rep = new CMPMessage(conn.sendAndReceive(request));
		conn.close();
		assertTrue(rep.getSender(), rep.getSender().contains("Stand-in NPKI CA"));
		// The server answers with a recipient of a single space.
		assertEquals(" ", rep.getRecipient());
		// The reply's message time must be within 60000 ms, one minute, of the local clock.
		assertTrue(Math.abs(rep.getMessageTime().getTime() - System.currentTimeMillis()) < 60000);
		assertEquals(16, rep.getSenderNonce().length);
		// The reply's protection is 256 bytes, unlike the request's 20-byte MAC.
		assertEquals(256, rep.getProtection().length);
	}

	/** The PBMParameter of a MAC-protected request. */
	static PBMParameter pbm(UserInfo u) throws Exception {
		// Builds a GENM request, encodes it, reparses it, and reads the protection algorithm's
		// parameters as a PBMParameter.
		return PBMParameter.getInstance(PKIMessage.getInstance(RequestBuilder.getInstance(RequestBuilder.GENM, u).getRequest()
				.getDEREncoded()).getHeader().getProtectionAlg().getParameters());
	}

	/** The password-based MAC: a fresh salt for each message, many iterations, SHA-1 and HMAC-SHA1. */
	@Test
	public void macParameters() throws Exception {
		UserInfo u = new UserInfo();
		// A reference number and an authorization code are all a GENM request needs.
		u.setReferNumber("12345678");
		u.setAuthCode("ABCDEFGHJKLMNPQR");
		PBMParameter p = pbm(u);
		// Two requests from the same subscriber must use different salts.
		assertFalse(Arrays.equals(p.getSalt().getOctets(), pbm(u).getSalt().getOctets()));
		assertTrue(p.getIterationCount().intValueExact() >= 1000);
		assertEquals(OIWObjectIdentifiers.idSHA1, p.getOwf().getAlgorithm());
		assertEquals(PKCSObjectIdentifiers.id_hmacWithSHA1, p.getMac().getAlgorithm());
	}

	/** A reply whose 5-byte frame header comes in two pieces is read whole. */
	@Test
	public void headerInPieces() throws Exception {
		final ServerSocket peer = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = peer.accept();
					// Reads the one-byte request into a 16-byte buffer before answering.
					s.getInputStream().read(new byte[16]);
					OutputStream out = s.getOutputStream();
					// Sends only the first two header bytes, then pauses 300 ms, so they usually
					// arrive as a separate read from the rest.
					out.write(new byte[] { 0, 0 });
					out.flush();
					Thread.sleep(300);
					// These are the last three header bytes (the full header is 0,0,0,3,0)
					// followed by the payload 7,8. sendAndReceive must wait for the whole header
					// and return only the payload.
					out.write(new byte[] { 0, 3, 0, 7, 8 });
					out.flush();
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		CMPConnection conn = new CMPConnection("localhost", peer.getLocalPort());
		conn.connect();
		assertArrayEquals(new byte[] { 7, 8 }, conn.sendAndReceive(new byte[] { 1 }));
		conn.close();
		peer.close();
	}

	/** getRequest() without a parameter map builds ir, krr, kur and rr. */
	@Test
	public void requestsWithoutParameters() throws Exception {
		UserInfo u = holder(IssuedSets.npki, new File(IssuedSets.npki, "signPri.key"));
		// Setting the IDN to null shows that these four requests can be built without it.
		u.setIdn(null);
		int[] types = { RequestBuilder.IR, RequestBuilder.KRR, RequestBuilder.KUR, RequestBuilder.RR };
		for (int i = 0; i < types.length; i++) {
			// The tag number of each request body must equal the type constant that was asked for.
			assertEquals(types[i], RequestBuilder.getInstance(types[i], u).getRequest().getBody().getTagNo());
		}
	}

	/** A revocation request names a serial number longer than an int. */
	@Test
	public void longSerialRevocation() throws Exception {
		// This 22-digit serial is larger than a long can hold.
		BigInteger serial = new BigInteger("1234567890123456789012");
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=long serial,C=KR");
		// A self-signed RSA certificate with that serial, valid for 86400000 ms (one day).
		X509Certificate x509 = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, serial,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		UserInfo u = new UserInfo();
		u.setSignCert(SGCertificateFactory.getInstance().generateCertificate(x509.getEncoded()));
		// Takes the first element of the RevReqContent, a RevDetails, whose first field is the
		// CertTemplate.
		ASN1Sequence details = ASN1Sequence.getInstance(ASN1Sequence.getInstance(new RR(u).generateRevReqContent(64).getDEREncoded()).getObjectAt(0));
		// The serial must come back unchanged, with no truncation to a smaller integer.
		assertEquals(serial, CertTemplate.getInstance(details.getObjectAt(0)).getSerialNumber().getValue());
	}

	/** The recipient of the encrypted VID is the issuer certificate's issuer and serial number. */
	@Test
	public void vidRecipient() throws Exception {
		UserInfo u = enrolled();
		SGCertificate ca = SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.caDir, "ca1.der"));
		HashMap param = new HashMap();
		param.put("issuerCert", ca);
		// Takes the first CertReqMsg of the ir body.
		ASN1Sequence msg = ASN1Sequence.getInstance(ASN1Sequence.getInstance(PKIMessage.getInstance(RequestBuilder.getInstance(
				RequestBuilder.IR, u).getRequest(param).getDEREncoded()).getBody().getContent()).getObjectAt(0));
		// Element 2 of the CertReqMsg is regInfo; the value of its first entry is the encrypted
		// VID structure.
		ASN1Sequence vid = ASN1Sequence.getInstance(AttributeTypeAndValue.getInstance(ASN1Sequence.getInstance(msg.getObjectAt(2))
				.getObjectAt(0)).getValue());
		// The second-to-last element of the VID structure is the recipient's
		// IssuerAndSerialNumber.
		IssuerAndSerialNumber rid = IssuerAndSerialNumber.getInstance(vid.getObjectAt(vid.size() - 2));
		// The recipient is identified by the given CA certificate's issuer name and serial number.
		assertEquals(ca.getX509Certificate().getIssuerX500Principal(), new X500Principal(rid.getName().getEncoded()));
		assertEquals(ca.getX509Certificate().getSerialNumber(), rid.getSerialNumber().getValue());
	}

	/** A certificate reply with the one response, read by CertRepMessageParser. */
	static CertRepMessageParser parsed(PKIStatusInfo status, byte[] cert) throws Exception {
		// Both keys are null because the reply built here carries a plain certificate, with
		// nothing to decrypt.
		CertRepMessageParser p = new CertRepMessageParser(null, null);
		// Builds a CertRepMessage with no caPubs and one CertResponse with request id 0, the given
		// status and an unencrypted certificate.
		p.parse(com.ellazo.security.asn1.ASN1Object.fromByteArray(new CertRepMessage(null, new CertResponse[] { new CertResponse(
				new ASN1Integer(0), status, new CertifiedKeyPair(new CertOrEncCert(CMPCertificate.getInstance(cert))), null) })
				.getEncoded()));
		return p;
	}

	/** grantedWithMods is a success: the certificate is read. */
	@Test
	public void grantedWithMods() throws Exception {
		byte[] cert = IssuedSets.read(IssuedSets.npki, "signCert.der");
		// A grantedWithMods status counts as success, so the certificate at index 0 is returned as
		// it was sent.
		assertArrayEquals(cert, (byte[]) parsed(new PKIStatusInfo(PKIStatus.grantedWithMods), cert).getCertificates().get(0));
	}

	/** A rejection names its failure bit and keeps the server's text. */
	@Test
	public void rejectionFailureInfo() throws Exception {
		try {
			parsed(new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText("bad proof"), new PKIFailureInfo(PKIFailureInfo.badPOP)),
					IssuedSets.read(IssuedSets.npki, "signCert.der"));
			fail("accepted");
		} catch (IllegalStateException e) {
			// The message gives the status name, then the failure bit's name, then the server's
			// free text.
			assertTrue(e.getMessage(), e.getMessage().startsWith("rejection: badPOP, bad proof"));
		}
	}
}
