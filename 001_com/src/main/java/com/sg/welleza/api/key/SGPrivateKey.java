/*
 * Common view of private keys from every backend: encoded bytes, a type string matching one of the
 * constants below, a usage code, the password with its encryption flag, and random bytes.
 */
package com.sg.welleza.api.key;

public interface SGPrivateKey {

	public static final String NPKI_TYPE = "NPKI";
	
	public static final String GPKI_TYPE = "GPKI";
	
	public static final String EPKI_TYPE = "EPKI";
	
	public static final String HSM_TYPE = "HSM";
	
	public static final String BIO_TYPE = "BIO";

	public static final String RAW_TYPE = "RAW";

	public byte[] getEncoded();

	public String getKeyType();
	
	public int getUseType();

	public String getPassword();

	public boolean getIsEncPassword();

	public byte[] getRandom();
}
