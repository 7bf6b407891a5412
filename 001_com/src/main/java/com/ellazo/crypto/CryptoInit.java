/*
 * Sets up the identity module once: the SignGATE provider is registered when the class loads, then
 * init picks a home directory, loads the XML configuration into the CryptoConfig singleton, starts
 * logging from its logger section and passes the config to KMInit.initStore, in that order. A
 * static flag checked under the class lock makes later init calls return at once. main shows an
 * ARIA/CBC/PKCS5 encrypt and decrypt round trip with a freshly generated key.
 */
package com.ellazo.crypto;

import com.ellazo.crypto.config.ConfigException;
import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.crypto.config.GlobalProperties;
import com.ellazo.km.KMBlockCipher;
import com.ellazo.km.KMInit;
import com.ellazo.km.KMSecretKey;
import com.ellazo.km.KMSecretKeyFactory;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.exception.SGException;

import java.io.File;
import java.io.IOException;

import signgate.core.crypto.util.Base64Util;
import signgate.core.provider.SignGATE;

/**
 * 사용자 프로그램을 위한 신원확인모듈의 초기설정 Class
 */
public class CryptoInit {

	static {
		SignGATE.addProvider();
	}

	static String productName = "crypto";
	private static boolean initialized = false;
	/**
	 * 신원확인모듈의 초기설정작업 (conf/crypto-config.xml 를 사용한다.)
	 * @param userhome 초기 설정파일이 위치하는 Directot의 상위 Directory
	 */
	public static synchronized void init(String userhome) throws IOException,
			ConfigException,SGException {
		// With '/' as separator this yields conf/crypto-config.xml, which loadConfigure later
		// joins under the home directory.
		init(userhome, new StringBuffer("conf").append(File.separator).append(
				productName).append("-config.xml").toString());
	}

	/**
	 * 신원확인모듈의 초기설정작업
	 * 
	 * @param userhome 초기 설정파일이 위치하는 Directory의 상위 디렉토리
	 * @param conf     초기설정 파일명
	 */
	public static synchronized void init(String userhome, String conf)
			throws IOException, ConfigException,SGException {
		if (initialized) {
			return;
		}

		CryptoConfig config = loadConfigure(userhome, conf);

		LoggerFactory.getInstance().init(
				config.getLoggerInfo().getLoggerConfig());

		KMInit.initStore(config);

		// The flag is set only after all three steps return, so a throwing step leaves it false
		// and a later call retries; CryptoConfig.getInstance(String) then returns any config
		// already built, ignoring the new path.
		initialized = true;
	}
	
	public static void main(String[] args) throws Exception {
		CryptoInit.init(".");
		KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
		
		KMBlockCipher cipher = new KMBlockCipher("ARIA/CBC/PKCS5");
		cipher.init(KMBlockCipher.ENCRYPT_MODE, key);
		byte[] enc = cipher.doFinal("123456".getBytes());
		System.out.println(Base64Util.encode(enc));
		
		cipher.init(KMBlockCipher.DECRYPT_MODE, key);
		byte[] text = cipher.doFinal(enc);
		System.out.println(new String(text));
		
	}

	private static CryptoConfig loadConfigure(String userhome, String conf)
			throws IOException {
		try {
			String uh = userhome;
			if (uh == null || uh.length() < 1)
				uh = getUserHomeDir();
			// home.dir has to be registered before the file is parsed, because ${home.dir} in
			// configuration values is resolved during parsing.
			GlobalProperties.getInstance().setVariable("home.dir", uh);

			return CryptoConfig.getInstance(uh
					+ File.separator + conf);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}

	private static String getUserHomeDir() {
		String currentDir = System.getProperties().getProperty(
				new StringBuffer("signgate.").append(productName).append(
						".home").toString());
		// The signgate.crypto.home system property wins; otherwise a user.home of /home/u gives
		// /home/u/signgate/crypto.
		if (currentDir != null) {
			return currentDir;
		}

		currentDir = System.getProperties().getProperty("user.home");

		if (currentDir == null) {
			throw new IllegalStateException("cannot find program home path!!");
		}
		
		currentDir = new StringBuffer(currentDir).append(File.separator).append(
				"signgate").append(File.separator).append(productName).toString();

		return currentDir;
	}
}
