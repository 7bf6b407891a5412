package com.ellazo.km;

import com.ellazo.crypto.config.CertificateInfo;
import com.ellazo.crypto.config.ConfigException;
import com.ellazo.crypto.config.GlobalProperties;
import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SGBase64;
import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.crypto.SGHMac;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.crypto.SGSecretKeyFactory;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGEnvCipher;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.SGPrivateKeyUtils;
import com.sg.welleza.api.util.PasswordUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 설정의 Certificates 에 있는 인증서와 개인키(서명용, 키분배용)를 id 별로 보관하는 저장소.
 * 첫 번째 Certificate 가 기본값이다.
 * 
 * KMSecretKey 의 키 값은 저장소 키로 암호화된 채(hash(key) + key 를 블록암호화) 밖에 나가고,
 * transform 으로만 SGSecretKey 로 풀린다. KMPrivateKey 는 alias 와 용도만 담은 핸들이다.
 * 저장소 키는 기본 km 개인키의 SHA-256 해쉬 (앞 16 바이트는 키, 뒤 16 바이트는 IV)이고, 감사로그
 * HMAC 키는 기본 서명용 개인키의 SHA-256 해쉬 앞 16 바이트이다. 개인키는 로그 어디에도 쓰이지 않고
 * (서명값은 debug 로그에 남는다), 같은 설정이면 프로그램을 다시 띄워도 두 키가 같다.
 */
public class KeyStore extends CipherFunctions {
	public static Logger log = LoggerFactory.getInstance().getLogger(KeyStore.class);

	private static KeyStore instance = null;

	/** id -> SGCertificate[] (KMKeyFactory.SIGN_CERT, KMKeyFactory.KM_CERT 순) */
	private HashMap certMap = new HashMap();
	/** id -> SGPrivateKey[] (KMKeyFactory.SIGN_CERT, KMKeyFactory.KM_CERT 순) */
	private HashMap keyMap = new HashMap();
	private String defaultId = null;

	private SGSecretKey storeKey = null;
	private SGSecretKey macKey = null;

	private KeyStore() {
	}

	/**
	 * KMInit.initStore 가 저장소를 읽기 전에는 null 이다.
	 */
	public static synchronized KeyStore getInstance() {
		return instance;
	}

	/**
	 * 모든 Certificate 를 읽은 뒤에야 instance 를 바꾼다. Certificate 가 없으면 아무것도 하지 않는다.
	 */
	static synchronized void load(CertificateInfo info) throws IOException, ConfigException, SGException {
		List ids = info.getCertificateIds();
		if (ids.size() == 0) {
			return;
		}

		KeyStore store = new KeyStore();
		for (int i = 0; i < ids.size(); i++) {
			store.load(info.getCertificate((String) ids.get(i)));
		}
		store.defaultId = info.getDefaultCertificate().getId();
		store.storeKey = store.deriveKey(KMKeyFactory.KM_CERT);
		store.macKey = store.deriveKey(KMKeyFactory.SIGN_CERT);

		instance = store;
	}

	private void load(CertificateInfo.Certificate cert) throws IOException, ConfigException, SGException {
		String password = readPassword(cert);
		SGCertificateFactory certFactory = SGCertificateFactory.getInstance(cert.getType());
		SGKeyFactory keyFactory = SGKeyFactory.getInstance(cert.getType());

		SGCertificate[] certs = new SGCertificate[2];
		certs[KMKeyFactory.SIGN_CERT] = certFactory.generateCertificate(new File(cert.getDir(), cert.getSignCertFileName()));
		certs[KMKeyFactory.KM_CERT] = certFactory.generateCertificate(new File(cert.getDir(), cert.getKmCertFileName()));

		SGPrivateKey[] keys = new SGPrivateKey[2];
		keys[KMKeyFactory.SIGN_CERT] = keyFactory.generatePrivate(KMKeyFactory.SIGN_CERT,
				SGFile.readBytes(new File(cert.getDir(), cert.getSignKeyFileName()).getPath()), password);
		keys[KMKeyFactory.KM_CERT] = keyFactory.generatePrivate(KMKeyFactory.KM_CERT,
				SGFile.readBytes(new File(cert.getDir(), cert.getKmKeyFileName()).getPath()), password);

		certMap.put(cert.getId(), certs);
		keyMap.put(cert.getId(), keys);

		if (log.isDebugEnabled())
			log.debug("certificate '" + cert.getId() + "' loaded: " + certs[KMKeyFactory.SIGN_CERT].getSubjectDN());
	}

	/**
	 * Password 요소의 FileName(있으면 그 파일의 내용, 상대경로면 Certificate 의 dir 기준) 또는
	 * TextData 를 encode 속성에 따라 푼다: 없거나 "plain" 이면 그대로, "base64" 는 Base64 디코딩,
	 * "secu" 는 PasswordUtil.decryptSecuPass, "env" 는 SGEnvCipher.decrypt.
	 */
	private static String readPassword(CertificateInfo.Certificate cert) throws IOException, ConfigException, SGException {
		CertificateInfo.Password password = cert.getPassword();
		String data = password.getTextData();

		String fileName = password.getFileName();
		if (fileName != null && fileName.length() > 0) {
			File file = new File(GlobalProperties.getInstance().getGlobalValue(fileName));
			if (!file.isAbsolute()) {
				file = new File(cert.getDir(), file.getPath());
			}
			data = new String(SGFile.readBytes(file.getPath())).trim();
		}

		String encode = password.getEncodeType();
		if (encode == null || encode.length() == 0 || encode.equalsIgnoreCase("plain")) {
			return data;
		}
		else if (encode.equalsIgnoreCase("base64")) {
			return new String(SGBase64.decode(data));
		}
		else if (encode.equalsIgnoreCase("secu")) {
			return PasswordUtil.decryptSecuPass(data);
		}
		else if (encode.equalsIgnoreCase("env")) {
			try {
				return SGEnvCipher.decrypt(data);
			} catch (Exception e) {
				throw new ConfigException("cannot decode the password of certificate '" + cert.getId() + "'", e);
			}
		}
		else {
			throw new ConfigException("not supported password encode: " + encode);
		}
	}

	/**
	 * 기본 Certificate 의 개인키 (PKCS#8 DER) 의 SHA-256 해쉬로 대칭키를 만든다.
	 */
	private SGSecretKey deriveKey(int certType) throws SGCryptoException {
		byte[] key = SGPrivateKeyUtils.getPrivateKey(getSGPrivateKey(defaultId, certType), null).getEncoded();

		SGMessageDigest digester = new SGMessageDigest("SHA-256");
		return SGSecretKeyFactory.getInstance().generate(digester.digest(key), 0, 16);
	}

	private SGPrivateKey getSGPrivateKey(String alias, int certType) {
		SGPrivateKey[] keys = (SGPrivateKey[]) keyMap.get(alias);
		if (keys == null) {
			return null;
		}
		return keys[certType];
	}

	/**
	 * 없는 alias 이면 null.
	 */
	public KMPrivateKey getPrivateKey(String alias, int certType) {
		if (!keyMap.containsKey(alias)) {
			return null;
		}
		return new KMPrivateKey(alias, certType);
	}

	public KMPrivateKey getPrivateKey(int certType) {
		return getPrivateKey(defaultId, certType);
	}

	/**
	 * 없는 alias 이면 null.
	 */
	public SGCertificate getCertificate(String alias, int type) {
		SGCertificate[] certs = (SGCertificate[]) certMap.get(alias);
		if (certs == null) {
			return null;
		}
		return certs[type];
	}

	public SGCertificate getCertificate(int type) {
		return getCertificate(defaultId, type);
	}

	SGPrivateKey transform(KMPrivateKey key) {
		return getSGPrivateKey(key.getAlias(), key.getCertType());
	}

	SGSecretKey transform(KMSecretKey key) {
		try {
			return new SGSecretKey(decrypt(storeKey, key.getEncoded()), key.getIv());
		} catch (SGCryptoException e) {
			throw new IllegalArgumentException("invalid KMSecretKey: " + e.getMessage());
		}
	}

	KMSecretKey transform(SGSecretKey key) {
		try {
			return new KMSecretKey(encrypt(storeKey, key.getKey()), key.getIv(), key.getKey().length);
		} catch (SGCryptoException e) {
			throw new IllegalStateException("SGCryptoException: " + e.getMessage());
		}
	}

	/**
	 * HmacSHA1(data). 감사로그(AuditLogWriter)의 각 줄에 붙는다.
	 */
	public byte[] digest(byte[] data) {
		try {
			SGHMac mac = new SGHMac("HMAC/SHA1");
			mac.init(macKey);
			mac.update(data);
			return mac.doFinal();
		} catch (SGCryptoException e) {
			throw new IllegalStateException("SGCryptoException: " + e.getMessage());
		}
	}
}
