// Stand-in for the government GPKI library: certificate path validation over the JDK's PKIX
// CertPathBuilder and CertPathValidator, with CRL and/or OCSP checks by its PKIXRevocationChecker.
package com.gpki.gpkiapi.cert;

import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The configuration file is a properties file; when it is missing, no settings are used:
 * <pre>
 * ca.certs  = intermediate CA certificate files, separated by commas
 * crl.files = CRL files (DER or PEM), separated by commas
 * ocsp.url  = OCSP responder URL, used instead of the certificates' AIA
 * </pre>
 * Relative file names are taken from the configuration file's folder.
 */
public class CertPathValidator {
	public static final int CHECK_CRL = 0x02;
	public static final int CHECK_OCSP = 0x04;

	private String confPath;
	private int maxPathLength;
	private int revocationCheck;
	private boolean strict;
	private Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
	private X509Certificate myCert;
	private PrivateKey myKey;

	/**
	 * @param confPath        configuration file
	 * @param maxPathLength   most intermediate CA certificates between the root and the target
	 * @param revocationCheck CHECK_CRL and/or CHECK_OCSP bits; 0 checks no revocation
	 * @param strict          when false, a revocation status that cannot be found is let pass
	 */
	public CertPathValidator(String confPath, int maxPathLength, int revocationCheck, boolean strict) {
		this.confPath = confPath;
		this.maxPathLength = maxPathLength;
		this.revocationCheck = revocationCheck;
		this.strict = strict;
	}

	public void addTrustedRootCert(X509Certificate root) {
		anchors.add(new TrustAnchor(root.getJdkCert(), null));
	}

	/** The server's own certificate and key, for signed OCSP requests (the JDK sends unsigned ones). */
	public void setMyCert(X509Certificate cert, PrivateKey key) {
		this.myCert = cert;
		this.myKey = key;
	}

	/**
	 * @param keyUsage 1: the certificate must allow digitalSignature, 2: keyEncipherment
	 */
	public void validate(int keyUsage, X509Certificate cert) throws GpkiApiException {
		boolean[] ku = cert.getJdkCert().getKeyUsage();
		int bit = keyUsage == 1 ? 0 : keyUsage == 2 ? 2 : -1;
		if (bit < 0)
			throw new GpkiApiException("unknown key usage type: " + keyUsage);
		if (ku == null || !ku[bit])
			throw new GpkiApiException("the certificate's key usage does not allow use " + keyUsage);
		if (anchors.isEmpty())
			throw new GpkiApiException("no trusted root certificate");

		Properties conf = new Properties();
		File confFile = new File(confPath);
		File dir = confFile.getAbsoluteFile().getParentFile();
		try {
			if (confFile.isFile()) {
				InputStream in = new FileInputStream(confFile);
				try {
					conf.load(in);
				} finally {
					in.close();
				}
			}

			List<Object> objects = new ArrayList<Object>();
			objects.add(cert.getJdkCert());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			List<File> files = files(dir, conf.getProperty("ca.certs"));
			for (int i = 0; i < files.size(); i++)
				objects.addAll(cf.generateCertificates(read(files.get(i))));
			files = files(dir, conf.getProperty("crl.files"));
			for (int i = 0; i < files.size(); i++)
				objects.addAll(cf.generateCRLs(read(files.get(i))));

			X509CertSelector target = new X509CertSelector();
			target.setCertificate(cert.getJdkCert());
			PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, target);
			params.setMaxPathLength(maxPathLength);
			params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(objects)));

			// The path is built without revocation checks, then validated with them, so that a
			// revoked certificate is reported as such.
			params.setRevocationEnabled(false);
			CertPath path = ((PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(params)).getCertPath();

			java.security.cert.CertPathValidator validator = java.security.cert.CertPathValidator.getInstance("PKIX");
			boolean crl = (revocationCheck & CHECK_CRL) != 0;
			boolean ocsp = (revocationCheck & CHECK_OCSP) != 0;
			if (crl || ocsp) {
				PKIXRevocationChecker rc = (PKIXRevocationChecker) validator.getRevocationChecker();
				Set<PKIXRevocationChecker.Option> options = EnumSet.noneOf(PKIXRevocationChecker.Option.class);
				if (!ocsp)
					options.add(PKIXRevocationChecker.Option.PREFER_CRLS);
				if (!(crl && ocsp))
					options.add(PKIXRevocationChecker.Option.NO_FALLBACK);
				if (!strict)
					options.add(PKIXRevocationChecker.Option.SOFT_FAIL);
				rc.setOptions(options);
				if (conf.getProperty("ocsp.url") != null)
					rc.setOcspResponder(new URI(conf.getProperty("ocsp.url").trim()));
				params.addCertPathChecker(rc);
				params.setRevocationEnabled(true);
			}
			validator.validate(path, params);
		} catch (IOException e) {
			throw new GpkiApiException("cannot read the validation settings", e);
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("certificate path validation failed", e);
		} catch (java.net.URISyntaxException e) {
			throw new GpkiApiException("bad OCSP responder URL", e);
		}
	}

	private static List<File> files(File dir, String list) {
		List<File> files = new ArrayList<File>();
		if (list == null)
			return files;
		StringTokenizer st = new StringTokenizer(list, ",");
		while (st.hasMoreTokens()) {
			File f = new File(st.nextToken().trim());
			files.add(f.isAbsolute() ? f : new File(dir, f.getPath()));
		}
		return files;
	}

	private static InputStream read(File f) throws IOException {
		return new ByteArrayInputStream(Files.readAllBytes(f.toPath()));
	}
}
