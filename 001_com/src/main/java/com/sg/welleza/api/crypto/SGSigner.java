/*
 * Chooses a signing engine (SignerSPI) from the private key's type string, then passes all update,
 * sign, doFinal and reset calls to that engine. One of the init methods must run before any other
 * call, because checkState throws IllegalStateException while no engine exists. The algorithm name
 * is read from CryptoConfig when a config instance is present, otherwise it stays "SHA1withRSA",
 * and it is handed unchanged to whichever engine is built. The static sign method runs the whole
 * sequence (construct, init, update, sign, reset) for a single piece of data.
 */
package com.sg.welleza.api.crypto;

import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.impl.KMSignerWrapper;
import com.sg.welleza.api.crypto.impl.NPKISigner;
import com.sg.welleza.api.crypto.impl.RAWSigner;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.util.ClassUtil;

import java.security.PrivateKey;

import signgate.core.javax.crypto.Signature;

public class SGSigner {
    private static Logger log = LoggerFactory.getInstance().getLogger(SGSigner.class);
    protected Signature sign = null;
    protected String algorithm = "SHA1withRSA";
    protected SGPrivateKey privateKey = null;

    private SignerSPI spi = null;

    public SGSigner() {
        
        if(CryptoConfig.getInstance()!=null) {
            algorithm = CryptoConfig.getInstance().getCryptoInfo().getSignatureAlg().getName();
        }
        
    }

    public SGSigner(String alorithm) {
        this.algorithm = alorithm;
    }

    /**
     * Maps the key type to an engine: NPKI and EPKI share NPKISigner, while HSM, GPKI and BIO are
     * created from their class names through ClassUtil. An unknown type ends in
     * IllegalStateException rather than SGCryptoException, and a null key type fails with
     * NullPointerException on the first equals call.
     */
    private void initSpi(SGPrivateKey privateKey) throws SGCryptoException {
        if (privateKey.getKeyType().equals("NPKI")) {
            spi = new NPKISigner(algorithm);
        }
        else if (privateKey.getKeyType().equals("EPKI")) {
            spi = new NPKISigner(algorithm);
        }
        else if (privateKey.getKeyType().equals("HSM")) {
            spi = (SignerSPI)ClassUtil.getInstance("com.sg.welleza.api.crypto.impl.HSMSigner", algorithm);
        }
        else if (privateKey.getKeyType().equals("GPKI")) {
            spi = (SignerSPI)ClassUtil.getInstance("com.sg.welleza.api.crypto.impl.GPKISigner", algorithm);
        }
        else if (privateKey.getKeyType().equals("BIO")) {
            spi = (SignerSPI)ClassUtil.getInstance("com.sg.welleza.api.crypto.impl.BIOSigner", algorithm);
        }
        else if (privateKey.getKeyType().equals("RAW")) {
            spi = new RAWSigner(algorithm);
        }
        else if (privateKey.getKeyType().equals("KM")) {
            spi = new KMSignerWrapper(algorithm);
        }
        else {
            spi = null;
        }

        if (spi == null) {
            throw new IllegalStateException("not supported key type: " + privateKey.getKeyType());
        }
    }

    /**
     * The engine's single-key engineInit is used here, so GPKI keys need the two-argument form
     * instead, because GPKISigner rejects this one.
     */
    public void init(SGPrivateKey privateKey) throws SGCryptoException {
        initSpi(privateKey);
        spi.engineInit(privateKey);
    }

    public void init(SGPrivateKey privateKey, SGCertificate cert) throws SGCryptoException {
        initSpi(privateKey);
        spi.engineInit(privateKey, cert);
    }

    /**
     * A plain JCA key always gets an NPKISigner, whatever kind of key it is.
     */
    public void init(PrivateKey privateKey) throws SGCryptoException {
        spi = new NPKISigner(algorithm);
        spi.engineInit(privateKey);
    }

    public void update(byte[] data) throws SGCryptoException {
        checkState();
        if (log.isDebugEnabled())
            log.debug("Data Length : " + data.length);
        spi.engineUpdate(data);
    }

    public void update(byte[] data, int offset, int length) throws SGCryptoException {
        checkState();
        if (log.isDebugEnabled())
            log.debug("Data Length : " + length);
        spi.engineUpdate(data, offset, length);
    }

    public void doFinal() {
        checkState();
        spi.engineDoFinal();
    }

    public void reset() {
        privateKey = null;
        checkState();
        spi.engineReset();
    }

    public byte[] sign() throws SGCryptoException {
        checkState();
        return spi.engineSign();
    }

    /**
     * A null array fails with NullPointerException when data.length is read.
     */
    public byte[] sign(byte[] data) throws SGCryptoException {
        return sign(data,0,data.length);
    }

    /**
     * The range is appended to any data already passed to update, so the signature covers
     * everything fed in since the last sign or reset.
     */
    public byte[] sign(byte[] data, int offset, int length) throws SGCryptoException {
        update(data,offset,length);
        return sign();
    }

    private void checkState() {
        if (spi == null) {
            throw new IllegalStateException("not initialized!!");
        }
    }

    /**
     * Because this goes through the single-key init, it suits key types whose engine accepts that
     * form, which excludes GPKI.
     */
    public static byte[] sign(SGPrivateKey privateKey, byte[] data) throws SGCryptoException {
        SGSigner sg = new SGSigner();
        sg.init(privateKey);
        sg.update(data);
        byte[] signedData = sg.sign();
        sg.reset();
        return signedData;
    }

}
