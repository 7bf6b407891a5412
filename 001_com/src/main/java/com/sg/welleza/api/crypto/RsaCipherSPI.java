/*
 * Declares the engine contract for an RSA cipher. An implementation is initialised from a
 * certificate, a public key or a private key, then takes input ranges through engineUpdate and
 * finishes with engineDoFinal. Each step can throw SGCryptoException.
 */
package com.sg.welleza.api.crypto;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;

import java.security.PublicKey;

public abstract class RsaCipherSPI {
	public abstract void engineInit(SGCertificate cert) throws SGCryptoException;
	public abstract void engineInit(PublicKey publickey) throws SGCryptoException;
	public abstract void engineInit(SGPrivateKey key) throws SGCryptoException;
	public abstract byte[] engineUpdate(byte[] input, int offset, int length) throws SGCryptoException;
	public abstract byte[] engineDoFinal(byte[] input, int offset, int length) throws SGCryptoException;
}
