// Stand-in for the government GPKI library: a decrypted private key held as its DER PrivateKeyInfo.
package com.gpki.gpkiapi.crypto;

import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

public class PrivateKey {
	/** KISA randomNum attribute, kept with the key for the VID check. */
	static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	private PrivateKeyInfo info;
	private byte[] encoded;

	public PrivateKey(byte[] privateKeyInfo) throws GpkiApiException {
		try {
			info = PrivateKeyInfo.getInstance(privateKeyInfo);
			encoded = info.getEncoded(ASN1Encoding.DER);
		} catch (IllegalArgumentException e) {
			throw new GpkiApiException("cannot decode the private key", e);
		} catch (IOException e) {
			throw new GpkiApiException("cannot decode the private key", e);
		}
	}

	/** The DER PrivateKeyInfo, attributes included. */
	public byte[] getKey() {
		return encoded.clone();
	}

	/** "RSA", "KCDSA", or the key algorithm's OID. */
	public String getKeyAlg() {
		return KeyAlg.name(info.getPrivateKeyAlgorithm().getAlgorithm());
	}

	/** The raw random bytes of the randomNum attribute; a key without one (RFC 3280) throws. */
	public byte[] getRandomForVID() throws GpkiApiException {
		ASN1Set attrs = info.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.size(); i++) {
				Attribute a = Attribute.getInstance(attrs.getObjectAt(i));
				if (a.getAttrType().equals(RANDOM_NUM) && a.getAttrValues().size() > 0)
					return ASN1BitString.getInstance(a.getAttrValues().getObjectAt(0)).getBytes();
			}
		}
		throw new GpkiApiException("the private key has no random for the VID");
	}

	java.security.PrivateKey toJdkKey() throws GpkiApiException {
		if (!KeyAlg.RSA.equals(getKeyAlg()))
			throw new GpkiApiException("key algorithm not supported: " + getKeyAlg());
		try {
			RSAPrivateKey k = RSAPrivateKey.getInstance(info.parsePrivateKey());
			return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(
				k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrime1(),
				k.getPrime2(), k.getExponent1(), k.getExponent2(), k.getCoefficient()));
		} catch (IOException e) {
			throw new GpkiApiException("cannot read the RSA private key", e);
		} catch (IllegalArgumentException e) {
			throw new GpkiApiException("cannot read the RSA private key", e);
		} catch (GeneralSecurityException e) {
			throw new GpkiApiException("cannot read the RSA private key", e);
		}
	}
}
