package com.sg.welleza.api.crypto;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;

/**
 * 서명검증 모듈의 Provider 규약. SGSignVerifier 가 인증서 종류에 따라 구현 클래스를 골라 쓴다.
 * 인증서로 초기화한 뒤 engineUpdate 로 데이터를 넣고 engineVerify 로 서명값을 검증한다.
 */
public abstract class SignVerifierSPI {
	public abstract void engineInit(SGCertificate cert) throws SGCryptoException, SGException;
	public abstract void engineUpdate(byte[] data) throws SGCryptoException, SGException;
	public abstract void engineUpdate(byte[] data, int offset, int length) throws SGCryptoException, SGException;
	public abstract boolean engineVerify(byte[] signedData) throws SGCryptoException, SGException;
}
