package com.sg.welleza.api.cmp;

import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGKeyPair;
import com.sg.welleza.api.key.SGPrivateKey;

/**
 * The subscriber a CMP request is made for: the reference number and authorization code the CA
 * gave at registration, the identification number, the key pairs to certify, the current
 * certificates with the current sign private key, the password for saving the keys and the VID
 * random the request carries.
 */
public class UserInfo {
	private String referNumber;
	private String authCode;
	private String idn;
	private SGKeyPair signKeyPair;
	private SGKeyPair kmKeyPair;
	private SGCertificate signCert;
	private SGCertificate kmCert;
	private SGPrivateKey signPriKey;
	private String password;
	private byte[] random;

	public String getReferNumber() {
		return referNumber;
	}

	public void setReferNumber(String referNumber) {
		this.referNumber = referNumber;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getIdn() {
		return idn;
	}

	public void setIdn(String idn) {
		this.idn = idn;
	}

	public SGKeyPair getSignKeyPair() {
		return signKeyPair;
	}

	public void setSignKeyPair(SGKeyPair signKeyPair) {
		this.signKeyPair = signKeyPair;
	}

	public SGKeyPair getKmKeyPair() {
		return kmKeyPair;
	}

	public void setKmKeyPair(SGKeyPair kmKeyPair) {
		this.kmKeyPair = kmKeyPair;
	}

	public SGCertificate getSignCert() {
		return signCert;
	}

	public void setSignCert(SGCertificate signCert) {
		this.signCert = signCert;
	}

	public SGCertificate getKmCert() {
		return kmCert;
	}

	public void setKmCert(SGCertificate kmCert) {
		this.kmCert = kmCert;
	}

	/** The private key of the current sign certificate (signs KUR and RR). */
	public SGPrivateKey getSignPriKey() {
		return signPriKey;
	}

	public void setSignPriKey(SGPrivateKey signPriKey) {
		this.signPriKey = signPriKey;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte[] getRandom() {
		return random;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}
}
