/*
 * Encrypts and decrypts password strings with SGBlockCipher under two schemes. The secu methods
 * use one fixed key and two rounds: encrypt, Base64-encode, encrypt that text again,
 * Base64-encode; decryption undoes the rounds in reverse. encrypt and decrypt use one round under
 * a key taken from a digest of an identifier read from an external command's output. That
 * identifier is cached in static state, so a value only decrypts where the same identifier is
 * produced.
 */
package com.sg.welleza.api.util;

import com.sg.welleza.api.crypto.SGBase64;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.exception.SGCryptoException;

import java.io.InputStream;
import java.util.Properties;

import signgate.core.provider.SignGATE;

/**
 * password 관련 암호화/복호화 기능 제공 유틸 클래스
 *
 */
public class PasswordUtil {
	/**
	 * secu.cfg 파일 설정값중 platform=0 일때 password 복호화를 위한 메소드
	 */
	public String decryptSecuXML1(String encPasswd) {

		// Does the same work as decryptSecuPass, but prints the stack trace and returns null on
		// failure instead of throwing.
		System.out.println("***************** secu.cfg에서 platform=0 의 경우 *******************");
		String decData = null;
		SGBlockCipher cu = null;
		
		try {
			// 블록 암호 API 인스턴스 생성
			cu = new SGBlockCipher();
			
			// 복호화를 위한 비밀키 정보를 사용하여 비밀키 생성
			String seed = "0123456789012345";
			// Both constructor arguments come from the same fixed bytes as defaultSalt, so output
			// of encryptSecuPass decrypts here.
			SGSecretKey seKey = new SGSecretKey(seed.getBytes(), seed.getBytes());
			
			// 블록 암호 API init (2: 복호화 모드)
			cu.init(SGBlockCipher.DECRYPT_MODE, seKey);
			
			// 데이터 복호화
			decData = new String(cu.doFinal(SGBase64.decode(encPasswd)));
			// The first round's plaintext is itself Base64 text of the inner ciphertext, so it is
			// decoded and decrypted once more.
			decData = new String(cu.doFinal(SGBase64.decode(decData)));
			
			cu.doFinal();
		}
		catch( Exception e ) {
		    System.out.println("# encData Exception");
			e.printStackTrace();
		}
		
		return decData;
	}

    /**
     * Key material shared by encryptSecuPass and decryptSecuPass; changing it leaves earlier
     * stored values undecryptable.
     */
    private static final byte[] defaultSalt =  "0123456789012345".getBytes();
	public static final String encryptSecuPass(String passwd) throws Exception {
        SGBlockCipher cu = new SGBlockCipher();
        try {
            SGSecretKey key = new SGSecretKey(defaultSalt, defaultSalt);
            cu.init(SGBlockCipher.ENCRYPT_MODE, key);
            // The inner ciphertext is Base64-encoded before the second round, so the second round
            // works on text; String.getBytes uses the platform default charset on both sides.
            String encrypted = SGBase64.encode(cu.doFinal(passwd.getBytes()));
            return SGBase64.encode(cu.doFinal(encrypted.getBytes()));
        } finally {
            // Runs even when init or doFinal throws.
            if (cu != null)
                cu.doFinal();
        }
	}

	public static final String decryptSecuPass(String encPasswd) throws SGCryptoException {
        SGBlockCipher cu = new SGBlockCipher();
        try {
            SGSecretKey key = new SGSecretKey(defaultSalt, defaultSalt);
            cu.init(SGBlockCipher.DECRYPT_MODE, key);
            String decypted = new String(cu.doFinal(SGBase64.decode(encPasswd)));
            return new String(cu.doFinal(SGBase64.decode(decypted)));
        } finally {
            if (cu != null)
                cu.doFinal();
        }
	}
	
	/**
	 * The one-round result can only be decrypted by decrypt with the same machine-derived key from
	 * getSecretKey.
	 */
	public static final String encrypt(String s) throws Exception{
	    SGBlockCipher cu = new SGBlockCipher();
	    cu.init(SGBlockCipher.ENCRYPT_MODE, getSecretKey());
	    byte[] enc = cu.doFinal(s.getBytes());
	    return SGBase64.encode(enc);
	}
	public static final String decrypt(String s) throws Exception{
	    SGBlockCipher cu = new SGBlockCipher();
	    cu.init(SGBlockCipher.DECRYPT_MODE, getSecretKey());
	    byte[] dec = cu.doFinal(SGBase64.decode(s));
	    return new String(dec);
	}
	
	private final static byte[] defaultId = "signgate_unique".getBytes();		
	/**
	 * Starts equal to defaultId; once a lookup succeeds, getSystemInfo returns the cached value,
	 * while a failed lookup leaves defaultId and is retried on the next call.
	 */
	private static byte[] uniqueId = defaultId;		
	private static SGSecretKey getSecretKey() throws SGCryptoException{	
	    SGMessageDigest mu = new SGMessageDigest();	
	    mu.update(getSystemInfo());	
	    byte[] key = new byte[16];			
	    // The first 16 bytes of the digest become the key, so the digest must be at least 16 bytes
	    // long.
	    System.arraycopy(mu.digest(), 0, key, 0, key.length);		
	    mu.doFinal();		
	    return new SGSecretKey(key, "0123456789012345".getBytes());	
	}
		
	private static byte[] getSystemInfo(){
	    if(!Arrays.areEqual(uniqueId, defaultId))
	        return uniqueId;		
	    Properties p = System.getProperties();		
	    String vender = p.getProperty("java.vm.vendor");					
	    String os = p.getProperty("os.arch");							
		Runtime rt = Runtime.getRuntime();								
		Process proc = null;String cmd = null;
		try{
			// The JVM vendor and os.arch properties choose a command and a fallback command that
			// runs if the first cannot be started.
			if((!os.equals("x86") && vender.indexOf("Sun")>=0) || (vender.indexOf("IBM")>=0)){										
				cmd = "hostid";
				try{
					proc = rt.exec(cmd);
				}catch(Exception e){
					cmd = "EncPasswdEX.exe";
					proc = rt.exec(cmd);
				}
			}else if(vender.indexOf("Hewlett")>=0){		
				cmd = "uname -i";
				try{
					proc = rt.exec(cmd);
				}catch(Exception e){
					cmd = "uname -a";
					proc = rt.exec(cmd);
				}
			}else if(vender.indexOf("Compaq")>=0){				
				cmd = "uname -a";
				proc = rt.exec(cmd);
			}else{			
				cmd = "EncPasswdEX.exe";
				try{
					proc = rt.exec(cmd);
				}catch(Exception e){
					cmd = "hostid";
					proc = rt.exec(cmd);									
				}
			}
			InputStream in = proc.getInputStream();			
			byte[] temp = new byte[1024]; 	
			int n = 0; 			
			byte[]r = null;			
			// Reads standard output to the end, growing r by each chunk; reads of 5 and then 3
			// bytes give an 8-byte r; the exit status is not checked.
			while((n = in.read(temp)) != -1){				
				byte[] t = r;
				r = new byte[(t == null ? 0 : t.length) + n]; 				
				if(t != null)
					System.arraycopy(t,0,r,0,t.length);
				System.arraycopy(temp,0,r,r.length - n,n);							
			}						
			uniqueId = r;		
		}catch(Exception e){			
			// Any failure falls back to defaultId, so a key can still be derived.
			uniqueId = defaultId;		
		}finally{
			// The child process is destroyed after its output has been read or the lookup has
			// failed.
			if(proc != null)
				proc.destroy();
		}		
		return uniqueId;	
	}		
	
	public static void main(String[] args) throws Exception {
	    // The provider is registered before any cipher is created, then one password is
	    // round-tripped through the secu scheme.
	    SignGATE.addProvider();
	    
	    String encrypted = PasswordUtil.encryptSecuPass("a123456A");
	    System.out.println("encryped: " + encrypted);
	    System.out.println("decrypted: " + PasswordUtil.decryptSecuPass(encrypted));
	}
}
