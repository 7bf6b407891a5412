/*
 * Creates the CRMF proof of possession for a key pair by signing a POPOSigningKeyInput built from
 * a placeholder sender name and the encoded public key. The public key must be an RSAPublicKey.
 * Moduli over 1024 bits select SHA-256 with RSA and all others SHA-1 with RSA.
 * generateProofOfPossession and doSign make this choice separately, so the algorithm identifier
 * and the signature agree only while both tests stay the same.
 */
package com.sg.welleza.api.crmf.impl;

import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.crmf.POPOSigningKey;
import com.ellazo.security.asn1.crmf.POPOSigningKeyInput;
import com.ellazo.security.asn1.crmf.ProofOfPossession;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.asn1.x509.GeneralName;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGKeyPair;

import java.io.IOException;

import signgate.core.provider.rsa.RSAPublicKey;

public class RequestFactoryUtils {

	public static ProofOfPossession generateProofOfPossession(SGKeyPair keyPair) throws IOException, SGException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERTaggedObject(false, 0, new GeneralName(1, " ")));
		// The public key is re-parsed from its encoded form so it can be placed in the signing-key
		// input.
		v.add(ASN1Object.fromByteArray(keyPair.getPublic().getEncoded()));
		POPOSigningKeyInput popoSigningKeyInput = POPOSigningKeyInput.getInstance(new DERSequence(v));
		
		v = new ASN1EncodableVector();
		v.add(new DERTaggedObject(false, 0, popoSigningKeyInput));
		v.add(new AlgorithmIdentifier(((RSAPublicKey)keyPair.getPublic()).getModulus().bitLength() > 1024 ? PKCSObjectIdentifiers.sha256WithRSAEncryption : PKCSObjectIdentifiers.sha1WithRSAEncryption));
		v.add(new DERBitString(doSign(keyPair, popoSigningKeyInput.getDEREncoded())));
		POPOSigningKey popoSigningKey = POPOSigningKey.getInstance(new DERSequence(v));
		
		return ProofOfPossession.getInstance((new DERTaggedObject(false, 1, popoSigningKey)));
	}
	
	public static byte[] doSign(SGKeyPair keyPair, byte[] toBeSigned) throws SGException {
		// The test is strictly greater than 1024. For example, a 2048-bit modulus gives
		// SHA256withRSA and a 1024-bit one gives SHA1withRSA.
		String algorithm = ((RSAPublicKey)keyPair.getPublic()).getModulus().bitLength() > 1024 ? "SHA256withRSA" : "SHA1withRSA"; 
		SGSigner signer = new SGSigner(algorithm);
		signer.init(keyPair.getPrivate());
		signer.update(toBeSigned);
		return signer.sign();
	}
}
