/*
 * Pairs a signer's certificate with a signing-time string, which stays null when the signer had no
 * signing-time attribute. It has no validation.
 */
package com.sg.welleza.api.pkcs7;

import com.sg.welleza.api.key.SGCertificate;

public class SGSignatureInfo {
	private String signTime = null;
	private SGCertificate sgCertificate = null;

	public SGSignatureInfo() {
	}
	
	public SGSignatureInfo(SGCertificate sgCertificate, String signTime) {
		this.signTime = signTime;
		this.sgCertificate = sgCertificate;
	}
	
	public SGCertificate getSignCertificate() {
		return sgCertificate;
	}

	public void setSignCertificate(SGCertificate sgCertificate) {
		this.sgCertificate = sgCertificate;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}
}
