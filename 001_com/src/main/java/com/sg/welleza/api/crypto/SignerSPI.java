package com.sg.welleza.api.crypto;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;

import java.security.PrivateKey;

/**
 * 서명 모듈의 Provider 규약. SGSigner 가 개인키 종류에 따라 구현 클래스를 골라 쓴다.
 * 개인키로 초기화한 뒤 engineUpdate 로 데이터를 넣고 engineSign 으로 서명값을 얻는다.
 */
public abstract class SignerSPI {
	public abstract void engineInit(SGPrivateKey privateKey) throws SGCryptoException;
	public abstract void engineInit(SGPrivateKey privateKey, SGCertificate cert) throws SGCryptoException;
	public abstract void engineInit(PrivateKey privateKey) throws SGCryptoException;
	public abstract void engineUpdate(byte[] data) throws SGCryptoException;
	public abstract void engineUpdate(byte[] data, int offset, int length) throws SGCryptoException;
	public abstract void engineDoFinal();
	public abstract void engineReset();
	public abstract byte[] engineSign() throws SGCryptoException;
}
