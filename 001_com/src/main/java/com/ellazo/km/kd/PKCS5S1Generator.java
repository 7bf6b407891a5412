/*
 * Derives a key, and optionally an IV, by hashing the password bytes and then the salt, and
 * re-hashing the result until iterationCount hashes have been done. When the requested key is not
 * shorter than the digest, genExpendedKey lengthens it: it takes 16 bytes per round and hashes the
 * leftover tail to seed the next round. In the two-size method, the bytes after the key are hashed
 * once more to form the IV. init must be called before any generate method, and the one digest
 * instance is reused by every call.
 */
package com.ellazo.km.kd;

import java.io.ByteArrayOutputStream;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import signgate.core.javax.crypto.MessageDigest;

public class PKCS5S1Generator extends KDParametersGenerator {
    private MessageDigest digest;

    public PKCS5S1Generator() throws NoSuchAlgorithmException, NoSuchProviderException {
        // Requires the SignGATE_advance provider to be registered already; otherwise getInstance
        // throws NoSuchProviderException.
        this(MessageDigest.getInstance("SHA1","SignGATE_advance"));
    }
	
    public PKCS5S1Generator(MessageDigest digest) {
        this.digest = digest;
    }

    public void init(String password, byte[] salt, int iterationCount) {
        // A null password stays null, so the derivation then hashes the salt alone.
        this.password = (password==null)?null:PKCS5PasswordToBytes(password.toCharArray());
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    private byte[] generateDerivedKey(){
        byte[] tmp = new byte[digest.getDigestLength()];
		if(password!=null) digest.update(password,0,password.length);
        digest.update(salt, 0, salt.length);
        try{
            digest.digest(tmp,0,tmp.length);
            // The first digest already counts as one iteration, so an iterationCount of 1, 0 or a
            // negative value gives a single hash.
            for (int count = 1; count < iterationCount; count ++) {
                digest.update(tmp,0,tmp.length);
                digest.digest(tmp,0,tmp.length);
            }
		}catch(DigestException e){throw new IllegalArgumentException(e.getMessage());}
		return tmp;
	}

    private byte[] genExpendedKey(int keyLen, byte input[]){
		if(keyLen != 16 && keyLen != 24 && keyLen != 32) throw new IllegalArgumentException("too short key length!!");
		
        byte[] tmp = null;
		// Number of 16-byte chunks, rounded up: 16 gives 1, while both 24 and 32 give 2.
		int round = (keyLen%16==0)?(keyLen/16):((keyLen/16)+1);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Holds the digest output beyond its first 16 bytes; with SHA1 (20 bytes) that is 4 bytes.
		tmp = new byte[digest.getDigestLength()-16];
		for(int i=0;i<round;i++){
			baos.write(input,0,16);

			System.arraycopy(input,16,tmp,0,tmp.length);
			// The last round is not re-hashed, so tmp keeps that round's tail, which is appended
			// below. With SHA1 and keyLen 24 the output is 16+16+4 = 36 bytes.
			if((i+1)<round) input = digest.digest(tmp); // Derive EIV
		}
		baos.write(tmp,0,tmp.length);
		return baos.toByteArray();
    }

    /**
     * Hashes only the given bytes, because the previous digest call left the digest reset.
     */
    private byte[] generateDerivedIV(byte[] salt){
        byte[] tmp = new byte[digest.getDigestLength()];

        digest.update(salt,0,salt.length);
        try{
            digest.digest(tmp,0,tmp.length);
		}catch(DigestException e){throw new IllegalArgumentException(e.getMessage());}
		return tmp;
    }

    public CipherParameters generateDerivedParameters(int keySize) {
		if(keySize>digest.getDigestLength()) throw new IllegalArgumentException("Can't generate a derived key "+keySize+" bytes long.");
		
        byte[] dKey = generateDerivedKey();
		// The comparison is strict, so a keySize equal to the digest length goes to
		// genExpendedKey, which accepts only 16, 24 or 32.
		byte[] expKey = (keySize<dKey.length)?dKey:genExpendedKey(keySize,dKey);

        return new KeyParameter(expKey,0,keySize);
    }

    /**
     * There is no upper bound check here. With SHA1, keySize 16 uses the 20-byte key directly, and
     * the IV is then the SHA1 of the remaining 4 bytes, cut to ivSize.
     */
    public CipherParameters generateDerivedParameters(int keySize, int ivSize){
        byte[] dKey = generateDerivedKey();
		byte[] expKey = (keySize<dKey.length)?dKey:genExpendedKey(keySize,dKey);

		byte[] genSalt = new byte[expKey.length-keySize];
		System.arraycopy(expKey,keySize,genSalt,0,genSalt.length);
		byte[] dIv = generateDerivedIV(genSalt);

        return new ParametersWithIV(new KeyParameter(expKey, 0, keySize), dIv, 0, ivSize);
    }

    /**
     * MAC keys are derived exactly like cipher keys.
     */
    public CipherParameters generateDerivedMacParameters(int keySize) {
        return generateDerivedParameters(keySize);
    }
}
