/*
 * Derives key bytes from a password and salt with PBKDF2 over HMAC-SHA1. init stores the password
 * bytes, salt and count. Each generateDerivedParameters call runs generateDerivedKey and slices
 * its output into a KeyParameter, or into a key plus IV. init must come first, since the
 * derivation reads the password field.
 */
package com.ellazo.km.kd;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS#5 v2 (PBKDF2) key derivation with HMAC-SHA1.
 */
public class PKCS5S2Generator extends KDParametersGenerator {
    private Mac hMac;

    public PKCS5S2Generator() throws NoSuchAlgorithmException, NoSuchProviderException {
        this.hMac = Mac.getInstance("HmacSHA1", "SignGATE_advance");
    }

    public void init(String password, byte[] salt, int iterationCount) {
        this.password = (password == null) ? new byte[0] : PKCS5PasswordToBytes(password.toCharArray());
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    /**
     * Blocks of hLen bytes fill the output in order; with dkLen 24 and the 20-byte HMAC-SHA1
     * output, block 1 gives bytes 0 to 19 and block 2 gives only its first 4 bytes.
     */
    private byte[] generateDerivedKey(int dkLen) {
        int hLen = hMac.getMacLength();
        byte[] out = new byte[dkLen];
        try {
            // SecretKeySpec takes no empty key; one zero byte pads to the same HMAC key.
            hMac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA1"));
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        for (int block = 1, pos = 0; pos < dkLen; block++, pos += hLen) {
            hMac.update(salt);
            // The block index is appended as a 4-byte big-endian integer, so block 1 adds 00 00 00
            // 01 after the salt.
            hMac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            byte[] u = hMac.doFinal();
            byte[] t = u.clone();
            // An iterationCount of 1 or less keeps just the first HMAC output; each further round
            // XORs the next chained HMAC into t.
            for (int count = 1; count < iterationCount; count++) {
                u = hMac.doFinal(u);
                for (int j = 0; j < t.length; j++) {
                    t[j] ^= u[j];
                }
            }
            System.arraycopy(t, 0, out, pos, Math.min(hLen, dkLen - pos));
        }
        return out;
    }

    public CipherParameters generateDerivedParameters(int keySize) {
        return new KeyParameter(generateDerivedKey(keySize), 0, keySize);
    }

    /**
     * keySize plus ivSize bytes are derived at once; with 16 and 8, bytes 0 to 15 become the key
     * and bytes 16 to 23 the IV.
     */
    public CipherParameters generateDerivedParameters(int keySize, int ivSize) {
        byte[] dKey = generateDerivedKey(keySize + ivSize);
        return new ParametersWithIV(new KeyParameter(dKey, 0, keySize), dKey, keySize, ivSize);
    }
}
