/*
 * Round-trips a signing pair and a key-management pair, each a private key and a certificate,
 * through one PKCS#12 file. Both providers are registered first. The four inputs are read from
 * disk and stored as one PFX under a password. A fresh object then reloads that file, and each
 * key, each certificate and the getCaPubs bytes are written out as separate files. Finally the
 * exported signing key is parsed again through the NPKI key factory, and its getRandom value is
 * printed as printable text.
 */
package com.sg.welleza.api.pkcs12.test;

import com.ellazo.security.KICAProvider;
import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGKeyFactory;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.NPKICertificate;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;
import com.sg.welleza.api.pkcs12.SGPKCS12;
import com.sg.welleza.common.util.StringUtils;

import signgate.core.provider.SignGATE;

public class PKCS12Test
{
	public static void main(String[] args) throws Exception
	{
		KICAProvider.addProvider();
		SignGATE.addProvider();
		
		SGPKCS12  pfx1 = new SGPKCS12();

		// 0 = signing key pair, 1 = key management key pair
		SGPrivateKey s_key = new NPKIPrivateKey("newCert/init/signPri.key",0,"a123456A");
		
		SGCertificate s_cert = new NPKICertificate(SGFile.readBytes("newCert/init/signCert.der"));
		
		SGPrivateKey k_key = new NPKIPrivateKey("newCert/init/kmPri.key",1,"a123456A");
		SGCertificate k_cert = new NPKICertificate(SGFile.readBytes("newCert/init/kmCert.der"));
		
		pfx1 = new SGPKCS12();
		// Each pair goes in under its own slot constant, and the same constants are used later to
		// read the entries back out of the reloaded file.
		pfx1.setCertificate(SGPKCS12.SIGN_CERT,s_cert, s_key);
		pfx1.setCertificate(SGPKCS12.KM_CERT,k_cert, k_key);		
		pfx1.store("newCert/pfx/savedCert.pfx", "a123456A");
		
		// A new instance is used here, so the entries read below come only from the stored file
		// and not from the objects set above.
		pfx1 = new SGPKCS12();
		pfx1.load("newCert/pfx/savedCert.pfx", "a123456A");
			
		s_key = pfx1.getPrivateKey(SGPKCS12.SIGN_CERT, "a123456A");
		s_cert = pfx1.getCertificate(SGPKCS12.SIGN_CERT);

		k_key = pfx1.getPrivateKey(SGPKCS12.KM_CERT, "a123456A");
		k_cert = pfx1.getCertificate(SGPKCS12.KM_CERT);

		SGFile.writeBytes(s_key.getEncoded(), "newCert/pfx/signPri.key");
		SGFile.writeBytes(s_cert.getEncoded(), "newCert/pfx/signCert.der");
		SGFile.writeBytes(k_key.getEncoded(), "newCert/pfx/kmPri.key");
		SGFile.writeBytes(k_cert.getEncoded(), "newCert/pfx/kmCert.der");
		
		SGFile.writeBytes(pfx1.getCaPubs(), "newCert/pfx/caPubs2");
		
		// Reading the exported key file back with the same password shows that the bytes written
		// above still parse as an NPKI private key.
		SGPrivateKey ek = SGKeyFactory.getInstance("NPKI").generatePrivate(SGFile.readBytes("newCert/pfx/signPri.key"), "a123456A");
		System.out.println(StringUtils.bin2printstr(ek.getRandom()));
	}
}
