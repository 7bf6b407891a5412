/*
 * Restricts NPKISigner to keys whose type is exactly "RAW". engineInit checks the type, casts the
 * key and passes the java.security key to the inherited engineInit(PrivateKey). Updating and
 * signing are inherited unchanged.
 */
package com.sg.welleza.api.crypto.impl;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.RAWPrivateKey;

/**
 * <pre>
 * 1. 개요
 *        RAW pkcs1 서명모듈
 * </pre>
 */
public class RAWSigner extends NPKISigner {
    /**
     * RAWSigner Constructor
     */
    public RAWSigner(String alg) {
        super(alg);
    }

    public void engineInit(SGPrivateKey privKey) throws SGCryptoException {
        // The inherited two-argument engineInit also dispatches to this check. A key typed "RAW"
        // that is not a RAWPrivateKey fails at the cast with ClassCastException.
        if (!privKey.getKeyType().equals("RAW")) {
            throw new SGCryptoException(new StringBuffer("invalid PrivateKey Object keyType: ").append(privKey.getKeyType()).toString());
        }

        engineInit(((RAWPrivateKey) privKey).getPrivateKey());
    }//engineInit
}//End of Class
