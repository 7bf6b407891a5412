package com.ellazo.km.kd;

/**
 * Base of the password based key derivation generators.
 */
public abstract class KDParametersGenerator {
    protected byte[] password;
    protected byte[] salt;
    protected int iterationCount;

    public abstract void init(String password, byte[] salt, int iterationCount);

    /** keySize in bytes */
    public abstract CipherParameters generateDerivedParameters(int keySize);

    /** keySize and ivSize in bytes */
    public abstract CipherParameters generateDerivedParameters(int keySize, int ivSize);

    /**
     * PKCS#5 password bytes: the low byte of each character.
     */
    public static byte[] PKCS5PasswordToBytes(char[] password) {
        byte[] bytes = new byte[password.length];
        for (int i = 0; i != bytes.length; i++) {
            bytes[i] = (byte) password[i];
        }
        return bytes;
    }
}
