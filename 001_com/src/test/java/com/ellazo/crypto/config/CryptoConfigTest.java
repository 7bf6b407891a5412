/*
 * Reads the shipped crypto-config.xml and checks that its paths resolve against the home.dir
 * variable, and that a missing file fails to refresh.
 */
package com.ellazo.crypto.config;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class CryptoConfigTest {

	@Test
	public void shippedConfigResolvesHomeDir() throws Exception {
		String home = new File(".").getAbsolutePath();
		// home.dir is set before refresh so the expected values can be built from the same
		// absolute path.
		GlobalProperties.getInstance().setVariable("home.dir", home);
		CryptoConfig config = CryptoConfig.getInstance("conf/crypto-config.xml");
		config.refresh();
		assertEquals(home + "/crl", config.getCryptoInfo().getCrlSavePath());
		assertEquals(home + "/logs", GlobalProperties.getInstance().getVariable("log.dir"));
		assertEquals(home + "/cache", config.getCertValidation().getCachePath());
		// Only the first trust anchor is checked, so the list must hold root.der at index 0.
		assertEquals(home + "/cert/root.der", config.getCertValidation().getTrustAnchors().get(0));
		assertEquals("SEED/CBC/PKCS5", config.getCryptoInfo().getEncryptionAlg().getName());
		assertEquals("1.2.410.200004.1.4", config.getCryptoInfo().getEncryptionAlg().getOid());
		assertEquals("localhost", config.getCertValidation().getLdapAddress());
	}

	@Test
	public void missingFileIsAnError() throws Exception {
		CryptoConfig config = CryptoConfig.getInstance("conf/crypto-config.xml");
		// Pointing the same config object at a missing file makes refresh throw ConfigException.
		config.setConfigFile("conf/no-such-config.xml");
		try {
			config.refresh();
			fail("refreshed from a missing file");
		} catch (ConfigException e) {
		} finally {
			// Restores the shipped file name so later refreshes of this object read the real file
			// again.
			config.setConfigFile("conf/crypto-config.xml");
		}
	}
}
