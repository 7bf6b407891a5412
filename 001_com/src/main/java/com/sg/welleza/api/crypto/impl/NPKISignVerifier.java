/*
 * Verifies signatures through a Signature engine from the "SignGATE_advance" provider, using the
 * algorithm given at construction. One of the engineInit overloads must run first. It creates the
 * shared sign engine and binds it to a public key, taken either from an NPKICertificate or passed
 * in directly. engineUpdate then feeds data into that engine, and engineVerify checks a signature
 * against everything fed so far. Provider and key failures surface as SGCryptoException, and other
 * failures as SGException.
 */
package com.sg.welleza.api.crypto.impl;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SignVerifierSPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.impl.NPKICertificate;
import com.sg.welleza.common.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import signgate.core.javax.crypto.Signature;

/**
 * <pre>
 * 1. 개요
 *        NPKI pkcs1 서명검증 모듈
 * </pre>
 */
public class NPKISignVerifier extends SignVerifierSPI {

    /** 로거 */
    private static Logger log = LoggerFactory.getInstance().getLogger(NPKISignVerifier.class);

    /**
     * Null until engineInit runs. Before that, update and verify hit a NullPointerException, which
     * is wrapped as SGException; engineReset swallows it.
     */
    protected Signature sign = null;

    protected String algorithm = "SHA1withRSA";

    /**
     * 지정한 서명 알고리즘으로 동작한다.
     */
    public NPKISignVerifier(String algorithm) {
        this.algorithm = algorithm;

    }

    public void engineInit(SGCertificate cert)
            throws SGCryptoException, SGException {
        try {
            // A certificate that is not an NPKICertificate throws ClassCastException here, and the
            // generic catch reports it as "sg.verifier.failInit".
            PublicKey pubKey = ((NPKICertificate) cert).getPublicKey();

            // A fresh engine is created on every init, so re-initialising discards any data fed to
            // the previous engine.
            sign = Signature.getInstance(algorithm, "SignGATE_advance");

            sign.initVerify(pubKey);
        } catch (NoSuchProviderException _nspe) {
            throw new SGCryptoException("sg.common.noSuchProvider", _nspe);
        } catch (InvalidKeyException _ike) {
            throw new SGCryptoException("sg.common.invalidKey", _ike);
        } catch (Exception e) {
            throw new SGException("sg.verifier.failInit", e);
        }
    }//engineInit

    public void engineInit(PublicKey publicKey)
            throws SGCryptoException, SGException {
        try {
            sign = Signature.getInstance(algorithm, "SignGATE_advance");

            sign.initVerify(publicKey);
        } catch (NoSuchProviderException _nspe) {
            throw new SGCryptoException("sg.common.noSuchProvider", _nspe);
        } catch (InvalidKeyException _ike) {
            throw new SGCryptoException("sg.common.invalidKey", _ike);
        } catch (Exception e) {
            throw new SGException("sg.verifier.failInit", e);
        }
    }//engineInit

    public void engineUpdate(byte[] data)
            throws SGCryptoException, SGException {
        // A null array is silently ignored here. The offset overload has no such check, so a null
        // array there fails inside sign.update.
        if (data == null) return;
        try {

            sign.update(data);
        } catch (java.security.SignatureException e) {
            throw new SGCryptoException("sg.verifier.failUpdate", e);
        } catch (Exception e) {
            throw new SGException(e);
        }
    }//engineUpdate

    public void engineUpdate(byte[] data, int off, int len)
            throws SGCryptoException, SGException {
        try {
            sign.update(data, off, len);
        } catch (java.security.SignatureException e) {
            throw new SGCryptoException("sg.verifier.failUpdate", e);
        } catch (Exception e) {
            throw new SGException(e);
        }
    }//engineUpdate

    public boolean engineVerify(byte[] signVal)
            throws SGCryptoException, SGException {
        // 서명검증을 수행한다.

        boolean isVerified = false;


        try {
            // Unlike init and update, every failure here, including SignatureException, becomes
            // SGException. A signature that does not match comes back as false rather than as an
            // exception.
            isVerified = sign.verify(signVal);
        } catch (Exception e) {
            throw new SGException("sg.verifier.failVerify", e);
        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("signedData : ").append(Base64.encode(signVal)).toString());
            log.debug(new StringBuffer("isVerified : ").append(isVerified).toString());
        }
        return isVerified;
    }

    public void engineReset() {
        // 검증을 한 번 수행시켜 엔진 상태를 비운다.
        try {
            // Any exception is ignored, including the NullPointerException when no engine exists
            // yet. Only the side effect of running verify matters here, not its result.
            sign.verify("".getBytes());
        } catch (Exception e) {
        }
    }

}//End of Class
