/*
 * Runs a one-off check of a single certificate: it registers the crypto provider, sets up a
 * CRL-type validator with a local cache directory, then validates the raw bytes read from a DER
 * file.
 */
package com.ellazo.crypto.test;

import com.sg.welleza.api.crypto.CRLValidateParameter;
import com.sg.welleza.api.crypto.SGCertValidator;
import com.sg.welleza.api.crypto.SGFile;

import signgate.core.provider.SignGATE;

public class CertValidateTest {
	public static void main(String[] args) throws Exception {
		SignGATE.addProvider();
		String path = "./cert/signCert.der";
		SGCertValidator cv = new SGCertValidator(SGCertValidator.TYPE_CRL);
		
		CRLValidateParameter param = new CRLValidateParameter("./cache");
		cv.init(param);
		cv.validate(SGFile.readBytes(path));
	}
}
