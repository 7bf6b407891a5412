/*
 * Stand-in for the outside library: the X.509 certificate its provider parses. Hands on to the
 * JDK's certificate; issuer and subject are X509Principal (an X509Name).
 */
package com.ellazo.security.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class X509CertificateObject extends X509Certificate {
	private X509Certificate c;
	private X509Principal issuer;
	private X509Principal subject;

	X509CertificateObject(X509Certificate c) throws CertificateParsingException {
		this.c = c;
		try {
			issuer = new X509Principal(c.getIssuerDN(), c.getIssuerX500Principal().getEncoded());
			subject = new X509Principal(c.getSubjectDN(), c.getSubjectX500Principal().getEncoded());
		} catch (IOException e) {
			throw new CertificateParsingException(e);
		}
	}

	public Principal getIssuerDN() {
		return issuer;
	}

	public Principal getSubjectDN() {
		return subject;
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		c.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		c.checkValidity(date);
	}

	public int getVersion() {
		return c.getVersion();
	}

	public BigInteger getSerialNumber() {
		return c.getSerialNumber();
	}

	public X500Principal getIssuerX500Principal() {
		return c.getIssuerX500Principal();
	}

	public X500Principal getSubjectX500Principal() {
		return c.getSubjectX500Principal();
	}

	public Date getNotBefore() {
		return c.getNotBefore();
	}

	public Date getNotAfter() {
		return c.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return c.getTBSCertificate();
	}

	public byte[] getSignature() {
		return c.getSignature();
	}

	public String getSigAlgName() {
		return c.getSigAlgName();
	}

	public String getSigAlgOID() {
		return c.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return c.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return c.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return c.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return c.getKeyUsage();
	}

	public int getBasicConstraints() {
		return c.getBasicConstraints();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return c.hasUnsupportedCriticalExtension();
	}

	public Set getCriticalExtensionOIDs() {
		return c.getCriticalExtensionOIDs();
	}

	public Set getNonCriticalExtensionOIDs() {
		return c.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return c.getExtensionValue(oid);
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return c.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		c.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		c.verify(key, sigProvider);
	}

	public PublicKey getPublicKey() {
		return c.getPublicKey();
	}

	public String toString() {
		return c.toString();
	}
}
