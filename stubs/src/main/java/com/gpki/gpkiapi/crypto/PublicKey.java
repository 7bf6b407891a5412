// Stand-in for the government GPKI library: a public key held as its DER SubjectPublicKeyInfo.
package com.gpki.gpkiapi.crypto;

import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class PublicKey {
	private byte[] encoded;
	private String keyAlg;

	public PublicKey(byte[] subjectPublicKeyInfo) throws GpkiApiException {
		try {
			SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(subjectPublicKeyInfo);
			keyAlg = KeyAlg.name(info.getAlgorithm().getAlgorithm());
			encoded = info.getEncoded(ASN1Encoding.DER);
		} catch (IllegalArgumentException e) {
			throw new GpkiApiException("cannot decode the public key", e);
		} catch (IOException e) {
			throw new GpkiApiException("cannot decode the public key", e);
		}
	}

	/** The DER SubjectPublicKeyInfo. */
	public byte[] getKey() {
		return encoded.clone();
	}

	/** "RSA", "KCDSA", or the key algorithm's OID. */
	public String getKeyAlg() {
		return keyAlg;
	}

	java.security.PublicKey toJdkKey() throws GpkiApiException {
		if (!KeyAlg.RSA.equals(keyAlg))
			throw new GpkiApiException("key algorithm not supported: " + keyAlg);
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("cannot read the RSA public key", e);
		}
	}
}
