/*
 * Runs CommonUtil's helpers for DN fields, dates, key usage, policy, subject alternative name,
 * PKCS#12 loading and folder deletion on the NPKI sign certificate. Each result is compared with
 * the same value read through the certificate classes or with a fixed expected string.
 */
package com.ellazo.android.util;

import static org.junit.Assert.*;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.asn1.x509.SimpleCertificate;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;

/** CommonUtil's helpers on the values of a certificate the stand-in CA issued. */
public class CommonUtilTest {
	@Test
	public void helpersOnACertificate() throws Exception {
		SGAPI.init();
		IssuedSets.issue();
		File signCert = new File(IssuedSets.npki, "signCert.der");
		SGCertificate cert = SGCertificateFactory.getInstance().generateCertificate(signCert);
		String dn = cert.getSubjectDN();
		assertEquals("홍길동()0001234567890123456", CommonUtil.getName(dn));
		assertEquals("yessign", CommonUtil.getOrgName(dn));
		assertEquals("금융결제원", CommonUtil.getCertOrg(dn));

		// The expected end date is the certificate's notAfter, formatted as yyyy-MM-dd HH:mm:ss in
		// the default time zone.
		String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cert.getX509Certificate().getNotAfter());
		String endString = new SimpleCertificate(signCert.getPath()).getEndDateString();
		// getDate must turn SimpleCertificate's end-date string into that same formatted text.
		assertEquals(end, CommonUtil.getDate(endString));
		// getLastDate uses the year, month and day fields of the same date: characters 0 to 4, 5
		// to 7 and 8 to 10.
		assertEquals(end.substring(0, 4) + "년" + end.substring(5, 7) + "월" + end.substring(8, 10) + "일 까지 유효함", CommonUtil.getLastDate(endString));
		assertEquals(end.substring(0, 10), CommonUtil.getDateString(cert.getEndDate()));

		// Key usage names are joined by a comma with no space.
		assertEquals("DigitalSignature,NonRepudiation", CommonUtil.getKeyUsage(cert.getKeyUsage()));
		String oid = cert.getExtension().getPolicyOid();
		assertTrue(CommonUtil.isKICACert(oid));
		assertEquals("[1]Certificate Policy:\r\n     Policy Identifier=1.2.410.200004.5.2.1.2", CommonUtil.getPolicyString(oid));
		String san = CommonUtil.getSubjectAltNameString(cert.getExtension().getSubjectAltName());
		assertTrue(san, san.contains("name=홍길동\n"));
		// The VID in the subject alternative name is printed as 64 lowercase hex characters
		// followed by a newline.
		assertTrue(san, san.matches("(?s).*VID=[0-9a-f]{64}\n.*"));

		// A wrong password gives null rather than an exception.
		assertNull(CommonUtil.getP12Bytes(IssuedSets.npki.getPath(), "wrong"));

		File copy = Files.createTempDirectory("NPKI").toFile();
		new File(copy, "yessign/USER").mkdirs();
		Files.copy(signCert.toPath(), new File(copy, "yessign/USER/signCert.der").toPath());
		// deleteFolder must remove a nested folder that still holds a file, and return true.
		assertTrue(CommonUtil.deleteFolder(copy));
		assertFalse(copy.exists());
	}
}
