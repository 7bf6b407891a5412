/*
 * Static helpers that turn certificate data into display text and build a PKCS#12 bundle. The
 * string helpers take distinguished names, date strings, key-usage flags and extension values and
 * return labels or multi-line text, and several return an empty string when the input lacks the
 * expected part. deleteFolder removes a directory tree from the bottom up. getP12Bytes reads a
 * signing certificate and key, plus an optional second pair, from one directory and encodes them
 * under the user's password.
 */
package com.ellazo.android.util;

import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGKeySpecFactory;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.NPKICertificate;
import com.sg.welleza.api.pkcs12.SGPKCS12;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import signgate.core.crypto.util.KicaUtil;

public class CommonUtil {
	
	/**
	 * Drops everything up to and including the first comma, so "E100,Bad password" becomes "Bad
	 * password"; text without a comma is returned unchanged.
	 */
	public static String getIssueErrorMsg(String msg){
		if(msg.indexOf(",")>-1) msg = msg.substring(msg.indexOf(",")+1);
		return msg;
	}
	
	/**
	 * Takes the text between the CN= tag and the first comma, so "CN=user01,OU=dev" gives
	 * "user01". The upper-case tag is recognized only at the start, and lower-case cn= anywhere.
	 * If the substring call throws, for example because there is no comma, the result is "".
	 */
	public static String getName(String dn_name){
		String name = "";
		try {			
			if(dn_name.startsWith("CN=")){
				name = dn_name.substring(dn_name.indexOf("CN=")+3,dn_name.indexOf(","));
			}else{
				name = dn_name.substring(dn_name.indexOf("cn=")+3,dn_name.indexOf(","));
			}
		} catch(Exception e) {}
		
		return name;
	}

	/**
	 * Matches each organization attribute case-insensitively as a substring of the whole DN and
	 * returns a fixed Korean label. The checks run in this order and the first match wins; an
	 * unknown organization yields "".
	 */
	public static String getCertOrg(String dn_name){
		String cert_org = "";
		if(dn_name.toLowerCase().indexOf("o=kica")>-1) {
			cert_org = "한국정보인증";
		}else if(dn_name.toLowerCase().indexOf("o=crosscert")>-1){
			cert_org = "한국전자인증";
		}else if(dn_name.toLowerCase().indexOf("o=ncasign")>-1){
			cert_org = "한국전산원";
		}else if(dn_name.toLowerCase().indexOf("o=signkorea")>-1){
			cert_org = "코스콤";
		}else if(dn_name.toLowerCase().indexOf("o=tradesign")>-1){
			cert_org = "KTNET";
		}else if(dn_name.toLowerCase().indexOf("o=yessign")>-1){
			cert_org = "금융결제원";
		}		
		
		return cert_org;
	}


	/**
	 * Substring test, so any OID string that contains this value returns true.
	 */
	public static boolean isKICACert(String oid){
		boolean iskica=false;
		if(oid.toLowerCase().indexOf("1.2.410.200004.5.2")>-1) {
			iskica = true;
		}
		
		return iskica;
	}
	
	/**
	 * Expects yyyyMMdd in the first eight characters and wraps them in Korean year/month/day text
	 * with a validity suffix; a shorter string makes substring throw, and the result is "".
	 */
	public static String getLastDate(String strlastdate){
		String lastdate = "";
		
		try {			
			lastdate = strlastdate.substring(0, 4)+"년"+ strlastdate.substring(4, 6)
					+"월"+ strlastdate.substring(6, 8) + "일 까지 유효함";
		} catch(Exception e) {}
		
		return lastdate;
	}

	/**
	 * Keeps the first ten characters, or returns "" if the input is shorter.
	 */
	public static String getDateString(String str){
		String lastdate = "";
		
		try {			
			lastdate = str.substring(0, 10);
			
		} catch(Exception e) {}
		
		return lastdate;
	}

	/**
	 * Runs the same checks in the same order as getCertOrg but returns a Latin label, and falls
	 * back to "test" when nothing matches.
	 */
	public static String getOrgName(String dn_name){
		String cert_org = "";
		if(dn_name.toLowerCase().indexOf("o=kica")>-1) {
			cert_org = "KICA";
		}else if(dn_name.toLowerCase().indexOf("o=crosscert")>-1){
			cert_org = "CrossCert";
		}else if(dn_name.toLowerCase().indexOf("o=ncasign")>-1){
			cert_org = "NCASign";
		}else if(dn_name.toLowerCase().indexOf("o=signkorea")>-1){
			cert_org = "SignKorea";
		}else if(dn_name.toLowerCase().indexOf("o=tradesign")>-1){
			cert_org = "TradeSign";
		}else if(dn_name.toLowerCase().indexOf("o=yessign")>-1){
			cert_org = "yessign";
		}		
		else{
			cert_org = "test";
		}
		
		return cert_org;
	}

	/**
	 * Parses fourteen digits as yyyyMMddHHmmss and prints them again as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDate(String date){
		Date newDate = null; 
		
		try { 
			newDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(date); 
		} catch (ParseException e) { }
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
		return sdf.format(newDate);
	}	
	
	/**
	 * Flag i maps to name i, in X.509 key-usage bit order. Set flags are joined with commas and
	 * the trailing comma is cut, so {true,false,true} gives "DigitalSignature,KeyEncipherment";
	 * with no set flags the result is "".
	 */
	public static String getKeyUsage(boolean[] keyUsage){
		String result = "";
		String[] keyUsageStr = {"DigitalSignature","NonRepudiation","KeyEncipherment","DataEncipherment","KeyAgreement","KeyCertSign","CRLSign",
				"EncipherOnly","DecipherOnly"};
		
		for(int i=0; i<keyUsage.length;i++){
			if(keyUsage[i]){
				result+=keyUsageStr[i]+",";
			}
		}
		if(result.endsWith(",")) result=result.substring(0,result.length()-1);
		
		return result;
	}
	
	/**
	 * Formats one policy entry, always numbered [1], with CRLF breaks and a five-space indent.
	 */
	public static String getPolicyString(String oid){
		String str = "[1]Certificate Policy:"+"\r\n"+"     Policy Identifier="+oid;
		
		return str;
	}	
	
	/**
	 * Writes one key=value line per entry, in Hashtable iteration order rather than insertion
	 * order. The value under VID must be a byte array and is shown as hex; other values are shown
	 * as their string form.
	 */
	public static String getSubjectAltNameString(Hashtable ht){
		
		Set set = ht.keySet();
		Iterator it = set.iterator();
	      
		String str = "";
		Object obj=null;
		
		while(it.hasNext()){			
			obj = it.next();
			
			if(obj.equals("VID")){
				str += obj+"="+ KicaUtil.toHexString((byte[])ht.get(obj))+ "\n";
			}else{
				str += obj+"="+ht.get(obj)+ "\n";
			}
		}
		
		ht=null;
		obj=null;
		set=null;
		it=null;
		return str;
	}	
	
	/**
	 * Builds one access entry naming the OCSP method OID, with the same layout as getCrlDPString.
	 */
	public static String getAuthorityInfoAccessString(String url){
		String str = "[1]Authority Info Access"+"\r\n"+"     Access Method=온라인 인증서 상태 프로토콜 (1.3.6.1.5.5.7.48.1)"+"\r\n"+"     Alternative Name:"+"\r\n"+"          URL="+url;
		
		return str;
	}
	
	public static String getCrlDPString(String url){
		
		String str = "[1]CRL Distribution Point"+"\r\n"+"     Distribution Point Name:"+"\r\n"+"          Full Name:"+"\r\n"+"               URL="+url;
		
		return str;		
	}
	
	/**
	 * Empties subfolders before deleting them, because a non-empty directory cannot be removed.
	 * listFiles returns null for a plain file or on an I/O error, and that case is treated as
	 * having no children. Failures on children are ignored; the result is true whenever the target
	 * no longer exists.
	 */
	public static boolean deleteFolder(File targetFolder){
		File[] childFile = targetFolder.listFiles();
		int size = childFile != null ? childFile.length : 0;
		
		if(size > 0){
			for(int i = 0; i <  size; i++){
				if(childFile[i].isFile()){
					childFile[i].delete();
				}else{
					deleteFolder(childFile[i]);
				}
			}
		}
		
		targetFolder.delete();
		
		return ! targetFolder.exists();
	}
	

	/**
	 * Always adds signCert.der with signPri.key. It adds kmCert.der with kmPri.key only when that
	 * certificate file exists. An RSA public key selects the NPKI factories, and any other
	 * algorithm selects GPKI. One password unlocks both keys and protects the output. Any
	 * exception is printed and the method returns null.
	 */
	public static byte[] getP12Bytes(String cert_home, String user_passwd) {
		
		byte[] p12Bytes = null;
	
		try {
			
			String signCertFilePath = cert_home + "/signCert.der";
			String signKeyFilePath = cert_home + "/signPri.key";
			
			// 공개키 알고리즘 확인용
			NPKICertificate signCertUtil = new NPKICertificate(SGFile.readBytes(signCertFilePath));			
			String publickeyAlgorithm = signCertUtil.getX509Certificate().getPublicKey().getAlgorithm();
			
			byte[] signCertBytes = SGFile.readBytes( signCertFilePath );
			
			String kmCertFilePath = cert_home + "/kmCert.der";
			String kmKeyFilePath = cert_home + "/kmPri.key";
			byte[] kmCertBytes = null;
			
			SGCertificate sgCertificate=null;
			SGPrivateKey sgPrivateKey=null;			
			
			SGPKCS12 p12Util = new SGPKCS12();
	
			// 거래용 인증서로 설정
			if(publickeyAlgorithm.equals("RSA")){
				SGCertificateFactory factory = SGCertificateFactory.getInstance("NPKI");
				sgCertificate = factory.generateCertificate(signCertBytes);
				sgPrivateKey = SGKeyFactory.getInstance("NPKI").generatePrivate(
						SGKeySpecFactory.getInstance().getNPKIPrivateKeySpec(
								0, signKeyFilePath, user_passwd));

			}else{
				SGCertificateFactory factory = SGCertificateFactory.getInstance("GPKI");
				sgCertificate = factory.generateCertificate(signCertBytes);
				sgPrivateKey = SGKeyFactory.getInstance("GPKI").generatePrivate(
						SGKeySpecFactory.getInstance().getGPKIPrivateKeySpec(
								0, signKeyFilePath, user_passwd));				
			}
			// Runs before the optional pair is loaded, because sgCertificate and sgPrivateKey are
			// reused for that pair.
			p12Util.setCertificate(SGPKCS12.SIGN_CERT, sgCertificate, sgPrivateKey);
	
			// 암호용 인증서 설정
			File kmCertFile = new File(kmCertFilePath);
			
			// 암호용 인증서가 있는 경우에만 설정한다.
			if (kmCertFile.exists()) {
				kmCertBytes = SGFile.readBytes( kmCertFilePath );
	
				if(publickeyAlgorithm.equals("RSA")){
					SGCertificateFactory factory = SGCertificateFactory.getInstance("NPKI");
					sgCertificate = factory.generateCertificate(kmCertBytes);
					sgPrivateKey = SGKeyFactory.getInstance("NPKI").generatePrivate(
							SGKeySpecFactory.getInstance().getNPKIPrivateKeySpec(
									1, kmKeyFilePath, user_passwd));
				 }else{
					SGCertificateFactory factory = SGCertificateFactory.getInstance("GPKI");
					sgCertificate = factory.generateCertificate(kmCertBytes);
					sgPrivateKey = SGKeyFactory.getInstance("GPKI").generatePrivate(
							SGKeySpecFactory.getInstance().getGPKIPrivateKeySpec(
									1, kmKeyFilePath, user_passwd));
				 }
				p12Util.setCertificate(SGPKCS12.KM_CERT, sgCertificate, sgPrivateKey);				
			}
	
			p12Bytes = p12Util.encode(user_passwd);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return p12Bytes;
	}	
}
