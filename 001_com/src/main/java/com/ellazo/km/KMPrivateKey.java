package com.ellazo.km;

/**
 * KeyStore 가 보관하는 개인키를 가리키는 핸들. 인증서 별칭(alias)과 용도(KMKeyFactory.SIGN_CERT,
 * KMKeyFactory.KM_CERT)만 담고, 개인키 자체는 KeyStore 밖으로 나가지 않는다. KM 클래스들이
 * KeyStore.transform 으로 실제 키를 얻어 쓴다.
 */
public class KMPrivateKey {
	private String alias;
	private int certType;

	KMPrivateKey(String alias, int certType) {
		this.alias = alias;
		this.certType = certType;
	}

	String getAlias() {
		return this.alias;
	}

	int getCertType() {
		return this.certType;
	}
}
