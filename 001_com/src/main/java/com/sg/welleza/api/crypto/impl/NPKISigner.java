/*
 * Produces signatures with a Signature engine from "SignGATE_advance" for the algorithm chosen at
 * construction. engineInit accepts an NPKIPrivateKey, a RAWPrivateKey or a plain
 * java.security.PrivateKey. Every route ends in engineInit(PrivateKey), which checks the key
 * against the algorithm, creates the engine in sign and binds it to the key. Callers then feed
 * data with engineUpdate and call engineSign for the signature bytes. engineReset drops the
 * engine, so another engineInit is needed before further updates or signing.
 */
package com.sg.welleza.api.crypto.impl;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SignerSPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;
import com.sg.welleza.api.key.impl.RAWPrivateKey;
import com.sg.welleza.common.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import signgate.core.javax.crypto.Signature;

/**
 * <pre>
 * 1. 개요
 *        NPKI pkcs1 서명모듈
 * </pre>
 */
public class NPKISigner extends SignerSPI {


    /**
     * 로거
     */
    private static Logger log = LoggerFactory.getInstance().getLogger(NPKISigner.class);

    /**
     * Null before engineInit and after engineReset. In that state, update and sign calls hit a
     * NullPointerException that is rethrown as SGCryptoException.
     */
    protected Signature sign = null;

    protected String algorithm = "SHA1withRSA";

    /**
     * 지정한 서명 알고리즘으로 동작한다.
     */
    public NPKISigner(String algorithm) {
        this.algorithm = algorithm;
    }

    public void engineInit(SGPrivateKey privKey) throws SGCryptoException {

        // Any other SGPrivateKey type is rejected with its key type in the message. A null privKey
        // fails with NullPointerException at the getKeyType call.
        if (privKey instanceof NPKIPrivateKey) {
            engineInit(((NPKIPrivateKey) privKey).getPrivateKey());
        } else if (privKey instanceof RAWPrivateKey) {
            engineInit(((RAWPrivateKey) privKey).getPrivateKey());
        } else {
            throw new SGCryptoException(new StringBuffer("invalid PrivateKey Object keyType: ").append(privKey.getKeyType()).toString());
        }
    }//engineInit

    /**
     * The certificate is ignored; only the private key takes part.
     */
    public void engineInit(SGPrivateKey privKey, SGCertificate cert) throws SGCryptoException {
        engineInit(privKey);
    }

    public void engineInit(PrivateKey privKey) throws SGCryptoException {
        // A mismatch throws the unchecked IllegalArgumentException, not SGCryptoException, and
        // does so before any engine is created.
        checkAlgorithm(privKey);
        try {
            sign = Signature.getInstance(algorithm, "SignGATE_advance");//signGATE engine load..
        } catch (NoSuchProviderException _nspe) {
            throw new SGCryptoException("sg.common.noSuchProvider", _nspe);
        } catch (Exception e) {
            // Any failure other than a missing provider, such as an unknown algorithm name, is
            // reported as "sg.common.noSuchAlgorithm". It wraps a NoSuchProviderException whose
            // message names both the algorithm and the provider.
            throw new SGCryptoException("sg.common.noSuchAlgorithm", new NoSuchProviderException(new StringBuffer("cannot find algorithm '").append(this.algorithm).append("' with privider '").append("SignGATE_advance").append("'.").toString()));
        }

        try {
            sign.initSign(privKey);
        } catch (InvalidKeyException _ike) {
            throw new SGCryptoException("sg.common.invalidKey", _ike);
        }
    }//engineInit

    private void checkAlgorithm(PrivateKey signKey) {
        // The check is a case-sensitive substring test. For example, "SHA256withRSA" with key
        // algorithm "RSA" finds "RSA" at index 10 and passes, while key algorithm "EC" gives -1
        // and is rejected.
        if (this.algorithm == null || this.algorithm.length() < 1)
            throw new IllegalArgumentException("illegal signature algorithm!");
        else if (this.algorithm.indexOf(signKey.getAlgorithm()) == -1)
            throw new IllegalArgumentException(new StringBuffer("'").append(this.algorithm).append("' algorithm is not matched with private key algorithm '").
                    append(signKey.getAlgorithm()).append("'.").toString());
    }

    public void engineReset() {
        // After this, engineUpdate and engineSign fail until engineInit runs again.
        sign = null;
    }


    public byte[] engineSign() throws SGCryptoException {

        byte[] signedData = null;
        try {
            signedData = sign.sign();
        } catch (java.security.SignatureException e) {
            throw new SGCryptoException("sg.signer.failSign", e);
        } catch (Exception e) {
            throw new SGCryptoException(e);
        }
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("signedData : ").append(Base64.encode(signedData)).toString());
        }

        return signedData;
    }


    public void engineUpdate(byte[] data) throws SGCryptoException {
        if (log.isDebugEnabled()) {
            // With debug logging on, a null data array throws NullPointerException here, outside
            // the try, so it escapes unwrapped.
            log.debug(new StringBuffer("Data Length : ").append(data.length).toString());
        }
        //sign engine -- update
        //exception handling...
        try {
            sign.update(data);
        } catch (java.security.SignatureException e) {
            throw new SGCryptoException("sg.signer.failUpdate", e);
        } catch (Exception e) {
            throw new SGCryptoException(e);
        }
    }

    public void engineUpdate(byte[] data, int off, int len) throws SGCryptoException {
        if (log.isDebugEnabled()) {
            // Logs the requested len, not the size of the whole array.
            log.debug(new StringBuffer("Data Length : ").append(len).toString());
        }
        //sign engine -- update
        //exception handling...
        try {
            sign.update(data, off, len);
        } catch (java.security.SignatureException e) {
            throw new SGCryptoException("sg.signer.failUpdate", e);
        } catch (Exception e) {
            throw new SGCryptoException(e);
        }
    }

    public void engineDoFinal() {
        try {
            // Computes a signature and throws it away. Every exception is swallowed, including
            // when sign is null.
            sign.sign();
        } catch (Exception e) {
        }
    }


}//End of Class
