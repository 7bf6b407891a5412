/*
 * Shared helpers for the PKCS#7 classes. One builds the issuer-and-serial identifier that names a
 * recipient in enveloped data. One wraps DER bytes in a PEM block with PKCS7 markers. The last
 * maps a message's outer content type to one of the SGPKCS7Data type codes.
 */
package com.sg.welleza.api.pkcs7;

import com.ellazo.security.asn1.cms.ContentInfo;
import com.ellazo.security.asn1.cms.IssuerAndSerialNumber;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.X509Name;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.stream.PEMOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class P7Utillities
{

	static final String P7_HEADER = "-----BEGIN PKCS7-----";

	static final String p7_FOOTER = "-----END PKCS7-----";

	public static IssuerAndSerialNumber getIssuerAndSerialNumber(
			SGCertificate cert)
     {
		// The issuer DN is cast to X509Name, so a certificate whose getIssuerDN returns any other
		// class causes a ClassCastException here.
		return new IssuerAndSerialNumber((X509Name)cert.getX509Certificate()
				.getIssuerDN(), cert.getX509Certificate().getSerialNumber());
	}

	public static String toPEM(byte[] data)
     {

		ByteArrayOutputStream baos = null;
		PEMOutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new PEMOutputStream(baos, P7_HEADER, p7_FOOTER);
			bos.write(data);
			// The stream is flushed before the buffer is read, so any bytes it still holds reach
			// baos and appear in the returned string.
			bos.flush();
			return baos.toString();
		} catch (IOException ex) {
			// IOException is rethrown unchecked, so callers need no throws clause even though an
			// in-memory buffer is the target.
			throw new RuntimeException(ex);		
		} finally {
			// Errors while closing are ignored, because the result string has already been
			// produced by this point.
			if (bos != null)
				try {
					bos.close();
				} catch (IOException ignore) {
				}
			if (baos != null)
				try {
					baos.close();
				} catch (IOException ignore) {
				}
		}

	}

	public static int getP7MessageType(byte[] derEncoded) throws SGPkcs7Exception
	{

		// Types are tested in order against the four PKCS#7 identifiers, and any other identifier
		// throws with its OID in the message.
		ContentInfo contentInfo = SGPKCS7Data.getContentInfo(derEncoded);
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.signedData))
            return SGPKCS7Data.P7_TYPE_SIGNED_DATA;
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.envelopedData))
            return SGPKCS7Data.P7_TYPE_ENVELOPED_DATA;
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.signedAndEnvelopedData))
            return SGPKCS7Data.P7_TYPE_SIGNEDANDENVELOPED_DATA;
		if (contentInfo.getContentType().equals(PKCSObjectIdentifiers.data))
            return SGPKCS7Data.P7_TYPE_DATA;

		throw new SGPkcs7Exception("not supported content type: "+ contentInfo.getContentType().getId());

	}

	public static int getP7MessageType(String b64Encoded) throws SGPkcs7Exception
	{
		// The string's bytes in the platform default charset go straight to the byte overload, and
		// no Base64 decoding happens in this method.
		return getP7MessageType(b64Encoded.getBytes());

	}

}
