/*
 * Parses PKCS#7 input into a ContentInfo and provides shared helpers for the package. A header
 * check decides the path: input framed by the BEGIN/END PKCS7 lines is Base64-decoded first, and
 * anything else is taken as DER. The helpers build SGCertificate objects from a certificate set
 * and reduce a signature algorithm name to its digest name.
 */
package com.sg.welleza.api.pkcs7;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.cms.ContentInfo;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.common.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import signgate.core.crypto.x509.Base64InputStream;

public class SGPKCS7Data {

	public static final int P7_TYPE_DATA = 0;
	public static final int P7_TYPE_SIGNED_DATA = 1;
	public static final int P7_TYPE_ENVELOPED_DATA = 2;
	public static final int P7_TYPE_SIGNEDANDENVELOPED_DATA = 3;

	public static final int ATTACHED = 0; // signed attached.
	public static final int DETACHED = 1; // signed detached.

	public static final int ATTACHED_NO_ATTRIBUTE = 2; // attached, no attribute(auth, unauth).
	public static final int DETACHED_NO_ATTRIBUTE = 3; // detached, no attribute(auth, unauth).
	
	/**
	 * Returned as is by getContentBytes. Nothing here assigns it, so it is null until something
	 * else sets it.
	 */
	protected byte [] contents;
	
	public byte[] getContentBytes() { return contents; }

	public String getContentType(byte[] p7data) throws SGPkcs7Exception {
		return getContentInfo(p7data).getContentType().getId();
	}


	protected static final String P7_HEADER = "-----BEGIN PKCS7-----";
	protected static final String p7_FOOTER = "-----END PKCS7-----";


	public static ContentInfo getContentInfo(byte[] p7data) throws SGPkcs7Exception {
		ContentInfo cInfo = null;
		// The input must hold at least 21 bytes, the header length. Otherwise arraycopy throws
		// before the try, and that error is not wrapped in SGPkcs7Exception.
		byte[] header = new byte[SGPKCS7Data.P7_HEADER.length()];
		System.arraycopy(p7data, 0, header, 0, header.length);
		boolean withHeader = true;
		// Only an exact byte match at offset 0 counts as PEM, so input with leading whitespace
		// goes down the DER path.
		if (!ByteUtils.equals(header,SGPKCS7Data.P7_HEADER.getBytes() ) ) // PEM
			withHeader = false;
	    
		try {
	
			if (withHeader) { // PEM
				byte[] encoded = null;
				InputStream inStream = null;
				Base64InputStream bis = null;
				try {
					inStream = new ByteArrayInputStream(p7data);
	
					bis = new Base64InputStream(inStream, SGPKCS7Data.P7_HEADER, SGPKCS7Data.p7_FOOTER);
					encoded = new byte[bis.available()];
					bis.read(encoded);
				
					bis.close();
					inStream.close();
				} catch (Exception ex) {
					throw ex;
				} finally {
					if (bis != null) bis.close();
					if (inStream != null) inStream.close();
				}
	
				cInfo = ContentInfo.getInstance(
							ASN1Object.fromByteArray(encoded));
				
			} else {
				cInfo = ContentInfo.getInstance(
					ASN1Object.fromByteArray(p7data));
			}
			return cInfo;
	    } catch (Exception e) {
	    	// Base64, stream and ASN.1 parse failures all surface under the same message key, with
	    	// the cause attached.
	    	throw new SGPkcs7Exception("decodeingFailInComponent", e);
		}
	}
	
	/**
	 * Builds one SGCertificate per set element, in set order, by DER-encoding each element for the
	 * factory. A null set fails with the argument SGSignedData, and a single bad certificate fails
	 * the whole call.
	 */
	static SGCertificate[] getCertificate(ASN1Set certSet) throws SGPkcs7Exception {
		if (certSet == null) {
			Object[] exArgs = {"SGSignedData"};
			throw new SGPkcs7Exception( "sg.pkcs7.certNotInitialized",exArgs);
		}
		
		SGCertificate [] certArray = new SGCertificate[certSet.size()];
		
		int i = 0;
		Enumeration en = certSet.getObjects();
		try {
			while (en.hasMoreElements()) {
				certArray[i++] = SGCertificateFactory.getInstance().generateCertificate(((ASN1Object)en.nextElement()).getDEREncoded());
			}
		} catch (SGCryptoException ex) {
			throw new SGPkcs7Exception(ex);
		}
 
		return certArray;
	}
	
	/**
	 * Upper-cases the name and searches by substring in a fixed order: HAS160, then SHA1, then
	 * SHA256. So sha256WithRSAEncryption gives SHA256, while SHA-256 matches none and throws.
	 */
	static String toDigestAlgorithm(String signAlgorithm) {
		String search = signAlgorithm.trim().toUpperCase();
		if ( search.indexOf("HAS160") >= 0)
			return "HAS160";
		else if ( search.indexOf("SHA1") >= 0)
			return "SHA1";
		else if ( search.indexOf("SHA256") >= 0)
			return "SHA256";
		
		throw new IllegalArgumentException("not supported algorithm: "+signAlgorithm);
	}
}
