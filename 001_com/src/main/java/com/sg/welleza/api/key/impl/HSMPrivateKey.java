/*
 * Describes a private key held in a hardware module by reference only: use type, alias, password,
 * module configuration and an encrypted-password flag. No key material is stored, so getEncoded
 * and getPrivateKey throw IllegalStateException and getRandom returns null. Callers must work
 * through the alias and module configuration instead.
 */
package com.sg.welleza.api.key.impl;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGPrivateKey;

import java.security.PrivateKey;

public class HSMPrivateKey implements SGPrivateKey {

	private int useType;
	private String password;
	private boolean encryptedPasswd = false;
	private String alias; // alias = {Container name}.P{0,1}   native 우선, p11
	private String moduleConfig = null;
	
	/**
	 * @param useType     SGKeySpec에 정의한 상수값 사용.(SINGATURE, ENVELOP ...)
	 * @param alias   alias of native or p11 (가명, RSA / ECC)
	 * @param password   비밀번호
	 * @throws SGCryptoException
	 */
	
	public HSMPrivateKey(int useType, String alias, String password, String moduleConfig) throws SGCryptoException {
		// Values are stored without checks, and nothing here contacts a module.
		this.useType = useType;
		this.password = password;
		this.alias = alias;
		this.moduleConfig = moduleConfig;		
	}
	
	public HSMPrivateKey(int useType, String alias, String password, boolean encryptedPasswd, String moduleConfig) throws SGCryptoException {
		// Delegates field setup to the four-argument constructor, then overrides the flag that
		// otherwise defaults to false.
		this(useType, alias, password, moduleConfig);
		this.encryptedPasswd = encryptedPasswd;
	}

	public byte[] getEncoded() {
		throw new IllegalStateException("HSMPrivateKey is not supported key type!!");
	}

	public PrivateKey getPrivateKey() {
		throw new IllegalStateException("HSMPrivateKey is not supported key type!!");
	}

	public int getUseType() {
		return useType;
	}

	public String getPassword() {
		return password;
	}

	public boolean getIsEncPassword() {
		return encryptedPasswd;
	}

	public String getKeyType() {
		return "HSM";
	}
	
	public String getModuleConfig() {
		return moduleConfig;
	}

	public String getAlias() {
		return alias;
	}

	public byte[] getRandom() {
		return null;
	}
}
