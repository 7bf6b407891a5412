/*
 * Creates RSA key pairs through the JCA provider named "SignGATE_advance" and returns each as an
 * SGKeyPair holding the public key and a RAWPrivateKey tagged with the usage code. getInstance
 * serves only TYPE_NPKI and throws IllegalArgumentException for any other code. Callers may call
 * initialize to set the usage code, key size and random source before generateKeyPair; without it,
 * the defaults of 2048 bits and usage 0 apply.
 */
package com.sg.welleza.api.key;

import com.sg.welleza.api.key.impl.RAWPrivateKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import signgate.core.provider.SignGATE;

public abstract class SGKeyPairGenerator {


    public static final int TYPE_NPKI = 0;

    public static final int TYPE_HSM = 1;

    public static final int TYPE_BIO = 2;


    private static SGKeyPairGenerator instance=null;


    /**
     * Only TYPE_NPKI has a case, so TYPE_HSM and TYPE_BIO also throw IllegalArgumentException.
     */
    public static SGKeyPairGenerator getInstance(int keyType) {
        switch (keyType) {
            case TYPE_NPKI:	return new NPKIKeyPairGenerator();
            default:
                throw new IllegalArgumentException("Illegal key type! [TYPE=" 
                		+ keyType + "]");
        }
    }

    /**
     * Default modulus size, used when initialize is never called.
     */
    protected int keysize = 2048;

    protected int keyUseage = 0;

    protected SecureRandom random;


    protected SGKeyPairGenerator() {}
    
    public SGKeyPairGenerator initialize(int keyUseage, int keysize, SecureRandom random) {
        // The check runs before any field is set, so a rejected call leaves earlier settings
        // intact.
        if (keyUseage != 0 && keyUseage != 1) {
            throw new IllegalArgumentException("not supported KeyUseage Code! [keyUseage=" + keyUseage + "]");
        }
		this.keysize = keysize;
		this.random = random;
		this.keyUseage = keyUseage;

        // Returning this allows chaining, e.g. getInstance(TYPE_NPKI).initialize(1, 2048,
        // rnd).generateKeyPair().
        return this;
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
    	throws InvalidAlgorithmParameterException {
        // Always throws UnsupportedOperationException whatever the arguments; the declared checked
        // exception is never raised here.
        throw new UnsupportedOperationException();
    }

    public abstract SGKeyPair generateKeyPair();
    

    public static class NPKIKeyPairGenerator extends SGKeyPairGenerator {

        protected NPKIKeyPairGenerator() {}

        public SGKeyPair generateKeyPair() {
        	KeyPairGenerator gen;
            try {
				// This generator does not register the provider itself; if "SignGATE_advance" is
				// not registered, NoSuchProviderException is rethrown as an IllegalStateException
				// carrying only the message text.
				gen = KeyPairGenerator.getInstance("RSA", "SignGATE_advance");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e.toString());
			} catch (NoSuchProviderException e) {
				throw new IllegalStateException(e.toString());
			}
            // Only keysize reaches the JCA generator, which then picks its own randomness.
            gen.initialize(keysize);
            KeyPair keyPair = gen.generateKeyPair();
            // The private key is wrapped with the usage code chosen in initialize; the third
            // argument is null.
            return new SGKeyPair(
            	keyPair.getPublic(), 
            	new RAWPrivateKey(keyUseage, keyPair.getPrivate(), null));
        }
    }

    public static class HsmKeyPairGenerator extends SGKeyPairGenerator {

        protected HsmKeyPairGenerator() {}

        public SGKeyPair generateKeyPair() {
            // Registers the SignGATE provider before the lookup below.
            SignGATE.addProvider();            
            KeyPairGenerator gen;
			try {
				gen = KeyPairGenerator.getInstance("RSA", "SignGATE_advance");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e.toString());
			} catch (NoSuchProviderException e) {
				throw new IllegalStateException(e.toString());
			}
            // Uses a fixed 2048 bits regardless of the keysize field.
            gen.initialize(2048);
            KeyPair keyPair = gen.generateKeyPair();
            return new SGKeyPair(
            	keyPair.getPublic(), 
            	new RAWPrivateKey(keyUseage, keyPair.getPrivate(), null));
        }
    }
    

}
