package com.sg.welleza.api.crypto.impl;

import com.sg.welleza.api.crypto.RsaCipherSPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;
import com.sg.welleza.api.key.impl.RAWPrivateKey;
import com.sg.welleza.api.util.SGUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import signgate.core.javax.crypto.BadPaddingException;
import signgate.core.javax.crypto.Cipher;
import signgate.core.javax.crypto.IllegalBlockSizeException;
import signgate.core.javax.crypto.NoSuchPaddingException;

public class NPKIRsaCipher extends RsaCipherSPI
{
	protected String algorithm = "RSA";	/// Default value
	protected Cipher cipher; 
	
	private static final String[] asCipherAlgo = { 
		"RSA", "RSA-OAEPv2_1"	
	};

	
	public NPKIRsaCipher() {
		super();		
	}
	
	
	public NPKIRsaCipher(String algorithm) {
		super();
		this.algorithm = algorithm;
	}


	/**
	 * 주어진 인증서에 포함된 공개키로 RSA초기화를 수행한다. 이는 암호화를 위한 사전 조치이다.
	 * <p>
	 * 
	 * @param sgCertificate 공개키를 포함하고 있는 유효한 인증서를 인자로 준다.
	 * @throws SGCryptoException JCE 처리 예외사항에 대한 Wrapping 예외
	 */
	public void engineInit(SGCertificate sgCertificate) throws SGCryptoException 
	{
		try {
			engineInit(SGUtil.getAsn1Decode(sgCertificate.getEncoded()).getPublicKey());
		}
		catch (SGException e) {
			throw new SGCryptoException("sg.cipher.encryptInitFail", e);
		}
	}

	
	/**
	 * 주어진 공개키로 RSA초기화를 수행한다. 이는 암호화를 위한 사전 조치이다.
	 * <p>
	 * 
	 * @param pubKey 유효한 공개키...
	 * @throws SGCryptoException JCE 처리 예외사항에 대한 Wrapping 예외
	 * @see java.security.PublicKey
	 */
	public void engineInit(PublicKey pubKey) throws SGCryptoException 
	{
		try {
			cipher = Cipher.getInstance( algorithm, "SignGATE_advance" );
			if (algorithm.equals("RSA-OAEPv2_1")) cipher.engineSetPadding("OAEP");
			
			cipher.init(1, pubKey); // 암호화 모드
		} 
		catch (NoSuchAlgorithmException noAlgorithmEx) {
			Object[] exArgs = {algorithm};			
			throw new SGCryptoException("sg.cipher.invalidAlgorithm", exArgs, noAlgorithmEx);
		} 
		catch (NoSuchProviderException noProviderEx) {
			throw new SGCryptoException("sg.common.noSuchProvider", noProviderEx);
		} 
		catch (NoSuchPaddingException paddingEx) {
			throw new SGCryptoException("sg.common.noSuchPadding", paddingEx);
		}
		catch (InvalidKeyException invalidKeyEx) {
			throw new SGCryptoException("sg.common.invalidPublicKey", invalidKeyEx);
		}
		catch (Exception e) {
			throw new SGCryptoException("sg.cipher.encryptInitFail", e );
		}
	}

	/**
	 * 주어진 개인키로 RSA초기화를 수행한다. 이는 복호화를 위한 사전 조치이다.
	 * <p>
	 * @param privateKey 유효한 개인키
	 * @throws SGCryptoException JCE 처리 예외사항에 대한 Wrapping 예외
	 * @see com.sg.welleza.api.key.SGPrivateKey
	 */
	public void engineInit(SGPrivateKey privateKey) throws SGCryptoException 
	{
		try {
			PrivateKey privKey = null;
			if (privateKey instanceof NPKIPrivateKey) {
				privKey = ((NPKIPrivateKey)privateKey).getPrivateKey();
			} else if (privateKey instanceof RAWPrivateKey) {
				privKey = ((RAWPrivateKey)privateKey).getPrivateKey();
			} else {
				throw new SGCryptoException("invalid PrivateKey Object keyType: "+privateKey.getKeyType());
			}
			cipher = Cipher.getInstance(algorithm, "SignGATE_advance");
			if (algorithm.equals("RSA-OAEPv2_1")) cipher.engineSetPadding("OAEP");
			
			cipher.init(2, privKey); // 복호화 모드
		} 
		catch (NoSuchAlgorithmException noAlgorithmEx) {
			Object[] exArgs = {algorithm};
			throw new SGCryptoException("sg.cipher.invalidAlgorithm", exArgs, noAlgorithmEx);
		} 
		catch (NoSuchProviderException noProviderEx) {
			throw new SGCryptoException("sg.common.noSuchProvider", noProviderEx);
		} 
		catch (NoSuchPaddingException paddingEx) {
			throw new SGCryptoException("sg.common.noSuchPadding", paddingEx);
		}
		catch (InvalidKeyException invalidKeyEx) {
			throw new SGCryptoException("sg.cipher.invalidPrivateKey", invalidKeyEx);
		}
		catch (Exception e) {
			throw new SGCryptoException("sg.cipher.decryptInitFail", e);
		} 
	}

	/**
	 * 데이터의 암복호화를 수행한다.
	 * <p>
	 * @param data 처리할 데이타
	 * @param offset 시작 offset
	 * @param length 처리할 길이
	 * @return byte[] 처리된 데이타를 리턴한다.
	 * @throws SGCryptoException JCE 의 예외상황을 Wrapping
	 */
	public byte[] engineUpdate(byte[] data, int offset, int length) throws SGCryptoException 
	{
		byte[] encData = null;

		if(cipher==null)
			throw new SGCryptoException("sg.cipher.moduleInitFail");

		try 
		{
			encData = cipher.update(data, offset, length);
		} 
		catch (ArrayIndexOutOfBoundsException indexEx) {
			throw new SGCryptoException("sg.common.arrayIndexOutOfBounds", indexEx);
		}		
		catch (Exception e) {
			throw new SGCryptoException("sg.cipher.updateFail", e);
		}
		return encData;
	}

	/**
	 * 데이터의 암복호화를 마무리하고 결과를 리턴한다.
	 * <p>
	 * 
	 * @param data 처리할 데이타
	 * @param offset 시작 offset
	 * @param length 처리할 길이
	 * @return byte[] 처리된 데이타를 리턴한다.
	 * @throws SGCryptoException JCE 의 예외상황을 Wrapping
	 */
	public byte[] engineDoFinal(byte[] data, int offset, int length) throws SGCryptoException 
	{
		byte[] resultbytes = null;
		try {
			resultbytes = cipher.doFinal(data, offset, length);
		} 
		catch (IllegalBlockSizeException blockSizeEx) {
			throw new SGCryptoException("sg.cipher.wrongBlockSize", blockSizeEx);
		}
		catch (BadPaddingException badPaddingEx) {
			throw new SGCryptoException("sg.common.noSuchPadding", badPaddingEx);
		}		
		return resultbytes;
	}
	
		
	private boolean isValidAlgorithm (String algorithm ){

		boolean isValidAlgorithm = false;

		for ( int i = 0;i < asCipherAlgo.length; i++){
			
			if (this.algorithm.equals(asCipherAlgo[i])){
				isValidAlgorithm = true;
			}
				
		}
			
		return isValidAlgorithm;
	}	
}
