/*
 * Creates signatures with the GPKI library, holding all input in memory and signing it in one
 * call. Only the two-argument engineInit, given a GPKIPrivateKey and its GPKICertificate, is
 * supported, and the other init forms throw IllegalStateException. That init checks that the key's
 * algorithm name appears in the signature algorithm, initialises the library, and sets up a
 * Signature with the private key, the certificate's public key and a digest name taken from the
 * algorithm. Each engineUpdate appends to the buffer, and engineSign signs the buffer and then
 * empties it.
 */
package com.sg.welleza.api.crypto.impl;

import com.gpki.gpkiapi.GpkiApi;
import com.gpki.gpkiapi.crypto.Signature;
import com.gpki.gpkiapi.exception.GpkiApiException;
import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SignerSPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.GPKICertificate;
import com.sg.welleza.api.key.impl.GPKIPrivateKey;
import com.sg.welleza.common.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;

public class GPKISigner extends SignerSPI {
    private static Logger log = LoggerFactory.getInstance().getLogger(GPKISigner.class);
    protected Signature sign = null;    
    protected String algorithm = "HAS160withKCDSA";
    protected byte[] data = null;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public GPKISigner(String algorithm) {
        this.algorithm = algorithm;
    }

    public void engineInit(PrivateKey privateKey) throws SGCryptoException {
        throw new IllegalStateException("not supported with GPKI");
    }

    public void engineInit(SGPrivateKey privateKey) throws SGCryptoException {
        throw new IllegalStateException("not supported with GPKI");
    }

    public void engineInit(SGPrivateKey pri, SGCertificate cert) throws SGCryptoException {
        GPKIPrivateKey key = (GPKIPrivateKey)pri;
        GPKICertificate cer = (GPKICertificate)cert;        
        // The check runs before the library is touched, so a mismatched key fails without side
        // effects.
        this.checkAlgorithm(key);
        try {
			// The library is initialised with "." as its path argument on every init, before a
			// Signature object is created.
			GpkiApi.init(".");
			sign = new Signature();
			sign.initSign(key.getPrivateKey(), cer.getPublicKey(), this.toDigestAlgorithm(algorithm));
        } catch (GpkiApiException e) {
            throw new SGCryptoException(e);
        }
    }
    
    /**
     * The key's algorithm name must appear, with exact case, inside the signature algorithm name.
     * For example, a key algorithm of "RSA" is found at index 10 of "SHA256withRSA" and passes,
     * but is not found in "HAS160withKCDSA", which throws IllegalArgumentException.
     */
    private void checkAlgorithm(GPKIPrivateKey priKey){
        if(algorithm==null || algorithm.length() < 1){
            throw new IllegalArgumentException("illegal signature algorithm!");
        }
        int idx= algorithm.indexOf(priKey.getPrivateKey().getKeyAlg());
        if(idx==-1){
            throw new IllegalArgumentException("'"+algorithm+"' algorithm is not matched with private key algorithm '"+priKey.getPrivateKey().getKeyAlg()+"'.");
        }
    }
    
    private String toDigestAlgorithm(String algorithm){
        String search = algorithm.trim().toUpperCase();
        if(search.indexOf("HAS160") >= 0){
            return "HAS160";
        }
        if(search.indexOf("SHA1") >= 0){
            return "SHA1";
        }
        if(search.indexOf("SHA256") >= 0){
            return "SHA256";
        }
        throw new IllegalArgumentException("not supported algorithm: "+algorithm);
    }

    public void engineInit(String encKeyValue, com.gpki.gpkiapi.crypto.PrivateKey privateKey) throws SGCryptoException {
        throw new IllegalStateException("not supported with GPKI");
    }

    /**
     * Clearing sign means another engineInit is needed before the next engineSign.
     */
    public void engineReset() {
        sign = null;
        buffer.reset();
    }

    public byte[] engineSign() throws SGCryptoException {
        byte[] signedData = null;
        try {            
            // The buffer is cleared only after a successful signature, so if the library throws,
            // the data stays buffered.
            signedData = sign.sign(buffer.toByteArray());
        } catch (GpkiApiException e) {
            throw new SGCryptoException(e);
        }
        buffer.reset();
        if(log.isDebugEnabled())
            log.debug("signedData : " + Base64.encode(signedData));
        return signedData;
    }

    public void engineUpdate(byte[] data) throws SGCryptoException {
        if(log.isDebugEnabled())
            log.debug("Data Length : " + data.length);
        try {
            // The catch is needed because OutputStream.write(byte[]) declares IOException, whereas
            // the three-argument ByteArrayOutputStream.write used below does not.
            buffer.write(data);
        } catch (IOException e) {
            throw new SGCryptoException(e);
        } 
    }

    public void engineUpdate(byte[] data, int offset, int length) throws SGCryptoException {
        if(log.isDebugEnabled())
            log.debug("Data Length : " + length);
        buffer.write(data,offset,length);
    }

    /**
     * This discards the buffered data but keeps the Signature, so more updates can be signed with
     * the same key without another init.
     */
    public void engineDoFinal() {
        buffer.reset();
    }
    
}
