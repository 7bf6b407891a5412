package com.sg.welleza.api.crypto.impl;

import com.ellazo.km.KMRsaCipher;
import com.sg.welleza.api.crypto.RsaCipherSPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.KMPrivateKeyWrapper;

import java.security.PublicKey;

public class KMRsaCipherWrapper extends RsaCipherSPI {
	KMRsaCipher cipher = null;

	public KMRsaCipherWrapper(String algorithm) {
		cipher = new KMRsaCipher(algorithm);
	}

	/**
	 * 주어진 인증서에 포함된 공개키로 RSA초기화를 수행한다. 이는 암호화를 위한 사전 조치이다.
	 * 
	 * @param sgCertificate
	 *            공개키를 포함하고 있는 유효한 인증서를 인자로 준다.
	 * @throws SGCryptoException
	 *             JCE 처리 예외사항에 대한 Wrapping 예외
	 */
	public void engineInit(SGCertificate sgCertificate) throws SGCryptoException {
		cipher.init(sgCertificate);
	}

	/**
	 * 주어진 공개키로 RSA초기화를 수행한다. 이는 암호화를 위한 사전 조치이다.
	 * 
	 * @param pubKey
	 *            유효한 공개키...
	 * @throws SGCryptoException
	 *             JCE 처리 예외사항에 대한 Wrapping 예외
	 * @see java.security.PublicKey
	 */
	public void engineInit(PublicKey pubKey) throws SGCryptoException {
		cipher.init(pubKey);
	}

	/**
	 * 주어진 개인키로 RSA초기화를 수행한다. 이는 복호화를 위한 사전 조치이다.
	 * <p>
	 * 
	 * @param privateKey
	 *            유효한 개인키
	 * @throws SGCryptoException
	 *             JCE 처리 예외사항에 대한 Wrapping 예외
	 * @see com.sg.welleza.api.key.SGPrivateKey
	 */
	public void engineInit(SGPrivateKey privateKey) throws SGCryptoException {
		cipher.init(((KMPrivateKeyWrapper) privateKey).getKMPrivateKey());
	}

	/**
	 * 데이터의 암복호화를 수행한다.
	 * 
	 * @param data
	 *            처리할 데이타
	 * @param offset
	 *            시작 offset
	 * @param length
	 *            처리할 길이
	 * @return byte[] 처리된 데이타를 리턴한다.
	 * @throws SGCryptoException
	 *             JCE 의 예외상황을 Wrapping
	 */
	public byte[] engineUpdate(byte[] data, int offset, int length)  throws SGCryptoException {
		return cipher.update(data, offset, length);
	}

	/**
	 * 데이터의 암복호화를 마무리하고 결과를 리턴한다.
	 * 
	 * @param data
	 *            처리할 데이타
	 * @param offset
	 *            시작 offset
	 * @param length
	 *            처리할 길이
	 * @return byte[] 처리된 데이타를 리턴한다.
	 * @throws SGCryptoException
	 *             JCE 의 예외상황을 Wrapping
	 */
	public byte[] engineDoFinal(byte[] data, int offset, int length) throws SGCryptoException {
		return cipher.doFinal(data, offset, length);
	}
}
