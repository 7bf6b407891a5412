/*
 * Stand-in for the outside library: settings of a CertPathCollector. An LDAP address, when set,
 * is used instead of the host and port of the certificates' LDAP URLs; a cache path, when set,
 * names the folder where fetched certificates and CRLs are kept.
 */
package com.ellazo.security.certpath;

public class CollectorParameter {
	private String ldapAddress = null;
	private int ldapPort = 389;
	private String cachePath = null;

	public void setLdapAddress(String ldapAddress) {
		this.ldapAddress = ldapAddress;
	}

	public void setLdapPort(int ldapPort) {
		this.ldapPort = ldapPort;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public String getLdapAddress() {
		return ldapAddress;
	}

	public int getLdapPort() {
		return ldapPort;
	}

	public String getCachePath() {
		return cachePath;
	}
}
