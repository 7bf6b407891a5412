/*
 * Picks a key-factory backend from a key type name and turns key specs, stored key labels or
 * encrypted key bytes into SGPrivateKey objects. The String constructor trims and upper-cases the
 * name, binds both NPKI and EPKI to NPKIKeyFactory, and loads the HSM, GPKI and BIO backends by
 * class name through ClassUtil. Spec-based calls go to that backend, while label- and usage-based
 * calls go to KMKeyFactory instead. The byte-array calls first build a spec through
 * SGKeySpecFactory and then pass it to the backend.
 */
package com.sg.welleza.api.key;

import com.ellazo.km.KMKeyFactory;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.impl.KMPrivateKeyWrapper;
import com.sg.welleza.api.key.impl.NPKIKeyFactory;
import com.sg.welleza.api.util.ClassUtil;

import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class SGKeyFactory {

    private final KeyFactorySPI spi;

	private final String keyType;

	private final Object lock = new Object();

    /**
     * Takes the backend and type exactly as given, with no trimming or check; a lower-case type
     * still works in the byte-array generatePrivate because that method compares with
     * equalsIgnoreCase.
     */
    protected SGKeyFactory(KeyFactorySPI keyFacSpi, String keyType) {
        this.spi = keyFacSpi;
        this.keyType = keyType;
    }

    protected SGKeyFactory(String keyType) throws SGCryptoException {
        // Normalizing lets " npki " select the NPKI backend; a null keyType throws
        // NullPointerException here, before any branch runs.
        this.keyType = keyType.trim().toUpperCase();
        if(this.keyType.equals("NPKI")) spi=new NPKIKeyFactory();
        else if(this.keyType.equals("EPKI")) spi=new NPKIKeyFactory();
        else if(this.keyType.equals("HSM"))  spi=(KeyFactorySPI)ClassUtil.getInstance("com.sg.welleza.api.key.impl.HSMKeyFactory");
        else if(this.keyType.equals("GPKI"))	spi=(KeyFactorySPI)ClassUtil.getInstance("com.sg.welleza.api.key.impl.GPKIKeyFactory");
        else if(this.keyType.equals("BIO"))	spi=(KeyFactorySPI)ClassUtil.getInstance("com.sg.welleza.api.key.impl.BIOKeyFactory");
        else  spi = null;

        // Reached when no branch matched; the message uses the caller's raw argument, not the
        // normalized name.
        if(spi ==null) throw new SGCryptoException(keyType + " KeyFactory not available");
    }

    public static SGKeyFactory getInstance(String keyType) throws SGCryptoException {
        return new SGKeyFactory(keyType);
    }
  
    /**
     * NPKI is the default type, which SGPrivateKeyUtils relies on for its password and random
     * operations.
     */
    public static SGKeyFactory getInstance() throws SGCryptoException {
       return getInstance("NPKI");
    }

    public final String getKeyType() {
        return this.keyType;
    }

    public final KeySpec getKeySpec(Key key, Class keySpec)
    		throws InvalidKeySpecException, SGCryptoException  {
        return spi.engineGetKeySpec(key, keySpec);
    }

    public final SGPrivateKey generatePrivate(KeySpec keySpec)
    	throws SGCryptoException {
        return spi.engineGeneratePrivate(keySpec);
    }

    /**
     * Skips the selected backend entirely and asks KMKeyFactory for the labelled key; keyUseage is
     * passed both to the lookup and to the wrapper.
     */
    public final SGPrivateKey generatePrivate(String keyLabel, int keyUseage)
    	throws SGCryptoException {
    	return new KMPrivateKeyWrapper(KMKeyFactory.getInstance().getPrivateKey(keyLabel, keyUseage), keyUseage);
    }

    public final SGPrivateKey generatePrivate(int keyUseage)
    	throws SGCryptoException {
    	return new KMPrivateKeyWrapper(KMKeyFactory.getInstance().getPrivateKey(keyUseage), keyUseage);
    }

    public final SGPrivateKey generatePrivate(byte[] encodedKey, String password)
    	throws SGCryptoException {
        // Usage code 0 is the default for callers that give none.
        return generatePrivate(0, encodedKey, password);
    }

    public final SGPrivateKey generatePrivate(int keyUseage, byte[] encodedKey, String password)
    	throws SGCryptoException {
    	KeySpec ks = null;

    	// Only NPKI, EPKI and GPKI factories can parse raw bytes here; an HSM or BIO factory
    	// reaches the notSupportedFunc exception even though its backend exists.
    	if (keyType.equalsIgnoreCase(SGPrivateKey.NPKI_TYPE)
    		|| keyType.equalsIgnoreCase(SGPrivateKey.EPKI_TYPE)) {
    		ks = SGKeySpecFactory.getInstance()
    				.getNPKIPrivateKeySpec(keyUseage, encodedKey, password);
    	} else if (keyType.equalsIgnoreCase(SGPrivateKey.GPKI_TYPE)) {
    		ks = SGKeySpecFactory.getInstance()
    					.getGPKIPrivateKeySpec(keyUseage, encodedKey, password);
    	} else	{
    		throw new SGCryptoException("notSupportedFunc"); 
    	}

    	// The spec still goes through the selected backend, so an EPKI factory decodes NPKI specs
    	// with NPKIKeyFactory.
    	return generatePrivate(ks);
    }
}
