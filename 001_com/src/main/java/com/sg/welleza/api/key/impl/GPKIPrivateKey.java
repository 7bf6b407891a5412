/*
 * Holds a GPKI private key both as encoded bytes and as the decrypted key object. Every
 * constructor records the bytes, use type and password, then calls doDecode, which decrypts the
 * bytes with the password and tries to read the VID random value. A wrong password or bad data
 * therefore fails construction with SGCryptoException. The getters return the stored fields as
 * set.
 */
package com.sg.welleza.api.key.impl;

import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.exception.GpkiApiException;
import com.gpki.gpkiapi.pkcs.Pkcs5;
import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.util.SGUtil;

import java.io.IOException;

public class GPKIPrivateKey implements SGPrivateKey {

	private byte[] privKey;
	private PrivateKey privateKey = null;
	/**
	 * Stays null when the key carries no VID random value; see doDecode.
	 */
	private byte[] random = null;
	private int useType;
	private String password;    // 보안토큰의 경우 PIN번호, GPKI의 경우 Password
	private boolean isEncPassword = false;

	/**
	 * @param privKey     개인키 원본데이터
	 * @param useType     SGKeySpec에 정의한 상수값 사용.(SINGATURE, ENVELOP ...)
	 * @param password   비밀번호
	 * @throws SGCryptoException
	 */
	public GPKIPrivateKey(byte[] privKey, int useType, String password) throws SGCryptoException {
		// Byte input may be PEM or DER; PEM is converted, so doDecode receives DER bytes from this
		// constructor.
		if (SGUtil.isDerKey(privKey)) {
			this.privKey = privKey;
		} else {
			this.privKey = SGUtil.pemToDerKey(privKey);
		}
		this.useType = useType;
		this.password = password;
		
		doDecode();
	}

	public GPKIPrivateKey(byte[] privKey, int useType, String password, boolean isEncPassword) throws SGCryptoException {
		if (SGUtil.isDerKey(privKey)) {
			this.privKey = privKey;
		} else {
			this.privKey = SGUtil.pemToDerKey(privKey);
		}
		this.useType = useType;
		this.password = password;
		this.isEncPassword = isEncPassword;
		
		doDecode();
	}

	/**
	 * @param filePath    개인키 파일 패스
	 * @param useType     SGKeySpec에 정의한 상수값 사용.(SINGATURE, ENVELOP ...)
	 * @param password   비밀번호
	 * @throws SGCryptoException
	 */
	public GPKIPrivateKey(String filePath, int useType, String password) throws SGCryptoException {
		byte[] privKey = null;
		
		try {
			// Unlike the byte-array constructors, file contents go to doDecode as read, with no
			// PEM-to-DER conversion.
			privKey = SGFile.readBytes(filePath);
		} catch (IOException e) {
			throw new SGCryptoException("sg.common.ioexception", e);
		}
		
		this.privKey = privKey;
		this.useType = useType;
		this.password = password;
		
		doDecode();
	}

	public GPKIPrivateKey(String filePath, int useType, String password, boolean isEncPassword) throws SGException {
		byte[] privKey = null;
		
		try {
			privKey = SGFile.readBytes(filePath);
		} catch (IOException e) {
			// This variant wraps read failures in SGException, whereas the three-argument file
			// constructor uses SGCryptoException.
			throw new SGException("sg.common.ioexception", e);
		}
		
		this.privKey = privKey;
		this.useType = useType;
		this.password = password;
		this.isEncPassword = isEncPassword;
		
		doDecode();
	}

	public byte[] getEncoded() {
		return privKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public int getUseType() {
		return useType;
	}

	public String getPassword() {
		return password;
	}

	public boolean getIsEncPassword() {
		return isEncPassword;
	}

	public String getKeyType() {
		return "GPKI";
	}

	public byte[] getRandom() {
		return random;
	}

	// RFC3280의 경우에는 random값이 존재하지 않음.
	private void doDecode() throws SGCryptoException {
		try {
			// Decryption must come before the random lookup, which reads from the decrypted key.
			privateKey = new Pkcs5().decrypt(privKey, password);
		} catch (GpkiApiException e) {
			throw new SGCryptoException(e);
		}
		
		try {
			random = privateKey.getRandomForVID();
		} catch (GpkiApiException e) {    // RFC3280 개인키라서 랜덤값이 존재하지 않는 경우
			// A null random marks a key without a VID random value; getRandom then returns null.
			random = null;
		}
	}

}
