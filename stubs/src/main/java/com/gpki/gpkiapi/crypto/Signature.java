// Stand-in for the government GPKI library: one-shot signing and verifying over the JDK's
// "<digest>withRSA" signatures (PKCS#1 v1.5). HAS160 and KCDSA are not served.
package com.gpki.gpkiapi.crypto;

import com.gpki.gpkiapi.exception.GpkiApiException;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class Signature {
	private java.security.Signature sig = null;
	private boolean signing;

	public Signature() {
	}

	/**
	 * @param pubKey    the public key of the signer's certificate; it must belong to privKey
	 * @param digestAlg "SHA1", "SHA256", ...
	 */
	public void initSign(PrivateKey privKey, PublicKey pubKey, String digestAlg) throws GpkiApiException {
		java.security.PrivateKey priv = privKey.toJdkKey();
		java.security.PublicKey pub = pubKey.toJdkKey();
		if (!((RSAPrivateKey) priv).getModulus().equals(((RSAPublicKey) pub).getModulus()))
			throw new GpkiApiException("the private key does not match the certificate");
		sig = newSignature(digestAlg, privKey.getKeyAlg());
		try {
			sig.initSign(priv);
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("cannot start signing", e);
		}
		signing = true;
	}

	public byte[] sign(byte[] data) throws GpkiApiException {
		if (sig == null || !signing)
			throw new GpkiApiException("Signature is not initialised for signing");
		try {
			sig.update(data);
			return sig.sign();
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("signing failed", e);
		}
	}

	public void initVerify(PublicKey pubKey, String digestAlg) throws GpkiApiException {
		java.security.PublicKey pub = pubKey.toJdkKey();
		sig = newSignature(digestAlg, pubKey.getKeyAlg());
		try {
			sig.initVerify(pub);
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("cannot start verifying", e);
		}
		signing = false;
	}

	/** Returns normally when the signature is good, and throws when it is not. */
	public void verify(byte[] data, byte[] signature) throws GpkiApiException {
		if (sig == null || signing)
			throw new GpkiApiException("Signature is not initialised for verifying");
		boolean ok;
		try {
			sig.update(data);
			ok = sig.verify(signature);
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("signature verification failed", e);
		}
		if (!ok)
			throw new GpkiApiException("signature verification failed: the signature does not match");
	}

	private static java.security.Signature newSignature(String digestAlg, String keyAlg) throws GpkiApiException {
		String name = digestAlg.trim().toUpperCase() + "with" + keyAlg;
		try {
			return java.security.Signature.getInstance(name);
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("signature algorithm not supported: " + name, e);
		}
	}
}
