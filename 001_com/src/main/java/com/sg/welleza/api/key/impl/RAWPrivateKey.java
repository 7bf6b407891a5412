/*
 * Holds an in-memory PrivateKey with its use type and random bytes as an SGPrivateKey of key type
 * "RAW"; it keeps no encoded or password-protected form, so encoding yields null and both password
 * accessors throw.
 */
package com.sg.welleza.api.key.impl;

import com.sg.welleza.api.key.SGPrivateKey;

import java.security.PrivateKey;

public class RAWPrivateKey implements SGPrivateKey {
    private PrivateKey privKey;

    private int useType;

    private byte[] random;

    public RAWPrivateKey(int useType, PrivateKey privKey, byte[] random) {
        this.privKey = privKey;
        this.useType = useType;
        this.random = random;
    }

    /**
     * Callers must handle null here, unlike NPKIPrivateKey, which builds and caches an encrypted
     * PKCS#8 form.
     */
    public byte[] getEncoded() {
        return null;
    }

    public String getKeyType() {
        return "RAW";
    }

    public int getUseType() {
        return this.useType;
    }

    public String getPassword() {
        throw new IllegalStateException("not supported in RAWPrivateKey!");
    }

    public boolean getIsEncPassword() {
        throw new IllegalStateException("not supported in RAWPrivateKey!");
    }

    public byte[] getRandom() {
        return random;
    }

    public PrivateKey getPrivateKey() {
        return privKey;
    }
}
