// Stand-in for the government GPKI library: decryption of password-encrypted private keys.
package com.gpki.gpkiapi.pkcs;

import com.ellazo.security.provider.PKCS8Util;
import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.IOException;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * Reads the same encrypted key format as the NPKI keys (PKCS8Util does the decryption) and
 * gives the PrivateKeyInfo with the random kept as its randomNum attribute.
 */
public class Pkcs5 {
	static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	public Pkcs5() {
	}

	public PrivateKey decrypt(byte[] encryptedKey, String password) throws GpkiApiException {
		PKCS8Util pkcs8 = new PKCS8Util(encryptedKey);
		try {
			pkcs8.decrypt(password);
			PrivateKeyInfo info = PrivateKeyInfo.getInstance(pkcs8.getPrivateKey().getEncoded());
			ASN1Set attrs = null;
			if (pkcs8.getRandom() != null)
				attrs = new DERSet(new Attribute(RANDOM_NUM, new DERSet(new DERBitString(pkcs8.getRandom()))));
			return new PrivateKey(new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey(), attrs).getEncoded("DER"));
		} catch (InvalidKeySpecException e) {
			throw new GpkiApiException("wrong password or damaged private key", e);
		} catch (IOException e) {
			throw new GpkiApiException("cannot encode the private key", e);
		}
	}
}
