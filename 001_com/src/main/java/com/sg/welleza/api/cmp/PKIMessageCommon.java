/*
 * Builds the protection value for an outgoing CMP message, either a signature or a password-based
 * MAC, always computed over the DER SEQUENCE of header followed by body. The authentication code
 * given at construction is the secret behind the MAC key. The signature path uses a
 * caller-supplied private key instead.
 */
package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.cmp.PKIHeader;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.crypto.SGHMac;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGPrivateKey;

import java.security.InvalidKeyException;

public class PKIMessageCommon {
    protected int type = 0;

    protected String referenceNumber;
    protected byte[] authCode;
    /**
     * Used only by generateSign; generateMac reads the algorithm from the header passed to it
     * instead.
     */
    protected AlgorithmIdentifier protectionAlg;

    protected PKIMessageCommon(String referenceNumber, byte[] authCode) {
        this.referenceNumber = referenceNumber;
        this.authCode = authCode;
    }

    protected byte[] generateSign(ASN1Encodable header, ASN1Encodable body, SGPrivateKey priv) throws InvalidKeyException,
                                                                                                          SGException {
        // Defaults to sha256WithRSAEncryption on first use and keeps that value for later calls.
        if (protectionAlg == null) {
            protectionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        }

        SGSigner signer = new SGSigner(OID.getAlgName(protectionAlg.getObjectId().getId()));
        signer.init(priv);
        signer.update(getProtectedPart(header, body));
        return signer.sign();
    }

    /**
     * Requires the header to be a PKIHeader whose protection algorithm carries a four-element
     * parameter sequence in the order salt, one-way function, iteration count, MAC.
     */
    protected byte[] generateMac(ASN1Encodable header, ASN1Encodable body) throws SGCryptoException {
        getProtectedPart(header, body);

        // salt, one-way function, iteration count and MAC as the header's PBMParameter gives them
        ASN1Sequence param = ASN1Sequence.getInstance(PKIHeader.getInstance(header).getProtectionAlg().getParameters());
        byte[] salt = ASN1OctetString.getInstance(param.getObjectAt(0)).getOctets();
        int count = DERInteger.getInstance(param.getObjectAt(2)).getValue().intValue();

        // A null authentication code is treated as empty, so the key then derives from the salt
        // alone.
        byte[] _authCode = (authCode == null) ? new byte[0] : authCode;

        // key material: the one-way function applied count times over salt || authCode
        byte[] key = new byte[salt.length + _authCode.length];
        System.arraycopy(salt, 0, key, 0, salt.length);
        System.arraycopy(_authCode, 0, key, salt.length, _authCode.length);

        // Example: a 16-byte salt and an 8-byte code give a 24-byte input, and after the first
        // pass the key has the digest's length, 32 bytes for SHA-256. A count of 0 leaves the raw
        // 24 bytes as the key.
        for (int t = 0; t < count; t++) {
            SGMessageDigest digester = new SGMessageDigest(AlgorithmIdentifier.getInstance(param.getObjectAt(1)).getObjectId().getId());
            digester.update(key);
            key = digester.digest();
        }

        System.out.println("AUTHCODE length: " + _authCode.length);
        System.out.println("2HASH length: " + key.length);

        SGHMac mac = new SGHMac(AlgorithmIdentifier.getInstance(param.getObjectAt(3)).getObjectId().getId());
        mac.init(new SGSecretKey(key, null));
        mac.update(getProtectedPart(header, body));
        return mac.doFinal();
    }

    /**
     * Header and body are wrapped in a two-element SEQUENCE and DER-encoded; these are the exact
     * bytes that both the signature and the MAC cover.
     */
    protected byte[] getProtectedPart(ASN1Encodable header, ASN1Encodable body) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(header);
        v.add(body);
        return new DERSequence(v).getDEREncoded();
    }
}
