package com.sg.welleza.api.key.impl;

import com.ellazo.security.provider.PKCS8Util;
import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.util.SGUtil;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

/**
 * Class for representing a PrivateKey for NPKI
 * 
 * @see SGPrivateKey, java.security.PrivateKey
 */

public class NPKIPrivateKey implements SGPrivateKey {
    /**
     * Encrypted key in DER. Null after the PrivateKey constructor until getEncoded fills it.
     */
    private byte[] keyValue;

    private int useType;

    private String password;

    private PKCS8Util pkcs8 = null;

    /**
     * Only stored and reported by getIsEncPassword. doDecode does not read it.
     */
    private boolean isEncPassword = false; // is password encrypted ?

    /**
     * Class constructor. Create an instance of NPKIPrivateKey.
     * 
     * @param keyValue
     *            byte array
     * @param useType
     *            (signature/key exchange)
     * @param passwordString
     *            password string
     * @throws SGCryptoException
     */
    public NPKIPrivateKey(byte[] keyValue, int useType, String passwordString) throws SGCryptoException {
        // PEM input is converted to DER before decoding.
        if (SGUtil.isDerKey(keyValue)) {
            this.keyValue = keyValue;
        } else {
            this.keyValue = SGUtil.pemToDerKey(keyValue);
        }
        this.useType = useType;
        this.password = passwordString;

        // Decrypting in the constructor makes a wrong password fail construction rather than first
        // use.
        doDecode();
    }

    /**
     * Class constructor. Create an instance of NPKIPrivateKey.
     * 
     * @param keyValue
     *            byte array
     * @param useType
     *            (signature/key exchange)
     * @param passwordString
     *            password string
     * @throws SGCryptoException
     */
    public NPKIPrivateKey(byte[] keyValue, int useType, String passwordString, boolean isEncPassword) throws SGCryptoException {
        if (SGUtil.isDerKey(keyValue)) {
            this.keyValue = keyValue;
        } else {
            this.keyValue = SGUtil.pemToDerKey(keyValue);
        }
        this.useType = useType;
        this.password = passwordString;
        this.isEncPassword = isEncPassword;

        doDecode();
    }

    /**
     * Create an instance of NPKIPrivateKey for 'key file download'
     * 
     * @param privKey
     *            : private key to be encoded on demand.
     * @param pw
     *            : used for the reading private key and writing encoded key
     *            file.
     * @param rn
     *            : random number kept with the key
     */
    public NPKIPrivateKey(PrivateKey privKey, String pw, byte[] rn) {
        // This constructor leaves keyValue null and useType 0, and isEncPassword stays false.
        // Encryption is deferred to getEncoded.
        pkcs8 = new PKCS8Util(privKey);
        pkcs8.setRandom(rn);
        password = pw;
    }

    /**
     * create instance of NPKi key from key file
     * 
     * @param keyPath
     * @param useType
     * @param passwordString
     * @throws SGCryptoException
     */
    public NPKIPrivateKey(String keyPath, int useType, String passwordString) throws SGCryptoException {
        byte[] priKey = null;

        try {
            priKey = SGFile.readBytes(keyPath);
        } catch (IOException e) {
            throw new SGCryptoException("sg.common.ioexception", e);
        }
        // File bytes are used as read. Unlike the byte-array constructors, there is no PEM-to-DER
        // conversion.
        this.keyValue = priKey;
        this.useType = useType;
        this.password = passwordString;

        doDecode();
    }

    /**
     * create instance of NPKi key from key file
     * 
     * @param keyPath
     * @param useType
     * @param passwordString
     * @param isEncPassword
     * @throws SGCryptoException
     */
    public NPKIPrivateKey(String keyPath, int useType, String passwordString, boolean isEncPassword) throws SGCryptoException {
        byte[] priKey = null;

        try {
            priKey = SGFile.readBytes(keyPath);
        } catch (IOException e) {
            throw new SGCryptoException("sg.common.ioexception", e);
        }
        this.keyValue = priKey;
        this.useType = useType;
        this.password = passwordString;
        this.isEncPassword = isEncPassword;

        doDecode();
    }

    /**
     * Retreive encoded private key.
     * 
     * @return encoded private key
     */

    public byte[] getEncoded() {
        if (keyValue == null) {
            // encoded key is saved into keyValue for caching.
            pkcs8.encrypt(password);
            keyValue = pkcs8.getEncoded();
        }
        // This is the internal array itself, not a copy.
        return keyValue;
    }

    /**
     * Retreive PrivateKey from pkcs8 utilitiy class.
     * 
     * @return PrivateKey
     * @throws SGCryptoException
     */
    public PrivateKey getPrivateKey() throws SGCryptoException {
        // pkcs8 is set by every constructor, so this does not depend on which one was used.
        return pkcs8.getPrivateKey();
    }

    /**
     * Retreive userType from private key.
     * 
     * @return userType
     */

    public int getUseType() {
        return this.useType;
    }

    /**
     * Retreive password from private key.
     * 
     * @return the password used to encrypted / decrypted private key with
     */

    public boolean getIsEncPassword() {
        // Returns the flag, not the password. It is false unless a four-argument constructor set
        // it.
        return this.isEncPassword;
    }

    /**
     * Retreive key type from private key.
     * 
     * @return provider name
     */

    public String getKeyType() {
        return "NPKI";
    }

    /**
     * return Random number
     * 
     * @return random
     */
    public byte[] getRandom() {

        return pkcs8.getRandom();
    }

    /*
     * Decode the received PrivateKey into PrivateKeyImpl by using pkcs8 utility
     * class.
     */

    private void doDecode() throws SGCryptoException {
        try {

            // A new PKCS8Util replaces any earlier one, parsed from the current keyValue.
            pkcs8 = new PKCS8Util(keyValue);
            pkcs8.decrypt(password);
        } catch (java.security.spec.InvalidKeySpecException exception) {
            // Every decoding failure, including malformed key data, is reported with the same
            // "sg.certificate.invalidPassword" key.
            throw new SGCryptoException("sg.certificate.invalidPassword", exception);
        } catch (Exception e) {
            throw new SGCryptoException("sg.certificate.invalidPassword", e);
        }
    }

    /**
     * Retreive password from private key.
     * 
     * @return the password used to encrypted / decrypted private key with
     */

    public String getPassword() {
        // Returns the password string exactly as it was given to the constructor.
        return this.password;
    }
}
