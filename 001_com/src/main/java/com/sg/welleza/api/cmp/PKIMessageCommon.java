package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.crypto.KeyParameter;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.cmp.mac.CBCBlockCipherMac;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGPrivateKey;

import java.security.InvalidKeyException;

public class PKIMessageCommon {
    protected int type = 0;

    protected String referenceNumber;
    protected byte[] authCode;
    protected AlgorithmIdentifier protectionAlg;

    protected PKIMessageCommon(String referenceNumber, byte[] authCode) {
        this.referenceNumber = referenceNumber;
        this.authCode = authCode;
    }

    protected byte[] generateSign(ASN1Encodable header, ASN1Encodable body, SGPrivateKey priv) throws InvalidKeyException,
                                                                                                          SGException {
        if (protectionAlg == null) {
            protectionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        }

        SGSigner signer = new SGSigner(OID.getAlgName(protectionAlg.getObjectId().getId()));
        signer.init(priv);
        signer.update(getProtectedPart(header, body));
        return signer.sign();
    }

    protected byte[] generateMac(ASN1Encodable header, ASN1Encodable body) throws SGCryptoException {
        getProtectedPart(header, body);

        byte[] salt = "aaaaabbbbb".getBytes();
        int count = 2;

        byte[] _authCode = (authCode == null) ? new byte[0] : authCode;

        new PBMParameter(salt, count);

        // key material: SHA-1 applied count times over salt || authCode
        byte[] key = new byte[salt.length + _authCode.length];
        System.arraycopy(salt, 0, key, 0, salt.length);
        System.arraycopy(_authCode, 0, key, salt.length, _authCode.length);

        for (int t = 0; t < count; t++) {
            SGMessageDigest digester = new SGMessageDigest("SHA-1");
            digester.update(key);
            key = digester.digest();
        }

        System.out.println("AUTHCODE length: " + _authCode.length);
        System.out.println("2HASH length: " + key.length);

        byte[] hexkey = new byte[8];
        System.arraycopy(key, 0, hexkey, 0, hexkey.length);

        KeyParameter pk = null;
        CBCBlockCipherMac.DES_MAC mac = new CBCBlockCipherMac.DES_MAC();

        try {
            pk = new KeyParameter(hexkey);

            mac.init(pk);
        } catch (InvalidKeyException e) {
            throw new SGCryptoException(e);
        } catch (IllegalArgumentException e) {
            throw new SGCryptoException(e);
        }
        mac.update(getProtectedPart(header, body));
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return result;
    }

    protected byte[] getProtectedPart(ASN1Encodable header, ASN1Encodable body) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(header);
        v.add(body);
        return new DERSequence(v).getDEREncoded();
    }
}
