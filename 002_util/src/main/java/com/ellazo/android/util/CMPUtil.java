/*
 * Runs certificate-management commands over one shared CMPConnection and stores what the server
 * returns as files on disk. Each command method opens conn, fetches the issuer certificate with a
 * General command on that same connection, configures its own command, executes it and closes conn
 * in a finally block. Initialization, key update and key recovery hand their result map to
 * saveCertificate through a listener, which writes the encrypted private keys, certificates and CA
 * data under baseDir. Two static helpers work on key and certificate files already on disk, for
 * signing and for reading the key's random value.
 */
package com.ellazo.android.util;

import com.ellazo.security.provider.PKCS8Util;
import com.sg.welleza.api.SGAPI;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPEventListener;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.cmp.cmd.General;
import com.sg.welleza.api.cmp.cmd.Initialization;
import com.sg.welleza.api.cmp.cmd.KeyRecovery;
import com.sg.welleza.api.cmp.cmd.KeyUpdate;
import com.sg.welleza.api.cmp.cmd.Revocation;
import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.impl.NPKICertificate;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;
import com.sg.welleza.api.key.impl.RAWPrivateKey;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.util.Map;

public class CMPUtil {

	private CMPConnection conn = null;
	/**
	 * Concatenated directly in front of the organization folder in saveCertificate, so it needs a
	 * trailing separator: "/sdcard/NPKI/" gives "/sdcard/NPKI/<org>/USER/<dn>/", while
	 * "/sdcard/NPKI" would merge into "/sdcard/NPKI<org>".
	 */
	private String baseDir = "";
	
	static{
		// Runs once, when the class loads, so the API is initialised before any instance or static
		// helper uses it.
		SGAPI.init();
	}
	
	public CMPUtil(CMPConnection conn, String baseDir){
		this.conn = conn;
		this.baseDir = baseDir;
	}
	
	/**
	 * Does not connect by itself; the do* methods call it after conn.connect() so the General
	 * command and their own command share one open connection.
	 */
	public SGCertificate getIssuerCert(UserInfo userInfo) throws CMPException, IOException{
		General cmd = new General(userInfo);
		cmd.setConnection(conn);
		cmd.execute();
		
		return cmd.getIssuerCert();
	}
	
	public void doCertificateHold(UserInfo userInfo) throws CMPException, IOException {
		// Delegates to doRevocation with the fixed reason code 2.
		this.doRevocation(userInfo, 2);
	}
	
	public void doRevocation(UserInfo userInfo, int reasonFlag) throws CMPException, IOException{
		conn.connect();
		try{
			Revocation cmd = new Revocation(userInfo);
			// Fetched inside the try, so conn is still closed if this lookup fails.
			cmd.setIssuerCert(this.getIssuerCert(userInfo));
			cmd.setConnection(conn);
			cmd.setReason(reasonFlag);
			cmd.setListener(new CMPEventListener() {
				@SuppressWarnings("unchecked")
				public void onSuccess(Object obj) throws CMPException {
					Map data = (Map) obj;
				}
			});
			
			cmd.execute();
		}finally{
			// Closes the connection whether execute succeeds or throws, including exceptions
			// raised inside the listener.
			conn.close();
		}
	}
	
	public void doRecovery(UserInfo userInfo) throws CMPException, IOException{
		conn.connect();
		
		try{
			KeyRecovery cmd = new KeyRecovery(userInfo);
			cmd.setIssuerCert(this.getIssuerCert(userInfo));
			cmd.setKeyBackup(false);
			cmd.setConnection(conn);
			
			// A final copy is needed so the anonymous listener can capture the user info.
			final UserInfo ui = userInfo;
			
			cmd.setListener(new CMPEventListener() {
				@SuppressWarnings("unchecked")
				public void onSuccess(Object obj) throws CMPException {
					Map data = (Map) obj;
					try {
						// The map keys "caPubs", "signCert" and "kmCert" must hold a byte array
						// and two SGCertificate objects, or the casts throw ClassCastException.
						saveCertificate(
								baseDir, 
								ui, 
								(byte[])data.get("caPubs"), 
								(SGCertificate) data.get("signCert"),
								(SGCertificate) data.get("kmCert"));
					} catch (IOException e) {
						// Wrapped because onSuccess may only throw CMPException.
						throw new CMPException(e);
					}
				}
			});
			
			cmd.execute();
		}finally{
			conn.close();
		}
	}

	public void doUpdate(UserInfo userInfo) throws CMPException, IOException{
		conn.connect();
		
		try{
			KeyUpdate cmd = new KeyUpdate(userInfo);
			cmd.setIssuerCert(this.getIssuerCert(userInfo));
			cmd.setKeyBackup(false);
			cmd.setConnection(conn);
			
			final UserInfo ui = userInfo;
			
			cmd.setListener(new CMPEventListener() {
				@SuppressWarnings("unchecked")
				public void onSuccess(Object obj) throws CMPException {
					Map data = (Map) obj;
					try {
						saveCertificate(
								baseDir, 
								ui, 
								(byte[])data.get("caPubs"), 
								(SGCertificate) data.get("signCert"),
								(SGCertificate) data.get("kmCert"));
					} catch (IOException e) {
						throw new CMPException(e);
					}
				}
			});
			
			cmd.execute();
		}finally{
			conn.close();
		}
	}

	//-- 인증서 토큰의 인증서를 폐지한다.	
	public void doRevocation(UserInfo userInfo) throws CMPException, IOException{
		conn.connect();
		try{
			Revocation cmd = new Revocation(userInfo);
			cmd.setIssuerCert(this.getIssuerCert(userInfo));
			cmd.setConnection(conn);
			cmd.setListener(new CMPEventListener() {
				@SuppressWarnings("unchecked")
				public void onSuccess(Object obj) throws CMPException {
					Map data = (Map) obj;
				}
			});
			
			cmd.execute();
		}finally{
			conn.close();
		}
	}
	
	//-- 인증서 토큰의 인증서를 초기화 한다.
	public void doInitialize(UserInfo userInfo) throws CMPException, IOException{
		// Same flow as doUpdate and doRecovery, but builds an Initialization command; the issued
		// certificates are saved through the listener.
		conn.connect();
		try{
			Initialization ic = new Initialization(userInfo);
			ic.setIssuerCert(this.getIssuerCert(userInfo));
			ic.setKeyBackup(false);
			ic.setConnection(conn);
			
			final UserInfo ui = userInfo;
			
			ic.setListener(new CMPEventListener() {
				@SuppressWarnings("unchecked")
				public void onSuccess(Object obj) throws CMPException {
					Map data = (Map) obj;
					try {
						saveCertificate(
								baseDir, 
								ui, 
								(byte[])data.get("caPubs"), 
								(SGCertificate) data.get("signCert"),
								(SGCertificate) data.get("kmCert"));
					} catch (IOException e) {
						throw new CMPException(e);
					}
				}
			});
			
			ic.execute();
		}finally{
			conn.close();
		}
	}
	
	/**
	 * 인증서를 저장한다.
	 * @param baseDir
	 * @param userInfo
	 * @param caPubs
	 * @param signCert
	 * @param kmCert
	 * @throws IOException
	 */
	public void saveCertificate(String baseDir, UserInfo userInfo, byte[] caPubs,
			SGCertificate signCert, SGCertificate kmCert) throws IOException{
		
		PrivateKey signPriKey = null;
		try {
			// Both key pairs must report type "RAW" (case-insensitive); otherwise
			// IllegalStateException is thrown before any directory or file is created.
			if(!userInfo.getSignKeyPair().getPrivate().getKeyType().toUpperCase().equals("RAW")){
				throw new IllegalStateException("private key is not raw");
			}
			signPriKey = ((RAWPrivateKey)userInfo.getSignKeyPair().getPrivate()).getPrivateKey();
			
			PrivateKey kmPriKey = null;
			if(!userInfo.getKmKeyPair().getPrivate().getKeyType().toUpperCase().equals("RAW")){
				throw new IllegalStateException("private key is not raw");
			}
			kmPriKey = ((RAWPrivateKey)userInfo.getKmKeyPair().getPrivate()).getPrivateKey();

			/// SIGN
			PKCS8Util pkcs8 = new PKCS8Util(signPriKey);
			// The signing key is encrypted with the password and the user's random value; the KM
			// key below is encrypted with the password only.
			pkcs8.encrypt(userInfo.getPassword(), userInfo.getRandom());
			
			String dn_name  = signCert.getSubjectDN();
			String cert_org = CommonUtil.getOrgName(dn_name);

			// The directory is built from the signing certificate's subject DN and the
			// organization name derived from it, so both key sets land in one folder per DN.
			String certPath = baseDir + cert_org + "/USER/" + dn_name +"/";
			
			// 디렉토리를 생성한다.
			File certdir = new File(certPath);
			if(!certdir.exists()){
				certdir.mkdirs();
			}
			
			// Writing the files again for the same DN overwrites the earlier key and certificate
			// files in that folder.
			SGFile.writeBytes(pkcs8.getEncoded(), certPath + "signPri.key");
			SGFile.writeBytes(signCert.getEncoded(), certPath + "signCert.der");

			pkcs8 = new PKCS8Util(kmPriKey);
			pkcs8.encrypt(userInfo.getPassword());

			SGFile.writeBytes(pkcs8.getEncoded(), certPath + "kmPri.key");
			SGFile.writeBytes(kmCert.getEncoded(), certPath + "kmCert.der");
			
			// The CA data is written as received, without encryption.
			SGFile.writeBytes(caPubs, certPath + "CaPubs");
		}finally{
			// Only drops the local reference to the decrypted signing key; the finally runs even
			// when a check or write throws.
			signPriKey = null;			
		}
	}
	
	
	
	/**
	 * Decrypts the key file with user_passwd, loads the certificate, and signs p12Bytes with
	 * SHA256withRSA. Any failure is caught and printed, so callers get null instead of an
	 * exception.
	 */
	public static byte[] signData(String authCode, String signCertFilePath, String signKeyFilePath, String user_passwd, byte[] p12Bytes) {
		byte[] signBytes = null;
		
		try {
			//key load
			NPKIPrivateKey priKey = new NPKIPrivateKey(SGFile.readBytes(signKeyFilePath), 0, user_passwd);
			//cert
			NPKICertificate cert = new NPKICertificate(SGFile.readBytes(signCertFilePath));
		        
			SGSigner signer = new SGSigner("SHA256withRSA"); 
			  signer.init(priKey, cert); 
			  signer.update(p12Bytes); 
			  signBytes = signer.sign();
		         
		  } catch (Exception e) { 
			  e.printStackTrace(); 
		  }
	        
  
		System.out.println("### signBytes : " + signBytes);
	        
		return signBytes;
	}
	
	/**
	 * Decrypts the key file with the password and returns the random value the key object exposes;
	 * any exception yields null.
	 */
	public static byte[] getRbytes (String signKeyFilePath, String user_passwd) {
		try {
			//key load
			NPKIPrivateKey priKey = new NPKIPrivateKey(SGFile.readBytes(signKeyFilePath), 0, user_passwd);
			return priKey.getRandom();
	        }
		  catch (Exception e) { 
			  System.out.println("### e : " + e.toString());
			  return null; 
		  }
	}
}
