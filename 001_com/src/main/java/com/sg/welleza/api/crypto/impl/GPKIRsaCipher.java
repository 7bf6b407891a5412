/*
 * Does RSA encryption or decryption through the "SignGATE_advance" provider, and the key passed to
 * engineInit decides the direction. A certificate or public key sets up encryption. A
 * password-protected GPKI private key is decrypted with Pkcs5, unwrapped to its raw RSA key and
 * used for decryption. When the algorithm is "RSA-OAEPv2_1", OAEP padding is set before init, and
 * any other name relies on the provider's default padding. engineInit must run before engineUpdate
 * and engineDoFinal because both act on the cipher field that it creates.
 */
package com.sg.welleza.api.crypto.impl;

import com.gpki.gpkiapi.pkcs.Pkcs5;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DEROctetString;
import com.sg.welleza.api.crypto.RsaCipherSPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.util.SGUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import signgate.core.javax.crypto.BadPaddingException;
import signgate.core.javax.crypto.Cipher;
import signgate.core.javax.crypto.IllegalBlockSizeException;
import signgate.core.javax.crypto.NoSuchPaddingException;
import signgate.core.provider.rsa.RSAPrivateCrtKey;

public class GPKIRsaCipher extends RsaCipherSPI {
    protected String algorithm = "RSA";
    protected Cipher cipher;
    /**
     * These are the names that isValidAlgorithm accepts.
     */
    private static final String[] asCipherAlgo = {
         "RSA", "RSA-OAEPv2_1",
    };

    public GPKIRsaCipher() {
         super();
    }
     
    public GPKIRsaCipher(String algorithm) {
         super();

         this.algorithm = algorithm;
    }         
     
    /**
     * The certificate is decoded through SGUtil only to get its public key. A decoding failure is
     * reported as encryptInitFail, the same code as a general encryption set-up failure.
     */
    public void engineInit(SGCertificate sgCertificate) throws SGCryptoException {
         try {
              PublicKey pubKey = SGUtil.getAsn1Decode(sgCertificate.getEncoded()).getPublicKey();
              engineInit(pubKey);
         } catch (SGException _se) {
              throw new SGCryptoException("sg.cipher.encryptInitFail", _se);
         }
    }

    /**
     * The algorithm string is used both as the provider transformation name and, in the OAEP
     * check, as the switch for the padding scheme, so it must match one of the provider's names
     * exactly.
     */
    public void engineInit(PublicKey pubKey) throws SGCryptoException {
         try {
               this.cipher = Cipher.getInstance(this.algorithm, "SignGATE_advance");

               if (this.algorithm.equals("RSA-OAEPv2_1"))   {
                  this.cipher.engineSetPadding("OAEP");
               }   

              // 1 = encrypt mode
              this.cipher.init(1, pubKey);
         } catch (NoSuchAlgorithmException _nsae) {
              Object[] exArgs = {this.algorithm};
              throw new SGCryptoException("sg.cipher.invalidAlgorithm", exArgs, _nsae);
         } catch (NoSuchProviderException _nspe) {
              throw new SGCryptoException("sg.common.noSuchProvider", _nspe);
         } catch (NoSuchPaddingException _nspad) {
              throw new SGCryptoException("sg.common.noSuchPadding", _nspad);
         } catch (InvalidKeyException _ike) {
              throw new SGCryptoException("sg.common.invalidPublicKey", _ike);
         } catch (Exception _e) {
              throw new SGCryptoException("sg.cipher.encryptInitFail", _e);
         }
    }  

    public void engineInit(SGPrivateKey privateKey) throws SGCryptoException {      
         try {                                   
              // We are given PKCS#8 PrivateKeyInfo structure,                       
              // parse it to use the raw private key bytes  
              Pkcs5 pkcs = new Pkcs5();

                ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Object.fromByteArray(
                        pkcs.decrypt(privateKey.getEncoded(), privateKey.getPassword()).getKey()));
                // In a PKCS#8 PrivateKeyInfo the elements are version, algorithm identifier and
                // privateKey, so index 2 is the OCTET STRING that holds the DER-encoded RSA
                // private key passed to RSAPrivateCrtKey.
                DEROctetString key = DEROctetString.getInstance(seq.getObjectAt(2));
                PrivateKey privKey = new RSAPrivateCrtKey(key.getOctets());

               this.cipher = Cipher.getInstance(this.algorithm, "SignGATE_advance");
 
               if (this.algorithm.equals("RSA-OAEPv2_1"))   {
                  this.cipher.engineSetPadding("OAEP");
               }   
            
              // 2 = decrypt mode
              this.cipher.init(2, privKey);                                                 
         } catch (NoSuchAlgorithmException _nsae) {
                  Object[] exArgs = {this.algorithm};
                  throw new SGCryptoException("sg.cipher.invalidAlgorithm", exArgs, _nsae);
         } catch (NoSuchProviderException _nspe) {
                  throw new SGCryptoException("sg.common.noSuchProvider", _nspe);
         } catch (NoSuchPaddingException _nspad) {
                  throw new SGCryptoException("sg.common.noSuchPadding", _nspad);
         } catch (InvalidKeyException _ike) {
                  // A bad private key gets its own code here (invalidPrivateKey), separate from
                  // the invalidPublicKey code used on the encryption path.
                  throw new SGCryptoException("sg.cipher.invalidPrivateKey", _ike);
         } catch (Exception _e) {            
                  throw new SGCryptoException("sg.cipher.decryptInitFail", _e);
         }
    }

    /**
     * Returns whatever the cipher's update produces for this range. An out-of-range offset or
     * length is reported separately from other update failures.
     */
    public byte[] engineUpdate(byte[] data, int offset, int len) throws SGCryptoException {
         byte[] encData = null;         
         if (this.cipher == null) {
              throw new SGCryptoException("sg.cipher.moduleInitFail");
         }
         
         try {
              encData = this.cipher.update(data, offset, len);
         } catch (ArrayIndexOutOfBoundsException _aioobe) {
              throw new SGCryptoException("sg.common.arrayIndexOutOfBounds", _aioobe);
         } catch (Exception _e) {
              throw new SGCryptoException("sg.cipher.updateFail", _e);
         }
         
         return encData;     
    }

    /**
     * Only the block-size and padding exceptions are caught here, and a BadPaddingException is
     * reported under the noSuchPadding code.
     */
    public byte[] engineDoFinal(byte[] data, int offset, int len) throws SGCryptoException {
         byte[] resultbytes = null;
         
         try {
              resultbytes = this.cipher.doFinal(data, offset, len);
         } catch (IllegalBlockSizeException _ibse) {
              throw new SGCryptoException("sg.cipher.wrongBlockSize", _ibse);
         } catch (BadPaddingException _bpe) {
              throw new SGCryptoException("sg.common.noSuchPadding", _bpe);
         }

         return resultbytes;
    }      

    private boolean isValidAlgorithm(String algorithm)   {
         boolean isValidAlgorithm = false;

         for(int i = 0; i < asCipherAlgo.length; i++)     {
              if (this.algorithm.equals(asCipherAlgo[i])) {
                   isValidAlgorithm = true;
              }
         }

         return isValidAlgorithm;
    }  
}
