/*
 * Holds its own copy of keyLen bytes starting at keyOff; getKey hands back that internal array
 * itself.
 */
package com.ellazo.km.kd;

/**
 * A derived key.
 */
public class KeyParameter implements CipherParameters {
    private byte[] key;

    public KeyParameter(byte[] key, int keyOff, int keyLen) {
        this.key = new byte[keyLen];
        System.arraycopy(key, keyOff, this.key, 0, keyLen);
    }

    public byte[] getKey() {
        return key;
    }
}
