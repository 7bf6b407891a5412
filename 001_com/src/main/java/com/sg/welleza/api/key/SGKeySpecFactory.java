/*
 * Lazily created singleton that builds KeySpec objects for generic, NPKI, GPKI, HSM and BIO
 * private keys. The byte-array methods wrap their arguments directly. The file-name methods first
 * read the whole file with SGFile.readBytes and wrap any IOException in SGException. The BIO spec
 * and its engine type are resolved by name at run time, and any failure there surfaces as
 * IllegalStateException.
 */
package com.sg.welleza.api.key;

import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.spec.GPKIPrivateKeySpec;
import com.sg.welleza.api.key.spec.HSMPrivateKeySpec;
import com.sg.welleza.api.key.spec.NPKIPrivateKeySpec;
import com.sg.welleza.api.key.spec.PrivateKeySpec;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.spec.KeySpec;

public class SGKeySpecFactory {

	
    private static SGKeySpecFactory instance = null;
    
    
    private SGKeySpecFactory() {}

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SGKeySpecFactory getInstance() {
        if (instance == null)
            instance = new SGKeySpecFactory();
        return instance;
    }

    
	/**
	 * Builds a generic PrivateKeySpec that is not tied to NPKI or GPKI.
	 */
	public KeySpec getPrivateKeySpec(int keyUseage, byte[] encodedKey, String password) {
		return new PrivateKeySpec(keyUseage, encodedKey, password);
	}	
	
    public KeySpec getGPKIPrivateKeySpec(int keyUseage, byte[] encodedKey, String password) {
        return new GPKIPrivateKeySpec(keyUseage, encodedKey, password);
    }  

    public KeySpec getGPKIPrivateKeySpec(int keyUseage, String keyFileName, String password)
        throws SGException {
        // The file is read before the spec is built, so a read failure yields SGException and no
        // spec.
        return getGPKIPrivateKeySpec(keyUseage, getBytesFromFile(keyFileName), password); 
    }
    
    public KeySpec getNPKIPrivateKeySpec(int keyUsage, byte[] encodedKey, String password) {
        return new NPKIPrivateKeySpec(keyUsage, encodedKey, password);
    }

    public KeySpec getNPKIPrivateKeySpec(int keyUsage, String keyFileName, String password)
        throws SGException {
        return getNPKIPrivateKeySpec(keyUsage, getBytesFromFile(keyFileName), password); 
    }

	public KeySpec getHSMPrivateKeySpec(int keyUsage, String keyLabel, String keyPwd, String ssnDllPath) {
        return new HSMPrivateKeySpec(keyUsage, keyLabel, keyPwd, ssnDllPath);
	}
	
	// The BIO key spec is optional and therefore loaded reflectively.
	public KeySpec getBIOPrivateKeySpec(int keyUsage, Object engine, int subjectDnHash, byte[] issuer, String password) {
		try {
			Class keySpecClass = Class.forName("com.sg.welleza.api.key.spec.BIOPrivateKeySpec");
			// Finds the constructor taking (int, BIOEngine, int, byte[], String); if engine is not
			// a BIOEngine, newInstance below throws and the catch handles it.
			Constructor constructor = keySpecClass.getConstructor(new Class[]{int.class, Class.forName("com.sg.welleza.api.key.bio.BIOEngine"), int.class, byte[].class, String.class});
			// The int arguments are boxed because reflective calls take an Object array.
			return (KeySpec) constructor.newInstance(new Object[]{new Integer(keyUsage), engine, new Integer(subjectDnHash), issuer, password});
		} catch (Exception e) {
			// A missing class, missing constructor, wrong engine type or failing constructor all
			// end here; only the message is kept, and the cause is not chained.
			throw new IllegalStateException("not supported function: " + e.getMessage());
		}
	}

    private byte[] getBytesFromFile(String source) throws SGException {
		try {
			return SGFile.readBytes(source);
		} catch (IOException e) {
			// Keeps the IOException as the cause while exposing its message.
			throw new SGException(e.getMessage(), e);
		}
    } 
}
