/*
 * Verifies signatures with the GPKI library by collecting all input in a memory buffer and
 * checking it in one call at the end. It must first be set up from a GPKICertificate, because the
 * java.security.PublicKey form is rejected. The algorithm name is reduced to a digest name for the
 * library. The library reports a failed check by throwing, so engineVerify either returns true or
 * throws SGException, and the buffer is emptied in both cases so the next verification starts
 * clean.
 */
package com.sg.welleza.api.crypto.impl;

import com.gpki.gpkiapi.crypto.PublicKey;
import com.gpki.gpkiapi.crypto.Signature;
import com.gpki.gpkiapi.exception.GpkiApiException;
import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SignVerifierSPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.impl.GPKICertificate;
import com.sg.welleza.common.util.Base64;

import java.io.ByteArrayOutputStream;

public class GPKISignVerifier extends SignVerifierSPI {
    private static Logger log = LoggerFactory.getInstance().getLogger(GPKISignVerifier.class);
    private Signature sign = null;
    private String algorithm = "SHA1withRSA";
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    
    public GPKISignVerifier(String algorithm){
        this.algorithm = algorithm;
    }
    
    public void engineInit(SGCertificate certificate)throws SGCryptoException ,SGException {
        try {
            // A certificate of any other class fails here with ClassCastException.
            PublicKey pubKey = ((GPKICertificate)certificate).getPublicKey();
            sign = new Signature();

            sign.initVerify(pubKey,this.parseAlgorithm(algorithm));
            // A new buffer is created so that no data from an earlier verification carries over
            // into this one.
            buffer = new ByteArrayOutputStream();
        }
        catch(GpkiApiException e){
            throw new SGCryptoException(e);
        }
        
    }
    
    /**
     * Matching ignores case and looks for substrings, so "sha256WithRSA" becomes "SHA256WITHRSA"
     * and is mapped to "SHA256". A name containing none of the three digest names throws
     * IllegalArgumentException.
     */
    private String parseAlgorithm(String alg){
        String search = alg.trim().toUpperCase();
        if(search.indexOf("HAS160") >= 0){
            return "HAS160";
        }
        if(search.indexOf("SHA1") >= 0){
            return "SHA1";
        }
        if(search.indexOf("SHA256") >= 0){
            return "SHA256";
        }
        throw new IllegalArgumentException("not supported algorithm: "+alg);
        
    }

    public void engineInit(java.security.PublicKey publicKey)throws SGCryptoException , SGException {
        throw new IllegalStateException("not supported with GPKI");
    }

    /**
     * A null array is silently ignored here, while the three-argument form passes it straight to
     * the buffer.
     */
    public void engineUpdate(byte[] data)throws SGCryptoException , SGException {
        if(data==null){
            return;
        }
        engineUpdate(data,0,data.length);
    }

    public void engineUpdate(byte[] data, int offset, int length)throws SGCryptoException , SGException {
        if(log.isDebugEnabled())
            log.debug("Data Length : " + length);
        buffer.write(data,offset,length);
    }

    
    public boolean engineVerify(byte[] signedData)throws SGCryptoException , SGException {
        boolean result = false;
        try {
            // verify returns nothing useful here and signals a mismatch by throwing
            // GpkiApiException, so reaching the next line means the check passed.
            sign.verify(buffer.toByteArray(),signedData);            
            buffer.reset();
            result = true;
        }
        catch(GpkiApiException e){
            buffer.reset();
            throw new SGException("sg.verifier.failVerify",e);
        }

        if(log.isDebugEnabled()){
            log.debug("signedData : " + Base64.encode(signedData));
            log.debug("isVerified : " + result);
        }
        
        return result;
    }
    
    public void engineReset(){
        buffer.reset();
    }
}
