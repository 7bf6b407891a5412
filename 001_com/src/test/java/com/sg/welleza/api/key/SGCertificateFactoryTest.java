/*
 * Checks SGCertificateFactory and the certificates it returns on the NPKI and GPKI sets that
 * IssuedSets issues. Input is given as DER bytes, PEM text, a stream and a file, with and without
 * a type. The NPKI fields, signature, policy and owner checks and the extensions are checked. A
 * BouncyCastle certificate shows where the OCSP address is read from, and SimpleCertificate is
 * tested directly, through its main in another JVM and across four threads. Class setup
 * initialises SGAPI, issues the sets once and keeps the signing certificate and the random value
 * from its decrypted private key.
 */
package com.sg.welleza.api.key;

import static org.junit.Assert.*;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.asn1.x509.SimpleCertificate;
import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.key.impl.GPKICertificate;
import com.sg.welleza.api.key.impl.NPKICertificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.BeforeClass;
import org.junit.Test;

public class SGCertificateFactoryTest {
	static byte[] signCert;
	/**
	 * The random value held in the decrypted signing key, which validateUser checks the
	 * identification number against.
	 */
	static byte[] random;

	@BeforeClass
	public static void issue() throws Exception {
		SGAPI.init();
		IssuedSets.issue();
		signCert = IssuedSets.read(IssuedSets.npki, "signCert.der");
		random = SGKeyFactory.getInstance().generatePrivate(IssuedSets.read(IssuedSets.npki, "signPri.key"), IssuedSets.PASSWORD).getRandom();
	}

	@Test
	public void readsDerPemStreamAndFile() throws Exception {
		SGCertificate der = SGCertificateFactory.getInstance().generateCertificate(signCert);
		// With no type given, the factory picks NPKICertificate for this certificate and
		// GPKICertificate for the GPKI one below.
		assertTrue(der instanceof NPKICertificate);
		assertArrayEquals(signCert, der.getEncoded());
		SGCertificateFactory npki = SGCertificateFactory.getInstance("NPKI");
		String pem = der.toString();
		// toString gives PEM text, which the String overload reads back to the same DER.
		assertTrue(pem, pem.startsWith("-----BEGIN CERTIFICATE-----\n"));
		assertArrayEquals(signCert, npki.generateCertificate(pem).getEncoded());
		assertArrayEquals(signCert, npki.generateCertificate(new ByteArrayInputStream(signCert)).getEncoded());
		assertArrayEquals(signCert, npki.generateCertificate(new File(IssuedSets.npki, "signCert.der")).getEncoded());

		SGCertificate gpki = SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.gpki, "signCert.der"));
		assertTrue(gpki instanceof GPKICertificate);
		assertEquals("GPKI", gpki.getType());
	}

	@Test
	public void npkiFieldsPolicyAndUser() throws Exception {
		NPKICertificate cert = (NPKICertificate) SGCertificateFactory.getInstance("NPKI").generateCertificate(signCert);
		assertTrue(cert.getSubjectDN(), cert.getSubjectDN().startsWith("CN=홍길동()0001234567890123456"));
		assertTrue(cert.getIssuerDN().contains("CN=Stand-in NPKI CA"));
		assertEquals(3, cert.getVersion());
		assertEquals("SHA256withRSA", cert.getSigAlgName());
		assertTrue(cert.getKeyUsage()[0]);
		assertTrue(cert.checkValidity());
		assertTrue(cert.getEndDate().compareTo(cert.getStartDate()) > 0);

		// ca1.der is the issuer; its key verifies the signature, and the certificate's own key
		// must fail with sg.certificate.verifyFail.
		NPKICertificate ca = (NPKICertificate) SGCertificateFactory.getInstance("NPKI").generateCertificate(IssuedSets.read(IssuedSets.caDir, "ca1.der"));
		assertTrue(cert.verify(ca.getPublicKey()));
		try {
			cert.verify(cert.getPublicKey());
			fail("verified with its own key");
		} catch (SGCertificateException e) {
			assertEquals("sg.certificate.verifyFail", e.getMessageId());
		}

		assertEquals("1.2.410.200004.5.2.1.2", cert.getPolicyOid());
		assertTrue(cert.validatePolicy("1.2.410.200004.5.2.1.2"));
		assertFalse(cert.validatePolicy("1.2.410.200004.5.2.1.1"));
		// The array overload passes when any listed OID matches; "1.2.3" does not, but the second
		// entry does.
		assertTrue(cert.validatePolicy(new String[] { "1.2.3", "1.2.410.200004.5.2.1.2" }));

		// The random value is accepted both as Base64 text and as raw bytes with a name.
		cert.validateUser(IssuedSets.IDN, java.util.Base64.getEncoder().encodeToString(random));
		cert.validateUser(IssuedSets.IDN, random, "홍길동");
		try {
			// The number differs from IDN only in its last digit; Error_0036 marks the number
			// check and Error_0034 the name check.
			cert.validateUser("8001011234568", random, null);
			fail("wrong identification number accepted");
		} catch (SGCertificateException e) {
			assertTrue(e.getMessage().startsWith("Error_0036"));
		}
		try {
			cert.validateUser(IssuedSets.IDN, random, "임꺽정");
			fail("wrong name accepted");
		} catch (SGCertificateException e) {
			assertTrue(e.getMessage().startsWith("Error_0034"));
		}
	}

	@Test
	public void npkiExtensions() throws Exception {
		SGCertificateExtension ext = SGCertificateFactory.getInstance("NPKI").generateCertificate(signCert).getExtension();
		Hashtable alt = ext.getSubjectAltName();
		assertEquals("홍길동", alt.get("name"));
		// The hashAlgo OID is SHA-256, whose 32-byte output matches the VID length.
		assertEquals("2.16.840.1.101.3.4.2.1", alt.get("hashAlgo"));
		assertEquals(32, ((byte[]) alt.get("VID")).length);
		int port = IssuedSets.ldap.getListenPort();
		// The CRL URL carries the port of the in-memory LDAP server, which changes on every run.
		assertEquals("ldap://localhost:" + port + "/cn=dp1p1,ou=dp,cn=Stand-in NPKI CA,ou=AccreditedCA,o=Stand-in,c=KR?certificateRevocationList;binary",
				ext.getCrlDP());
		// the stand-in CA's certificates name no OCSP responder, only the caIssuers URL
		assertNull(ext.getAuthorityInfoAccess());
		assertArrayEquals(new String[] { "1.2.410.200004.5.2.1.2" }, ext.getPolicyIdentifier());
		assertArrayEquals(new String[] { "http://localhost/cps.html" }, ext.getCPS());
		assertEquals("이 인증서는 시험용 대체 인증서입니다", ext.getNotice()[0]);

		SGCertificate issuer = ext.getIssuerCert();
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca1.der"), issuer.getEncoded());
		// The authority key identifier equals ca1's subject key identifier, which ties the
		// certificate to its issuer.
		assertArrayEquals(issuer.getExtension().getSubjectKeyIdentifier(), ext.getAuthorityKeyIdentifier());
		assertEquals(20, ext.getSubjectKeyIdentifier().length);
		assertNotNull(ext.getExtensionValue("2.5.29.15"));
		try {
			// An extension missing from the certificate raises IllegalArgumentException rather
			// than returning null.
			ext.getExtKeyUsage();
			fail("no extended key usage in the certificate");
		} catch (IllegalArgumentException e) {
		}
	}

	/** The OCSP location is the OCSP access description, also where the caIssuers one comes first. */
	@Test
	public void ocspLocationAfterCaIssuers() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		X500Name dn = new X500Name("CN=aia,C=KR");
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), dn, kp.getPublic());
		// caIssuers comes first and OCSP second, so both factories must search past the first
		// entry.
		b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
				new AccessDescription(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, "ldap://localhost/cn=CA,c=KR?cACertificate;binary")),
				new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, "http://localhost:8888")) }));
		byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		assertEquals("http://localhost:8888", SGCertificateFactory.getInstance("NPKI").generateCertificate(der).getExtension().getAuthorityInfoAccess());
		assertEquals("http://localhost:8888", SGCertificateFactory.getInstance("GPKI").generateCertificate(der).getExtension().getAuthorityInfoAccess());
	}

	@Test
	public void simpleCertificateMainReadsCertFolder() throws Exception {
		SimpleCertificate simple = new SimpleCertificate(new File(IssuedSets.npki, "signCert.der").getPath());
		assertTrue(simple.getSubjectDN().contains("홍길동"));
		assertEquals(1, simple.getPolicyIdentifiers().length);

		File work = new File(IssuedSets.npki.getParentFile(), "simple");
		new File(work, "cert").mkdirs();
		java.nio.file.Files.copy(new File(IssuedSets.npki, "signCert.der").toPath(), new File(work, "cert/signCert.der").toPath());
		// main runs in its own JVM with work as its working folder, finds cert/signCert.der
		// relative to it, and must exit with 0.
		String lines = IssuedSets.runMain(SimpleCertificate.class, work);
		// The output must be exactly three lines of digits.
		assertTrue(lines, lines.matches("(\\d+\n){3}"));
	}

	@Test
	public void endDateStringsInThreads() throws Exception {
		final SimpleCertificate[] certs = { new SimpleCertificate(new File(IssuedSets.npki, "signCert.der").getPath()),
				new SimpleCertificate(new File(IssuedSets.caDir, "ca.der").getPath()) };
		// Each expected value is formatted with a formatter of its own, outside the threads.
		final String[] expected = { new SimpleDateFormat("yyyyMMddHHmmss").format(certs[0].getEndDate()),
				new SimpleDateFormat("yyyyMMddHHmmss").format(certs[1].getEndDate()) };
		// The two end dates must differ, so that a value leaking from one certificate into the
		// other shows up.
		assertFalse(expected[0].equals(expected[1]));
		final List wrong = Collections.synchronizedList(new ArrayList());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Threads 0 and 2 share certs[0], and threads 1 and 3 share certs[1], so each object
			// is read by two threads at once.
			final int n = t % 2;
			threads[t] = new Thread() {
				public void run() {
					try {
						// Each thread stops after 20000 calls or as soon as any thread has
						// recorded a wrong value.
						for (int i = 0; i < 20000 && wrong.isEmpty(); i++) {
							String s = certs[n].getEndDateString();
							if (!s.equals(expected[n]))
								wrong.add(s);
						}
					} catch (RuntimeException e) {
						// An exception thrown in a thread would not fail the test by itself, so it
						// is recorded in the list.
						wrong.add(e.toString());
					}
				}
			};
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++)
			threads[t].join();
		// Checked only after every thread has been joined.
		assertTrue(wrong.toString(), wrong.isEmpty());
	}
}
