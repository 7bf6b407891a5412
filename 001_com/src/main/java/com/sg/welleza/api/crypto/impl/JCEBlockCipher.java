package com.sg.welleza.api.crypto.impl;

import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.km.KMSecretKey;
import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.exception.SGCryptoException;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.StringTokenizer;

import signgate.core.javax.crypto.BadPaddingException;
import signgate.core.javax.crypto.Cipher;
import signgate.core.javax.crypto.IllegalBlockSizeException;
import signgate.core.javax.crypto.SecretKey;
import signgate.core.javax.crypto.SecretKeyFactory;
import signgate.core.javax.crypto.spec.IvParameterSpec;
import signgate.core.javax.crypto.spec.SecretKeySpec;

/**
 * JCE 방식의 BlockCipher 구현 클래스
 * 외부에서 알고리즘 문자열을 지정하지 않았을 경우 CryptoConfig에 설정된 기본 암호 알고리즘으로 초기화한다.
 **/

public class JCEBlockCipher implements SGBlockCipher.SPI {

	public final static int ENCRYPT_MODE = 1;
	public final static int DECRYPT_MODE = 2;

	private static Logger log = LoggerFactory.getInstance().getLogger(SGBlockCipher.class);

	protected String algorithm = "SEED/CBC/PKCS5";	/// Default value

	protected Cipher cipher = null;
	protected int blockSize=0;

	public JCEBlockCipher() {
		if(CryptoConfig.getInstance()!=null)
			algorithm = CryptoConfig.getInstance().getCryptoInfo().getEncryptionAlg().getName();	/// Default Value
		initBlockSize();
	}

	public JCEBlockCipher(String alorithm) {
		algorithm = alorithm;
		initBlockSize();
	}

	private void initBlockSize(){
		try{
			cipher = Cipher.getInstance(algorithm, "SignGATE_advance");
			blockSize = cipher.getBlockSize();
		}catch(Exception ex){
			throw new RuntimeException("Illegal Cipher Algorithm String", ex);
		}
	}

	/**
	 * 대칭키를 초기화 한다.
	 * <p>
	 *
	 * @param type 대칭키의 사용모드(암호화 모드: 복호화 모드)
	 * @param key 실제 암복호화를 위해 사용될 대칭키
	 * @see com.sg.welleza.api.crypto.SGSecretKey
	 *
	 **/
	public void engineInit(int type, SGSecretKey key) throws SGCryptoException {

		byte[] keyBytes = key.getKey();
		// StringTokenizer를 이용
		StringTokenizer st = new StringTokenizer(algorithm,"/");
		String algName = st.nextToken();

		KeySpec keySpec = null;
		SecretKeyFactory keyFactory = null;
		SecretKey secretKey = null;
		try {
			keySpec = new SecretKeySpec(keyBytes, algName);
			keyFactory = SecretKeyFactory.getInstance( algName, "SignGATE_advance");
			secretKey = keyFactory.generateSecret(keySpec);
			
			Object[] exceptionArgs = new Object[1];
			
			if(type == ENCRYPT_MODE)
				exceptionArgs[0] = "Encryption";
			else if (type == DECRYPT_MODE)
				exceptionArgs[0] = "Decryption";
			
			if(cipher == null) {
				throw new SGCryptoException("sg.blockcipher.failModuleInitialization", exceptionArgs);
			}
				
			byte[] iv = key.getIv();
			if( iv == null )
			{
				cipher.init(type, secretKey);
			}
			else
			{
				IvParameterSpec ivp  = new IvParameterSpec(iv);
				cipher.init(type, secretKey, ivp);
			}
		} 
		catch (NoSuchAlgorithmException noAlgorithmEx) {
			throw new SGCryptoException("sg.common.noSuchAlgorithm", noAlgorithmEx);
		} 
		catch (NoSuchProviderException noProviderEx) {
			throw new SGCryptoException("sg.common.noSuchProvider", noProviderEx);
		}
		catch (InvalidKeySpecException keySpecEx) {
			throw new SGCryptoException("sg.common.invalidKeySpec", keySpecEx);
		}		
		catch (Exception e) {
			throw new SGCryptoException("sg.blockcipher.wrongSymmetricKey", e);
		}		
	} // end of engineInit

	public void init(int type, KMSecretKey key) throws SGCryptoException {
		
	}

	/**
	 * 원문데이터의 암복호화를 수행한다.
	 * <p>
	 * @param data 암복호화할 데이터
	 * @return 암복호화된 데이터를 리턴
	 */
	public byte[] engineUpdate(byte[] data) throws SGCryptoException {
		return engineUpdate(data, 0, data.length);
	} // end of engineUpdate(byte[])

	/**
	 * 원문데이터의 암복호화를 수행한다.
	 * <p>
	 * @param data 암복호화할 데이터
	 * @param offset 시작 index
	 * @param length 처리할 데이터의 길이
	 * @return 암복호화된 데이터를 리턴
	 */
	public byte[] engineUpdate(byte[] data, int offset, int length)
	throws SGCryptoException {
		checkState();
		return cipher.update(data, offset, length);
	}

	/**
	 * 더 이상 처리할 원문데이터가 없을 때 사용하는 함수로써 남은 원문데이터가 있으면 암복호화를 수행하고 값을
	 * 리턴한다.
	 * <p>
	 *
	 * @return 암복호화 한 결과
	 */
	public byte[] engineDoFinal(byte[] data) throws SGCryptoException {
		return engineDoFinal(data, 0, data.length);
	}

	/**
	 * 더 이상 처리할 원문데이터가 없을 때 사용하는 함수로써 남은 원문데이터가 있으면 암복호화를 수행하고 값을
	 * 리턴한다.
	 * <p>
	 * @param data 암복호화 대상의 데이터
	 * @param offset 시작 index
	 * @param length 처리할 데이터의 길이
	 * @return 암복호화 한 결과
	 */
	public byte[] engineDoFinal(byte[] data, int offset, int length) throws SGCryptoException {
		checkState();
		byte[] resultbytes = null;

		try {
			resultbytes = cipher.doFinal(data, offset, length);
		} 
		catch (IllegalBlockSizeException blockSizeEx) {
			throw new SGCryptoException("sg.blockcipher.wrongBlockSize", blockSizeEx);
		}
		catch (BadPaddingException badPaddingEx) {
			throw new SGCryptoException("sg.common.noSuchPadding", badPaddingEx);
		}		
		catch (Exception e) {
			throw new SGCryptoException(e);
		}		
		return resultbytes;		
	}

	public byte[] engineDoFinal() throws SGCryptoException {
		checkState();
		byte[] resultbytes = null;

		try {
			resultbytes = cipher.doFinal();
		} 
		catch (IllegalStateException e) {
			throw new SGCryptoException("sg.blockcipher.wrongBlockSize", e);
		}
		catch (IllegalBlockSizeException e) {
			throw new SGCryptoException("sg.common.noSuchPadding", e);
		}		
		catch (BadPaddingException e) {
			throw new SGCryptoException(e);
		}		
		return resultbytes;		
	}

	/**
	 * 다음 알고리즘 적용을 위해 내부변수를 초기화 한다.
	 */
	public void reset() {
		try{
			if ( cipher != null ) cipher.doFinal( null );
		}catch(Exception ex){}
	}

	/** Cipher의 Block Size를 리턴한다. */
	public int getBlockSize() {
		if(blockSize > 0 ) return blockSize;
		checkState();
		return cipher.getBlockSize();
	}

	/** 현재 Cipher의 출력 사이즈를 리턴한다. */
	public int getOutputSize(int inputLen) {
		checkState();
		return cipher.getOutputSize(inputLen);
	}
	
	/** 현재 Cipher의 IV를 리턴한다.  */
	public byte[] getIV() {
		checkState();
		return cipher.getIV();
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	private void checkState(){
		if(cipher==null) throw new IllegalStateException("not initialized!!");
	}
}
