/*
 * Pairs derived parameters with an IV: ivLen bytes are copied from ivOff, while the parameters are
 * kept by reference; PKCS5S2Generator takes the IV from just after the key.
 */
package com.ellazo.km.kd;

/**
 * A derived key with its IV.
 */
public class ParametersWithIV implements CipherParameters {
    private CipherParameters parameters;
    private byte[] iv;

    public ParametersWithIV(CipherParameters parameters, byte[] iv, int ivOff, int ivLen) {
        this.parameters = parameters;
        this.iv = new byte[ivLen];
        System.arraycopy(iv, ivOff, this.iv, 0, ivLen);
    }

    public byte[] getIV() {
        return iv;
    }

    public CipherParameters getParameters() {
        return parameters;
    }
}
