package com.sg.welleza.api.util;

import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.common.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 키와 인증서 인코딩 관련 유틸리티
 */
public class SGUtil {

	/**
	 * DER data starts with a SEQUENCE tag; PEM text starts with "-----BEGIN".
	 */
	public static boolean isDerKey(byte[] key) {
		return key.length > 0 && key[0] == 0x30;
	}

	/**
	 * Decodes the Base64 body between the PEM header and footer lines.
	 */
	public static byte[] pemToDerKey(byte[] pem) {
		String text = new String(pem);
		int begin = text.indexOf("-----", text.indexOf("-----BEGIN") + 10) + 5;
		int end = text.indexOf("-----END");
		return Base64.decode(text.substring(begin, end));
	}

	/**
	 * Decodes a DER (or PEM) X.509 certificate.
	 */
	public static X509Certificate getAsn1Decode(byte[] encoded) throws SGCertificateException {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
		} catch (CertificateException e) {
			throw new SGCertificateException("sg.certificate.failCertificateDecoding", e);
		}
	}
}
