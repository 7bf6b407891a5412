package com.ellazo.android.util;

import com.sg.welleza.api.asn1.x509.SimpleCertificate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects sign certificates found under given directories. Results accumulate across load calls,
 * and the same directory can appear more than once.
 */
public class CertinfoList {
	
	final String signCertname = "signcert.der";
	final String signKeyname  = "signpri.key";
	
	final String kmCertname = "kmcert.der";
	final String kmKeyname  = "kmpri.key";
	
	ArrayList<CertSet> certsetlist = null;
	CertSet  selectCertSet = null;
	
	ArrayList<String> allowOids   = null;
	ArrayList<String> oidPatterns = null;
	
	public CertinfoList(){
		certsetlist  = new ArrayList<CertSet>();
		allowOids    = new ArrayList<String>();
		oidPatterns  = new ArrayList<String>();
	}
	
	/** 기본 경로의 인증서를 검색한다. */
	public void load(){
		this.load("/sdcard/NPKI/");
	}
	
	public void load(String basepath){
		String [] basepathlist = new String[1];  
		basepathlist[0] = basepath;
		this.load(basepathlist);
	}
	public void load(String[] basepathlist){
		
		for(int i = 0; i < basepathlist.length; i++)
		{
			File f = new File(basepathlist[i]);
			// Only files named signcert.der, in any letter case, are collected. The count argument
			// is not read.
			doDir(f,signCertname,-1);
		}
	}
	
	public void setAllowOid(String oids){
		this.allowOids.add(oids);
		
	}
	
	public void setAllowOid(String[] oids){
		this.allowOids.addAll(Arrays.asList(oids));
	}
	
	public void setAllowOidPattern(String oidpattern){
		this.oidPatterns.add(oidpattern);
	}
	
	public void setAllowOidPattern(String[] oidpattern){
		this.oidPatterns.addAll(Arrays.asList(oidpattern));
	}
	
	/**
	 * this.load(file)함수를 통해 검색된 결과중 해당 index 에 해당하는 인증서를 리턴한다.
	 */
	public CertSet getSearchCert(int index){
		// Throws IndexOutOfBoundsException for an index outside the list. The chosen entry is kept
		// for getCert.
		selectCertSet = certsetlist.get(index);
		return selectCertSet;
	}
	
	public CertSet getCert(){
		// Null until getSearchCert has been called.
		return selectCertSet;
	}
	
	public ArrayList<CertSet> getCertSetList(){
		return certsetlist;
	}
	
	public void clear(){
		certsetlist = new ArrayList<CertSet>();
		selectCertSet = null;
	}
	
	
	/** 일반 파일인지 확인한다. */
	private boolean isFile(File f){
		if(f.isFile())
			return true;
		else
			return false;
	}
	
	/** 하위 디렉토리를 재귀적으로 검색하며 der 또는 key 가 포함된 파일에 대해 doFile() 메소드를 호출한다. */
	private void doDir(File f, String name, int filecount ) {
		int count = 0;
		
		if(isFile(f)) {
			return;
		} else {
			File[] objects = f.listFiles();
			// listFiles gives null for a missing or unreadable path, which is then skipped
			// silently.
			if(objects != null) {
				for(int i = 0; i < objects.length; i++) {
					// The test looks at the whole path, so everything under a directory whose path
					// contains "der" or "key" is passed on. doFile still requires an exact name.
					if(objects[i].toString().indexOf("der") > -1 || objects[i].toString().indexOf("key") > -1){
						doFile(objects[i],name, count);
					}
					// Called for files too; those return at once.
					doDir(objects[i], name, count);
					count++;
				}
			}
		}
	}

	/** name 과 비교하고 일치하는 파일이름이면 컬렉션에 저장한다. */
	private void doFile(File f, String name, int filecount) {
		
		if(f.getName().toLowerCase().equals(name)) 
		{
			SimpleCertificate signcertutil = null;
			try {
				// An unreadable certificate leaves this null and is skipped below.
				signcertutil = new SimpleCertificate(f.getPath());
			} catch (IOException e) {

			}
			// 읽을 수 없는 인증서는 건너뛴다.
			if(signcertutil == null) return;
			
			// May be null. Filtering then skips the certificate, while the unfiltered branch keeps
			// it with an empty policy OID.
			String[] poliyoidlist  = signcertutil.getPolicyIdentifiers();
			
			// 인증서가 포함되어 있는 디렉토리에서 서명용 개인키를 찾는다.
			if(!allowOids.isEmpty() || !oidPatterns.isEmpty())
			{
			   // 인증서 정책을 확인해서 해당하는 정책이면 로딩한다.
			   if(poliyoidlist == null) return;
               
               // A certificate is accepted only if signPri.key sits in this same directory.
               String certpath = f.getPath().substring(0,f.getPath().lastIndexOf(File.separator));
               // Only the first policy OID is compared. The first equal allowed OID ends the loop
               // whether or not the key exists.
               for(String allowoid : allowOids)
               {
                   // 얻어진 인증서 정책아이디가 허용 정책아이디와 같은지 확인한다.
                   if(poliyoidlist[0].equals(allowoid))
                   {
                		// 서명용 개인키는 항상 있어야 한다.
                		String tempsignprikey = certpath + File.separator + "signPri.key";
                		File tempfile = new File(tempsignprikey);
                		if(tempfile.exists())
                		{
                			CertSet certset = new CertSet();
                			certset.setCertPath(certpath	+ File.separator);
                			certset.setSubjectDN(signcertutil.getSubjectDN());
                			certset.setNotAfter(signcertutil.getEndDateString());
                			certset.setPolicyOid(poliyoidlist[0]);
							
                			certsetlist.add(certset);
                			
                		}
                		
                		break;
                   }
               }
               // end for
               
               //허용된 인증서 정책과 별도로 패턴으로 비교해서 패턴에 해당하는 인증서정책인지 비교한다.
               //패턴이 인증서 정책아이디를 포함하고 있으면 일치한다고 판단한다.
               for(String allowpattern : oidPatterns)
               {
                   // 패턴이 얻어진 인증서 정책아이디를 포함하고 있는지 비교한다.
                   // * 이거나 "" 이면 패턴이 없으므로 모든 인증서 경로를 검색결과에 등록시킨다.
            	 if(allowpattern.indexOf(poliyoidlist[0]) > -1 || allowpattern.trim().equals("*") || allowpattern.trim().equals("") )
                   {
            		// 서명용 개인키는 항상 있어야 한다.
            		String tempsignprikey = certpath + File.separator + "signPri.key";
            		File tempfile = new File(tempsignprikey);
            		if(tempfile.exists())
            		{
            			// The certificate is added once per matching pattern, on top of any entry
            			// from the allowed-OID loop.
            			CertSet certset = new CertSet();
            			certset.setCertPath(certpath	+ File.separator);
            			certset.setSubjectDN(signcertutil.getSubjectDN());
            			certset.setNotAfter(signcertutil.getEndDateString());
            			certset.setPolicyOid(poliyoidlist[0]);
						
            			certsetlist.add(certset);
            		}
                   }
               }// end for

			   
	        }else{

	        	// Without filtering, every certificate with signPri.key beside it is kept.
	        	String certpath = f.getPath().substring(0,f.getPath().lastIndexOf(File.separator));
	        	//필터링을 하지 않는 상태이므로 모든 경우에 등록시킨다.
        		String tempsignprikey = certpath + File.separator + "signPri.key";
        		File tempfile = new File(tempsignprikey);
        		if(tempfile.exists())
        		{
        			CertSet certset = new CertSet();
        			certset.setCertPath(certpath + File.separator);
        			certset.setSubjectDN(signcertutil.getSubjectDN());
        			certset.setNotAfter(signcertutil.getEndDateString());
        			
        			if(poliyoidlist != null)
        				certset.setPolicyOid(poliyoidlist[0]);
        			
        			certsetlist.add(certset);
        		}		
			
	        }

		}
	}
	
}
