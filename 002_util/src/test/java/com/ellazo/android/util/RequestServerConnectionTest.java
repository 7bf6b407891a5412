/*
 * Moves the NPKI set from a sender to a receiver through a RequestServer on a free port over TLS,
 * with the JVM trust store pointed at the certificate the server generates. send asks for an
 * authorization code and uploads the signed PKCS#12 under it. The receiver then fetches the set
 * with the same code and MAC bytes, and confirms it with the digest the connection hands back.
 * Further tests check that a code works only once, that a wrong digest is refused, and that an
 * untrusted or mismatched server certificate fails the handshake.
 */
package com.ellazo.android.util;

import static org.junit.Assert.*;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;
import com.sg.welleza.api.pkcs12.SGPKCS12;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.RequestServer;

/** Moving a certificate through the stand-in request server. */
public class RequestServerConnectionTest {
	/**
	 * Six bytes passed both when the code is requested and when the set is fetched.
	 */
	static final byte[] MAC = { 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E };
	static RequestServer server;
	static String dir;

	@BeforeClass
	public static void start() throws Exception {
		SGAPI.init();
		IssuedSets.issue();
		dir = IssuedSets.npki.getPath();
		File trust = File.createTempFile("request-trust", ".p12");
		// The server writes the certificate it serves into this trust file.
		server = new RequestServer(0, trust);
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		new Thread() {
			public void run() {
				server.run();
			}
		}.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.close();
	}

	static RequestServerConnection connection() {
		return new RequestServerConnection("localhost", server.getPort());
	}

	/** The sending side: an authorization code, then the signed PKCS#12 of the set under it. */
	static String send() throws Exception {
		RequestServerConnection sender = connection();
		String authCode = sender.getAuthCode(IssuedSets.IDN, MAC, "SKT", "01012345678");
		// This server reports a count time of 300 once a code has been issued.
		assertEquals(300, sender.getCountTime());
		byte[] p12 = CommonUtil.getP12Bytes(dir, IssuedSets.PASSWORD);
		// On success sendCertificate returns the authorization code's bytes. The request carries
		// the code signed with the set's sign key, the sign certificate, the random stored in the
		// sign key, and the PKCS#12.
		assertArrayEquals(authCode.getBytes(), sender.sendCertificate(authCode,
				CMPUtil.signData(authCode, dir + "/signCert.der", dir + "/signPri.key", IssuedSets.PASSWORD, p12),
				IssuedSets.read(IssuedSets.npki, "signCert.der"), CMPUtil.getRbytes(dir + "/signPri.key", IssuedSets.PASSWORD), p12));
		return authCode;
	}

	@Test
	public void movesTheSet() throws Exception {
		String authCode = send();
		RequestServerConnection receiver = connection();
		byte[] p12 = receiver.getCertificate(authCode, MAC);
		// getDiestBytes gives the digest for the set fetched just before, so it must be called on
		// the same receiver, after getCertificate.
		receiver.sendConfirmMessage(authCode, receiver.getDiestBytes());

		SGPKCS12 store = new SGPKCS12();
		store.load(p12, IssuedSets.PASSWORD);
		assertArrayEquals(IssuedSets.read(IssuedSets.npki, "signCert.der"), store.getCertificateBytes(SGPKCS12.SIGN_CERT));
		assertArrayEquals(IssuedSets.read(IssuedSets.npki, "kmCert.der"), store.getCertificateBytes(SGPKCS12.KM_CERT));
		String[] keys = { "signPri.key", "kmPri.key" };
		for (int i = 0; i < 2; i++) {
			// Index 0 is the sign key and index 1 the KM key, the same indices that
			// store.getPrivateKey uses.
			SGPrivateKey original = SGKeyFactory.getInstance().generatePrivate(i, IssuedSets.read(IssuedSets.npki, keys[i]), IssuedSets.PASSWORD);
			SGPrivateKey moved = store.getPrivateKey(i, IssuedSets.PASSWORD);
			assertArrayEquals(((NPKIPrivateKey) original).getPrivateKey().getEncoded(), ((NPKIPrivateKey) moved).getPrivateKey().getEncoded());
			// The random stored with each key must survive the move as well.
			assertArrayEquals(original.getRandom(), moved.getRandom());
		}

		try {
			// After the confirmation the server no longer knows the code, so a second fetch fails
			// with E01.
			connection().getCertificate(authCode, MAC);
			fail("moved twice");
		} catch (IllegalStateException e) {
			assertEquals("E01 ERROR: unknown authorization code", e.getMessage());
		}
	}

	/** A refused confirmation (type 21, a wrong digest) ends in IllegalStateException. */
	@Test
	public void refusalsEndInIllegalState() throws Exception {
		String authCode = send();
		RequestServerConnection receiver = connection();
		receiver.getCertificate(authCode, MAC);
		try {
			// Thirty-two zero bytes are sent as a digest that cannot match.
			receiver.sendConfirmMessage(authCode, new byte[32]);
			fail("wrong digest");
		} catch (IllegalStateException e) {
			assertEquals("E04 ERROR: wrong digest of the certificate", e.getMessage());
		}
	}

	/** The server's certificate is checked: one the trust store does not hold, or one for another host, is refused. */
	@Test
	public void untrustedServerIsRefused() throws Exception {
		// This second server writes its certificate to a file the JVM trust store does not use, so
		// the handshake is refused.
		final RequestServer other = new RequestServer(0, File.createTempFile("other-trust", ".p12"));
		new Thread() {
			public void run() {
				other.run();
			}
		}.start();
		try {
			new RequestServerConnection("localhost", other.getPort()).getAuthCode(IssuedSets.IDN, MAC, "SKT", "01012345678");
			fail("untrusted certificate");
		} catch (IOException e) {
			assertEquals("bad_certificate(42)", e.getMessage());
		} finally {
			other.close();
		}
		RequestServerConnection byAddress = new RequestServerConnection("127.0.0.2", server.getPort());
		byAddress.sessionClose();
		try {
			byAddress.getAuthCode(IssuedSets.IDN, MAC, "SKT", "01012345678");
			fail("certificate for another host");
		} catch (IOException e) {
			assertEquals("bad_certificate(42)", e.getMessage());
		}
	}
}
