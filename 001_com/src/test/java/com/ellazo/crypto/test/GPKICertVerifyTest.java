/*
 * Issues a GPKI set, writes a gpkiapi.conf that names gpkica.der as a CA certificate and two CRL
 * files, and verifies the sign certificate with CRL checking. The same verifier must then reject
 * the certificate once it is revoked.
 */
package com.ellazo.crypto.test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gpki.gpkiapi.exception.GpkiApiException;
import com.sg.welleza.api.key.IssuedSets;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The GPKI path check with the CA's CRL files named in gpkiapi.conf. */
public class GPKICertVerifyTest {

	/** As GPKICertVerify.main runs: a good certificate passes; once revoked it fails. */
	@Test
	public void crlCheck() throws Exception {
		File set = IssuedSets.issueSet(true);
		File ca = IssuedSets.caDir;
		File conf = new File(set, "gpkiapi.conf");
		// The CRL files are listed comma-separated on one line, ca.crl first, then gpkica.crl.
		Files.write(conf.toPath(), ("ca.certs = " + new File(ca, "gpkica.der") + "\ncrl.files = " + new File(ca, "ca.crl") + ", "
				+ new File(ca, "gpkica.crl") + "\n").getBytes("UTF-8"));
		GPKICertVerify cv = new GPKICertVerify(GPKICertVerify.CHECK_CRL);
		cv.setConfigPath(conf.getPath());
		cv.setRootCert(new File(ca, "ca.der").getPath());
		String cert = new File(set, "signCert.der").getPath();
		cv.verify(cert);

		// No new verifier is made, so the second verify must take in the changed revocation state.
		IssuedSets.revoke(new File(cert));
		try {
			cv.verify(cert);
			fail("verified");
		} catch (GpkiApiException e) {
			// The reason is expected in the cause's message, not in the GpkiApiException's own
			// message.
			assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("revoked"));
		}
	}
}
