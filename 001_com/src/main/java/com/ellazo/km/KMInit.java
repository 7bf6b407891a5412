package com.ellazo.km;

import com.ellazo.crypto.config.ConfigException;
import com.ellazo.crypto.config.CryptoConfig;
import com.sg.welleza.api.exception.SGException;

import java.io.IOException;

/**
 * 설정의 Certificates 항목으로 KeyStore 를 읽어 들인다.
 */
public class KMInit {

	/**
	 * Certificates 에 Certificate 가 하나도 없으면 KeyStore 는 만들지 않는다 (KeyStore.getInstance() 는
	 * null 로 남는다). 인증서, 개인키, 비밀번호 중 하나라도 읽지 못하면 그 예외를 그대로 던지고
	 * 이전 상태를 바꾸지 않는다.
	 */
	public static void initStore(CryptoConfig config) throws IOException, ConfigException, SGException {
		KeyStore.load(config.getCertificateInfo());
	}
}
