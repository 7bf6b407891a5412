/*
 * Holds one certificate found on disk: its directory path, subject DN, expiry string and first
 * policy OID. Every field starts as an empty string, so unset getters return "" rather than null.
 */
package com.ellazo.android.util;

public class CertSet {
	private String certpath    = "";
	private String subjectdn   = "";
	private String lastdate    = "";
	private String policyOid   = "";
	
	public void setCertPath(String path){
		this.certpath = path;
	}
	public void setSubjectDN(String dn){
		this.subjectdn = dn;
	}
	public void setNotAfter(String datestr){
		this.lastdate = datestr;
	}
	public void setPolicyOid(String oidstr){
		this.policyOid = oidstr;
	}
	
	public String getCertPath(){
		return this.certpath;
	}
	public String getSubjectDN(){
		return this.subjectdn;
	}
	public String getNotAfter(){
		return this.lastdate;
	}
	public String getPolicyOid(){
		return this.policyOid;
	}
}
