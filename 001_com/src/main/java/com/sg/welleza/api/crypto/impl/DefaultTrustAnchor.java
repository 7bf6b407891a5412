package com.sg.welleza.api.crypto.impl;

import com.ellazo.crypto.config.CryptoConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The trust anchors named in the CertValidation/TrustAnchor section of the loaded
 * configuration; empty when no configuration or no anchor is there.
 */
public class DefaultTrustAnchor {
	private static DefaultTrustAnchor instance = new DefaultTrustAnchor();

	public static DefaultTrustAnchor getInstance() {
		return instance;
	}

	/**
	 * Reads the certificate files each time, so that a configuration loaded later is seen.
	 * A file that cannot be read throws IllegalStateException.
	 */
	public Set getTrustAnchors() {
		Set anchors = new HashSet();
		if (CryptoConfig.getInstance() == null || CryptoConfig.getInstance().getCertValidation() == null)
			return anchors;
		List files = CryptoConfig.getInstance().getCertValidation().getTrustAnchors();
		for (int i = 0; i < files.size(); i++) {
			try {
				InputStream in = new FileInputStream((String) files.get(i));
				try {
					anchors.add(new TrustAnchor((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in), null));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read the trust anchor " + files.get(i) + ": " + e);
			} catch (CertificateException e) {
				throw new IllegalStateException("cannot read the trust anchor " + files.get(i) + ": " + e);
			}
		}
		return anchors;
	}
}
