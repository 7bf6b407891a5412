/*
 * Dispatches RSA encryption and decryption to an RsaCipherSPI chosen at init time. The certificate
 * and private-key inits pick the implementation from the type string, the PublicKey init always
 * uses NPKIRsaCipher, and update and doFinal forward to whichever was chosen. The spi field holds
 * all state: each init replaces it, and update or doFinal while it is null throws
 * IllegalStateException. The algorithm string fixed at construction is passed to every
 * implementation created.
 */
package com.sg.welleza.api.crypto;

import com.sg.welleza.api.crypto.impl.KMRsaCipherWrapper;
import com.sg.welleza.api.crypto.impl.NPKIRsaCipher;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.util.ClassUtil;

import java.security.PublicKey;

/**
 * RSA 암복호화 API. 인증서나 공개키로 초기화하면 암호화, 개인키로 초기화하면 복호화한다.
 * 인증서와 개인키의 종류에 따라 RSA 모듈(RsaCipherSPI)을 고른다.
 */
public class SGRsaCipher {
	protected String algorithm = "RSA";

	private RsaCipherSPI spi = null;

	public SGRsaCipher() {
	}

	/**
	 * @param algorithm "RSA" 또는 "RSA-OAEPv2_1"
	 */
	public SGRsaCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	private void initSpi(SGCertificate cert) {
		// NPKI and EPKI certificates share NPKIRsaCipher. GPKI is created by class name through
		// ClassUtil, so its implementation is looked up at run time.
		if (cert.getType().equals("NPKI")) {
			spi = new NPKIRsaCipher(algorithm);
		}
		else if (cert.getType().equals("EPKI")) {
			spi = new NPKIRsaCipher(algorithm);
		}
		else if (cert.getType().equals("GPKI")) {
			spi = (RsaCipherSPI) ClassUtil.getInstance("com.sg.welleza.api.crypto.impl.GPKIRsaCipher", algorithm);
		}
		else {
			// Clearing spi means an unsupported type also discards a cipher set by an earlier
			// init, so later update or doFinal calls throw "not initialized!!".
			spi = null;
		}

		// For example, a certificate of type "XPKI" reaches this check with spi null and throws
		// before engineInit.
		if (spi == null) {
			throw new IllegalStateException("not supported certificate type: " + cert.getType());
		}
	}

	private void initSpi(SGPrivateKey privateKey) {
		// Type strings are compared case-sensitively, so "npki" falls through to the unsupported
		// case.
		if (privateKey.getKeyType().equals("NPKI")) {
			spi = new NPKIRsaCipher(algorithm);
		}
		else if (privateKey.getKeyType().equals("EPKI")) {
			spi = new NPKIRsaCipher(algorithm);
		}
		else if (privateKey.getKeyType().equals("RAW")) {
			// NPKIRsaCipher 는 RAWPrivateKey 도 받는다.
			spi = new NPKIRsaCipher(algorithm);
		}
		else if (privateKey.getKeyType().equals("GPKI")) {
			spi = (RsaCipherSPI) ClassUtil.getInstance("com.sg.welleza.api.crypto.impl.GPKIRsaCipher", algorithm);
		}
		else if (privateKey.getKeyType().equals("KM")) {
			spi = new KMRsaCipherWrapper(algorithm);
		}
		else {
			spi = null;
		}

		if (spi == null) {
			throw new IllegalStateException("not supported key type: " + privateKey.getKeyType());
		}
	}

	/**
	 * 인증서의 공개키로 암호화를 준비한다.
	 */
	public void init(SGCertificate cert) throws SGCryptoException {
		initSpi(cert);
		spi.engineInit(cert);
	}

	/**
	 * 공개키로 암호화를 준비한다.
	 */
	public void init(PublicKey publicKey) throws SGCryptoException {
		// There is no type check here: a bare PublicKey always goes to NPKIRsaCipher.
		spi = new NPKIRsaCipher(algorithm);
		spi.engineInit(publicKey);
	}

	/**
	 * 개인키로 복호화를 준비한다.
	 */
	public void init(SGPrivateKey privateKey) throws SGCryptoException {
		initSpi(privateKey);
		spi.engineInit(privateKey);
	}

	public byte[] update(byte[] data, int offset, int length) throws SGCryptoException {
		checkState();
		return spi.engineUpdate(data, offset, length);
	}

	public byte[] doFinal(byte[] data) throws SGCryptoException {
		return doFinal(data, 0, data.length);
	}

	public byte[] doFinal(byte[] data, int offset, int length) throws SGCryptoException {
		checkState();
		return spi.engineDoFinal(data, offset, length);
	}

	private void checkState() {
		if (spi == null) {
			throw new IllegalStateException("not initialized!!");
		}
	}
}
