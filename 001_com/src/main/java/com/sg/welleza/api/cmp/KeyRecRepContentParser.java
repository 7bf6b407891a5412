/*
 * Parses a key recovery response using the parent's fields and decryption: one status check, then
 * the optional new signing certificate, then each historical key pair's certificate in order.
 */
package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.cmp.CertifiedKeyPair;
import com.ellazo.security.asn1.cmp.KeyRecRepContent;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.IOException;

public class KeyRecRepContentParser extends CertRepMessageParser {
	public KeyRecRepContentParser(SGPrivateKey signPriKey, SGPrivateKey kmPriKey) throws IOException {
		super(signPriKey, kmPriKey);
	}

	public void parse(ASN1Encodable obj) throws SGCryptoException,
			                                        SGException,
			                                        IOException {
		KeyRecRepContent repContent = KeyRecRepContent.getInstance(obj);

		// Runs before anything is stored, so a failed status leaves caPubs and the certificate
		// list untouched by this call.
		checkPKIStatusInfo(repContent.getStatus());

		this.caPubs = repContent.getCaPubsBytes();

		if (repContent.getNewSigCert() != null) {
			this.certs.add(repContent.getNewSigCert().getDEREncoded());
		}

		CertifiedKeyPair[] keyPairs = repContent.getKeyPairHist();
		for (int i = 0; i < keyPairs.length; i++)
			this.certs.add(getCertificate(keyPairs[i]));
	}
}
