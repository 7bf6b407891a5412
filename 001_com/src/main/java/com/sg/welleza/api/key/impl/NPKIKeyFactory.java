package com.sg.welleza.api.key.impl;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.KeyFactorySPI;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.spec.NPKIPrivateKeySpec;
import com.sg.welleza.api.key.spec.PrivateKeySpec;

import java.security.Key;
import java.security.spec.KeySpec;

/**
 * NPKI private key factory class
 * 
 * @see SGPrivateKey,KeyFactorySPI
 */

public class NPKIKeyFactory implements KeyFactorySPI {
    /**
     * Create an instance of provider according to each KeySpec class.
     * 
     * @param keySpec
     * @return private key instance
     * @throws SGCryptoException
     */

    public SGPrivateKey engineGeneratePrivate(KeySpec keySpec) throws SGCryptoException {
        // This is checked before NPKIPrivateKeySpec, so a spec that is both goes through the
        // PrivateKeySpec overload.
        if (keySpec instanceof PrivateKeySpec) {
            // The cast makes overload resolution pick engineGeneratePrivate(PrivateKeySpec)
            // instead of calling this method again.
            return engineGeneratePrivate((PrivateKeySpec) keySpec);
        }

        if (!(keySpec instanceof NPKIPrivateKeySpec)) {
            // A null spec fails both instanceof tests and throws NullPointerException here.
            throw new SGCryptoException("KeySpec is invalided: " + keySpec.toString());
        }

        NPKIPrivateKeySpec ks = (NPKIPrivateKeySpec) keySpec;
        return new NPKIPrivateKey(ks.getKeyBytes(), ks.getKeyUsage(), ks.getPassword());
    }

    /**
     * Retreive key specification class from a key object.
     * 
     * @param key
     * @param keySpec
     * @return key specification class
     * @throws SGCryptoException
     */

    public KeySpec engineGetKeySpec(Key key, Class keySpec) throws SGCryptoException {
        if (key instanceof NPKIPrivateKey) {
            NPKIPrivateKey priv = (NPKIPrivateKey) key;

            // The keySpec class argument is not consulted; an NPKIPrivateKeySpec is always
            // returned. Its argument order is use type, encoded key, password.
            return new NPKIPrivateKeySpec(priv.getUseType(), priv.getEncoded(), priv.getPassword());
        } else {
            // A null key throws NullPointerException here.
            throw new SGCryptoException("not PrivateKeyImpl: " + key.toString());
        }
    }

    /**
     * return a instance of SGPrivateKey.
     * 
     * @param keySpec
     * @throws SGCryptoException
     */
    public SGPrivateKey engineGeneratePrivate(PrivateKeySpec keySpec) throws SGCryptoException {

        // The constructor decrypts the key immediately, so a wrong password surfaces here as
        // SGCryptoException.
        return new NPKIPrivateKey(keySpec.getKeyBytes(), keySpec.getKeyUsage(), keySpec.getPassword());
    }
}
