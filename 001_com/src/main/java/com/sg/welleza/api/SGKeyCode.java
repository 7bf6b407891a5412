/*
 * Integer and string codes shared across the API. Values repeat between groups (SIGN and
 * CRL_FROM_CACHE are both 0, and ENCRYPT_MODE and CMS_SIGN_MODE are both 1), so a code means
 * something only together with the parameter that receives it.
 */
package com.sg.welleza.api;

public class SGKeyCode {
	public final static int SIGN =0;
	public final static int KM =1;
	
	public final static int CRL_FROM_CACHE =0;
	public final static int CRL_FROM_LDAP =1;

	public final static int ENCRYPT_MODE = 1;
	public final static int DECRYPT_MODE = 2;
	public final static int DOCSIS_TYPE = 3;
	public final static int NORMAL_TYPE = 4;
	
	public final static int CMS_SIGN_MODE = 1;
	public final static int CMS_ADDSIGN_MODE = 2;
	public final static int CMS_VERIFY_MODE = 3;
	public final static int CMS_ENCRYPT_MODE = 4;
	public final static int CMS_DECRYPT_MODE = 5;
	public final static int CMS_SIGN_ENCRYPT_MODE = 6;
	public final static int CMS_DECRYPT_VERIFY_MODE = 7;
	
	public final static String CRYPTO_TYPE_SIGNER = "Signer";
	public final static String CRYPTO_TYPE_CIPHER = "Cipher";
	
	/**
	 * Same provider name that SGAPI.init checks and that PKCS5S1Generator requests its digest
	 * from.
	 */
	public final static String SIGNGATE_PROVIDER_NAME="SignGATE_advance";
		
	public final static int COMPRESS_MODE = 1;
	public final static int DECOMPRESS_MODE = 2;
	
	public final static String OPEN_EWS_API_PACKAGE = "com/sg/welleza/api/exception/resource";

}
