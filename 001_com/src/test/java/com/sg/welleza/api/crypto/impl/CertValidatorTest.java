package com.sg.welleza.api.crypto.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.sg.welleza.api.key.IssuedSets.assertFails;
import static com.sg.welleza.api.key.IssuedSets.validate;

import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.crypto.CRLValidateParameter;
import com.sg.welleza.api.crypto.SGCertPath;
import com.sg.welleza.api.crypto.SGCertValidator;
import com.sg.welleza.api.exception.CertValidatorException;
import com.sg.welleza.api.key.IssuedSets;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ca.StandInCA;

/** CRL validation over the CA's certificates and CRLs in LDAP. */
public class CertValidatorTest {
	static int port;

	@BeforeClass
	public static void setUp() throws Exception {
		IssuedSets.issue();
		SGAPI.init();
		port = IssuedSets.ldap.getListenPort();
	}

	/** As CertValidateTest runs: a good certificate passes and leaves the CRLs in the cache; once revoked it fails. */
	@Test
	public void crlValidation() throws Exception {
		File cert = new File(IssuedSets.issueSet(false), "signCert.der");
		File cache = new File(cert.getParentFile(), "cache");
		validate(IssuedSets.anchored(cache.getPath()), cert);
		assertTrue(new File(cache, "cn=dp1p1,ou=dp,cn=Stand-in_NPKI_CA,ou=AccreditedCA,o=Stand-in,c=KR.crl").isFile());
		assertTrue(new File(cache, "cn=dp1p1,ou=dp,cn=Stand-in_Root_CA,o=Stand-in,c=KR.crl").isFile());

		IssuedSets.revoke(cert);
		assertFails(IssuedSets.anchored(new File(cert.getParentFile(), "cache2").getPath()), cert, "revoked");
	}

	/** As CertValidateTest runs, with no trust anchor given or configured: the root of the certificate's own chain is used. */
	@Test
	public void noTrustAnchorGiven() throws Exception {
		validate(new CRLValidateParameter(new File(IssuedSets.npki.getParentFile(), "cache-noanchor").getPath()), new File(IssuedSets.npki, "signCert.der"));
	}

	/**
	 * A cached CRL is read again while its nextUpdate has not passed, so a revocation after it is
	 * not seen; without the cache (address, port and a trust anchor given) it is.
	 */
	@Test
	public void cachedCrlReused() throws Exception {
		File cert = new File(IssuedSets.issueSet(false), "signCert.der");
		String cache = new File(cert.getParentFile(), "cache").getPath();
		validate(IssuedSets.anchored(cache), cert);
		IssuedSets.revoke(cert);
		validate(IssuedSets.anchored(cache), cert);

		CRLValidateParameter param = new CRLValidateParameter(cache, "localhost", port);
		param.addTrustAnchor(SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.caDir, "ca.der")));
		assertFails(param, cert, "revoked");
	}

	/** A certificate of another CA under the same names does not chain up to the trust anchor. */
	@Test
	public void otherCaFails() throws Exception {
		File other = new File(IssuedSets.caDir.getParentFile(), "otherca");
		File set = new File(other, "set");
		// its directory is not reachable: nothing is published over this CA's entries
		StandInCA.main(new String[] { "init", other.getPath(), "localhost:1" });
		StandInCA.main(new String[] { "issue", other.getPath(), set.getPath(), IssuedSets.NPKI_DN, "홍길동", IssuedSets.IDN, "pass1234" });

		CRLValidateParameter param = new CRLValidateParameter(null, "localhost", port);
		param.addTrustAnchor(SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.caDir, "ca.der")));
		validate(param, new File(IssuedSets.npki, "signCert.der"));
		assertFails(param, new File(set, "signCert.der"), "unable to find valid certification path");
	}

	/** SGCertPath fetches the issuer and the chain to the root; CertChainValidator takes it, and not without its root. */
	@Test
	public void certPathAndChain() throws Exception {
		SGCertificate cert = SGCertificateFactory.getInstance().generateCertificate(IssuedSets.read(IssuedSets.npki, "signCert.der"));
		SGCertPath path = new SGCertPath("localhost", port);
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca1.der"), path.getIssuerCert(cert).getEncoded());
		List chain = path.getCetficiateChain(cert);
		assertEquals(3, chain.size());
		assertArrayEquals(IssuedSets.read(IssuedSets.caDir, "ca.der"), ((SGCertificate) chain.get(2)).getEncoded());

		SGCertificate[] certs = (SGCertificate[]) chain.toArray(new SGCertificate[3]);
		assertTrue(new CertChainValidator().validator(certs));
		try {
			new CertChainValidator().validator(new SGCertificate[] { certs[0], certs[1] });
			fail("no root");
		} catch (CertValidatorException e) {
			assertEquals("Error_0154", e.getErrorCode());
		}
	}

	/** A GPKI certificate while the GPKI validator class is absent: the missing class is named, not a NullPointerException. */
	@Test
	public void gpkiValidatorMissing() throws Exception {
		try {
			new SGCertValidator().validate(IssuedSets.read(IssuedSets.gpki, "signCert.der"), "GPKI");
			fail("validated");
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
	}

	/** An empty chain has no root: it is not taken as valid. */
	@Test
	public void emptyChainFails() throws Exception {
		try {
			new CertChainValidator().validator(new SGCertificate[0]);
			fail("empty chain");
		} catch (CertValidatorException e) {
			assertEquals("Error_0154", e.getErrorCode());
		}
	}
}
