/*
 * Checks a certificate's path against a configured trusted root. Setters load the root
 * certificate, an optional server certificate and key, and the config file path into fields. Each
 * verify overload turns its input into an X509Certificate and passes it to
 * verify(X509Certificate), which builds a fresh validator from the current field values on every
 * call. The certificate's key usage picks the usage code handed to that validator.
 */
package com.ellazo.crypto.test;

import com.gpki.gpkiapi.cert.CertPathValidator;
import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.exception.GpkiApiException;
import com.gpki.gpkiapi.storage.Disk;

public class GPKICertVerify {
	/**
	 * Check-type flags; the one chosen in the constructor is passed to CertPathValidator as
	 * verifyType, and CHECK_CRL is the default.
	 */
	final static int CHECK_CRL = 0x02;
	final static int CHECK_OCSP = 0x04;
	final static int CHECK_BOTH = 0x07;

	private String configPath = "gpkiapi.conf";
	private X509Certificate rootCert;
	private X509Certificate serverCert;
	private PrivateKey serverKey;

	private int verifyType = CHECK_CRL;

	public GPKICertVerify() {
	}

	public GPKICertVerify(int certVerifyType) {
		verifyType = certVerifyType;
	}

	public void setRootCert(String derpath) throws GpkiApiException {
		this.rootCert = Disk.readCert(derpath);
	}

	/**
	 * 인증서 Verify 시 사용되는 설정파일의 경로를 지정한다.<br>
	 * 기본값: gpkiapi.conf<br>
	 * 
	 * @param path
	 *            설정파일 경로
	 */
	public void setConfigPath(String path) {
		this.configPath = path;
	}

	public void setServerCert(String certPath, String keyPath, String keypass) throws GpkiApiException {
		this.serverKey = Disk.readPriKey(keyPath, keypass);
		this.serverCert = Disk.readCert(certPath);
	}

	public void verify(String path) throws GpkiApiException {
		X509Certificate cert = Disk.readCert(path);
		verify(cert);
	}

	public void verify(byte[] der) throws GpkiApiException {
		X509Certificate cert = new X509Certificate(der);
		verify(cert);
	}

	public void verify(X509Certificate cert) throws GpkiApiException {
		CertPathValidator cpv = new CertPathValidator(configPath, 1, verifyType, true);
		cpv.addTrustedRootCert(rootCert);
		
		// The server certificate is attached only when both it and its key were loaded by
		// setServerCert.
		if (serverCert != null && serverKey != null)
			cpv.setMyCert(serverCert, serverKey);

		int keyusage = getKeyUseage(cert);
		cpv.validate(keyusage, cert);
	}

	// 1: 전자서명용, 2: 키분배용
	int getKeyUseage(X509Certificate cert) throws GpkiApiException {
		// digitalSignature is tested first, so a certificate listing both usages gets 1; a usage
		// string containing neither name throws.
		if (cert.getKeyUsage().indexOf("digitalSignature") >= 0)
			return 1;

		if (cert.getKeyUsage().indexOf("keyEncipherment") >= 0)
			return 2;

		throw new GpkiApiException("Illegal KeyUsage, [" + cert.getKeyUsage() + "]");
	}
	
	public static void main(String[] args) throws GpkiApiException {
		GPKICertVerify cv = new GPKICertVerify(GPKICertVerify.CHECK_CRL);
		cv.setRootCert("GPKIRoot.der");
		cv.verify("999sample001.der");
	}
}
