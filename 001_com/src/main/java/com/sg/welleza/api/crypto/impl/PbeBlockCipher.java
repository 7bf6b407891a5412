/*
 * Runs symmetric ciphers through engine classes behind the SGBlockCipher.SPI interface. The
 * algorithm string comes from the constructor argument, or from CryptoConfig when one exists. It
 * is either "alg/mode/padding" or a bare algorithm name. initBlockSize parses it at construction,
 * creates the matching engine, applies the mode and padding, and caches the block size. engineInit
 * later binds that same engine to a key and an optional IV for one direction, and engineUpdate and
 * engineDoFinal pass data through it.
 */
package com.sg.welleza.api.crypto.impl;

import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.km.KMSecretKey;
import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.ellazo.security.crypto.engine.AESEngine;
import com.ellazo.security.crypto.engine.BlockCipher;
import com.ellazo.security.crypto.engine.DESEngine;
import com.ellazo.security.crypto.engine.DESedeEngine;
import com.ellazo.security.crypto.engine.RC2Engine;
import com.ellazo.security.crypto.engine.RC4Engine;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.exception.SGCryptoException;

import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * <pre>
 * 1. 개요
 * 		대칭키 블록암호 모듈
 * </pre>
 */
public class PbeBlockCipher implements SGBlockCipher.SPI {

    /**
     * Passed as encdec to the engine's init. These are the same values as javax.crypto.Cipher's
     * ENCRYPT_MODE and DECRYPT_MODE.
     */
    public static final int ENCRYPT_MODE = 1;

    public static final int DECRYPT_MODE = 2;

    /**
     * 로거
     */
    private static Logger log = LoggerFactory.getInstance().getLogger(SGBlockCipher.class);

    /**
     * The full transformation string. initBlockSize splits it into cipherAlgorithm, mode and
     * padding.
     */
    protected String algorithm = "AES/CBC/PKCS5";

    /**
     * Holds only the first segment, for example "AES" from "AES/CBC/PKCS5". It also becomes the
     * algorithm name of the key built in engineInit.
     */
    protected String cipherAlgorithm = "AES";

    protected BlockCipher cipher = null;

    /**
     * Cached from the engine at construction. getBlockSize returns it whenever it is positive.
     */
    protected int blockSize = 0;

    /**
     * DES, AES, RC2, RC4, TripleDES 와 같이
     * 대칭 cipher 암호처리를 수행하는 wrapper class  <br>
     * 알고리즘은 CryptoConfig 설정이 있으면 그 값을 사용한다.
     * <p/>
     * <pre>
     * cipher algorithm : DES, AES, RC2, RC4, DESede
     * </pre>
     */
    public PbeBlockCipher() {
        // Without a CryptoConfig instance, the default "AES/CBC/PKCS5" stays in place.
        if (CryptoConfig.getInstance() != null) {
            algorithm = CryptoConfig.getInstance().getCryptoInfo().getEncryptionAlg().getName();
        }
        initBlockSize();
    }

    /**
     * DES, AES, RC2, RC4, TripleDES 와 같이
     * 대칭 cipher 암호처리를 수행하는 wrapper class  <br>
     * alorithm 형식은 cipher algorithm "/" mode "/" padding 또는 cipher algorithm
     * <pre>
     * cipher algorithm : DES, AES, RC2, RC4, DESede(triple DES)
     * </pre>
     */
    public PbeBlockCipher(String alorithm) {
        this.algorithm = alorithm;

        initBlockSize();
    }

    private void initBlockSize() {
        // With a bare algorithm name, the engine receives "//" for both mode and padding.
        String part_mode = "//";
        String part_pad = "//";
        int index_1 = this.algorithm.indexOf('/');
        int index_2 = this.algorithm.indexOf('/', index_1 + 1);
        String part_alg = null;
        if (index_1 == -1) {
            part_alg = this.algorithm;
        } else {
            // A string with exactly one slash, such as "AES/CBC", is rejected because mode and
            // padding both need a slash after them.
            if (index_2 == -1)
                throw new IllegalArgumentException(new StringBuffer("Illegal Cipher Algorithm (").append("algorithm: ").append(this.algorithm).append(")").toString());
            else {
                // For "AES/CBC/PKCS5", index_1 is 3 and index_2 is 7, giving "AES", "CBC" and
                // "PKCS5". Any further slash stays inside the padding part.
                part_alg = this.algorithm.substring(0, index_1);
                part_mode = this.algorithm.substring(index_1 + 1, index_2);
                part_pad = this.algorithm.substring(index_2 + 1);
            }
        }

        this.cipherAlgorithm = part_alg;
        try {
            // Names match case-insensitively, so "aes" selects AESEngine while cipherAlgorithm
            // keeps the caller's spelling.
            if (part_alg.equalsIgnoreCase("AES")) {
                cipher = new AESEngine();
            } else if (part_alg.equalsIgnoreCase("DES")) {
                cipher = new DESEngine();
            } else if (part_alg.equalsIgnoreCase("RC2")) {
                cipher = new RC2Engine();
            } else if (part_alg.equalsIgnoreCase("RC4")) {
                cipher = new RC4Engine();
            } else if (part_alg.equalsIgnoreCase("DESede")) {
                cipher = new DESedeEngine();
            } else {
                throw new IllegalArgumentException(new StringBuffer("not supported Cipher Algorithm (").append("algorithm: ").append(part_alg).append(")").toString());
            }

            cipher.setMode(part_mode);
            cipher.setPadding(part_pad);
            this.blockSize = cipher.getBlockSize();
        } catch (Exception e) {
            // This also catches the unsupported-algorithm exception thrown just above. Every
            // failure is rethrown as IllegalArgumentException carrying only the message, without
            // the cause.
            throw new IllegalArgumentException(e.getMessage());
        }

        return;
    }

    public void engineInit(int encdec, SGSecretKey secretKey)
            throws SGCryptoException {

        byte[] keyBytes = secretKey.getKey();

        StringTokenizer st = new StringTokenizer(this.algorithm, "/");
        st.nextToken();

        try {
            // The key object keeps the array reference it is given rather than its own copy.
            BlockCipherKey cipherKey = new BlockCipherKey(this.cipherAlgorithm, keyBytes);
            Object[] args = new Object[1];

            // An encdec value other than the two mode constants leaves args[0] null, and that
            // value still reaches cipher.init.
            if (encdec == ENCRYPT_MODE) args[0] = "Encryption";
            else if (encdec == DECRYPT_MODE) args[0] = "Decryption";

            // This SGCryptoException is raised inside the try, so the catch below rewraps it as
            // "sg.blockcipher.wrongSymmetricKey".
            if (this.cipher == null) {
                throw new SGCryptoException("sg.blockcipher.failModuleInitialization", args);
            }

            byte[] iv = secretKey.getIv();

            // A null IV initialises the engine with the key alone; otherwise the IV is wrapped in
            // an IvParameterSpec.
            if (iv == null)
                this.cipher.init(encdec, cipherKey);
            else {
                this.cipher.init(encdec, cipherKey, new IvParameterSpec(iv), null);
            }
        } catch (Exception _sge) {
            throw new SGCryptoException("sg.blockcipher.wrongSymmetricKey", _sge);
        }

        return;
    }

    public void init(int encdec, KMSecretKey secretKey) throws SGCryptoException {

    }

    public byte[] engineUpdate(byte[] input) throws SGCryptoException {
        // A null input fails with NullPointerException at input.length.
        return engineUpdate(input, 0, input.length);
    }

    public byte[] engineUpdate(byte[] input, int inputoffset, int inputlength)
            throws SGCryptoException {
        checkState();

        return this.cipher.update(input, inputoffset, inputlength);
    }

    public byte[] engineDoFinal(byte[] input) throws SGCryptoException {
        return engineDoFinal(input, 0, input.length);
    }

    public byte[] engineDoFinal(byte[] input, int inputoffset, int inputlength)
            throws SGCryptoException {

        checkState();

        try {
            //cipher engine do final..

            return this.cipher.doFinal(input, inputoffset, inputlength);
        } catch (Exception _skye) {
            // Every engine failure is rethrown as SGCryptoException.
            throw new SGCryptoException(_skye);
        }
    }

    public byte[] engineDoFinal() throws SGCryptoException {
        checkState();

        try {
            //cipher engine do final..

            return this.cipher.doFinal(new byte[0], 0, 0);
        } catch (IllegalBlockSizeException ibse) {
            // A wrong block size gets its own message key, while padding failures are wrapped
            // without one.
            throw new SGCryptoException("sg.blockcipher.wrongBlockSize", ibse);
        } catch (BadPaddingException _skye) {
            throw new SGCryptoException(_skye);
        }
    }

    /**
     * Ends any pending operation and discards both its output and any exception.
     */
    public void reset() {
        try {
            if (this.cipher != null) {
                //cipher engine do final..

                this.cipher.doFinal(new byte[0], 0, 0);

            }
        } catch (Exception e) {
        }
    }

    public int getBlockSize() {
        // Asks the engine only when the cached size is not positive.
        if (this.blockSize > 0) return this.blockSize;

        checkState();

        return this.cipher.getBlockSize();
    }

    public int getOutputSize(int alen) {
        checkState();

        return this.cipher.getOutputSize(alen);
    }

    public byte[] getIV() {
        checkState();

        return this.cipher.getIV();
    }

    /**
     * Throws the unchecked IllegalStateException rather than SGCryptoException.
     */
    private void checkState() {
        if (this.cipher == null)
            throw new IllegalStateException("not initialized!!");
    }

    /**
     * Adapts raw key bytes and an algorithm name to javax.crypto.SecretKey so they can be passed
     * to the engine's init.
     */
    static class BlockCipherKey implements SecretKey {
        private byte[] keyBytes;

        private String algorithm;

        BlockCipherKey(String algorithm, byte[] keyBytes) {
            this.keyBytes = keyBytes;

            this.algorithm = algorithm;
        }

        public String getAlgorithm() {
            return this.algorithm;
        }

        public String getFormat() {
            return new String("RAW");
        }

        public byte[] getEncoded() {
            // Returns a copy, so callers cannot change the stored bytes through the result.
            return this.keyBytes.clone();
        }
    }

}// End Of Class
