package com.sg.welleza.api.pkcs12;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DEREncodableVector;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.kisa.KISAObjectIdentifiers;
import com.ellazo.security.asn1.pkcs.PrivateKeyInfo;
import com.ellazo.security.asn1.x509.Attribute;
import com.ellazo.security.certpath.CertPathCollector;
import com.ellazo.security.provider.PKCS12BagAttributeCarrier;
import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.SGPrivateKeyGenerator;
import com.sg.welleza.api.key.impl.NPKICertificate;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;
import java.util.List;

import signgate.core.provider.rsa.RSAPrivateCrtKey;

/**
 * PKCS#12 구현 클래스
 */
public class SGPKCS12 {

	/**
	 * Type codes used by getAlias. SIGN_CERT matches key usage bit 0 (digitalSignature) and
	 * KM_CERT matches bit 2 (keyEncipherment), as indexed by X509Certificate.getKeyUsage().
	 */
	public static final int SIGN_CERT 	= 0;
	public static final int KM_CERT 	= 1;

	KeyFactory keyFactory = null;
	private KeyStore store = null;
	/**
	 * This is set by load and store. It stays null until one of them is called.
	 */
	private char[] password = null;

	/**
	 * PKCS#12 객체 생성자
	 *
	 * @throws SGCryptoException 암호관련 예외
	 */
	public SGPKCS12() throws SGCryptoException {
		try {
			store = KeyStore.getInstance("PKCS12-3DES-40RC2", "KICA");
			// Loading from a null stream creates an empty store, so setCertificate works without a
			// file. KeyStore methods throw until load has been called.
			store.load(null, null);
			keyFactory = KeyFactory.getInstance("RSA", "KICA");
		} catch (NoSuchAlgorithmException e) {
			throw new SGCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new SGCryptoException(e);
		} catch (KeyStoreException e) {
			throw new SGCryptoException(e);
		} catch (CertificateException e) {
			throw new SGCryptoException(e);
		} catch (IOException e) {
			throw new SGCryptoException(e);
		}
	}

	/**
	 * PKCS#12 객체 생성자
	 * 
	 * @param filename PKCS#12 파일 이름
	 * @param password PKCS#12 암호
	 * @throws SGCryptoException 암호 관련 예외
	 * @throws IOException 입-출력 예외
	 */
	public SGPKCS12(String filename, String password) throws SGCryptoException, IOException {
		this();
		load(filename, password);
	}

	/**
	 * PKCS#12 객체를 지정된 암호로 인코딩한다
	 *
	 * @param password PKCS#12 암호
	 * @return 인코딩된 PKCS#12 바이트 배열
	 * @throws IOException 입-출력 예외
	 */
	public byte [] encode(String password) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// Unlike store, this leaves the retained password unchanged.
			store.store(out, password.toCharArray());
		} catch (KeyStoreException e) {
			throw new IOException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		} catch (CertificateException e) {
			throw new IOException(e.getMessage());
		}
		return out.toByteArray();
	}

	/**
	 * 파일을 읽어서 PKCS#12를 구성
	 *
	 * @param filename PKCS#12 파일 이름
	 * @param password PKCS#12 암호
	 * @throws IOException 입-출력 예외
	 */
	public void load(String filename, String password) throws IOException {
		FileInputStream fin = null;

		try {
			fin = new FileInputStream(filename);
			load(fin, password);
		} finally {
			if (fin != null) {
				// A failure to close is ignored so it cannot replace an exception thrown by load.
				try { fin.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * 바이트 배열을 입력받아서 PKCS#12 객체를 구성
	 * 
	 * @param encoded PKCS#12 의 바이트 배열 (DER 인코딩된 PKCS#12 구조체)
	 * @param password PKCS#12 암호
	 * @throws IOException 입-출력 예외
	 */
	public void load(byte[] encoded, String password) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(encoded);
		load(in, password);
	}

	/**
	 * PKCS#12 를 파일로 저장한다
	 *
	 * @param filename 파일명
	 * @param password 암호
	 * @throws IOException 입-출력 예외
	 */
	public void store(String filename, String password) throws IOException {
		FileOutputStream fout = null;

		try {
			fout = new FileOutputStream(filename);
			store(fout, password);
		} finally {
			if (fout != null) {
				try { fout.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * PKCS#12 객체의 바이트 배열을 반환
	 *
	 * @param password PKCS#12 암호
	 * @return 바이트 배열 (DER 인코딩된 PKCS#12)
	 * @throws IOException 입-출력 예외
	 */
	public byte[] getEncoded(String password) throws IOException  {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store(out, password);
		return out.toByteArray();
	}

	/**
	 * 지원되지 않으며 항상 null 을 반환한다
	 *
	 * @param encoded PKCS#12의 바이트 배열 (DER 인코딩된 PKCS#12 구조체)
	 * @return null
	 */
	public String toString(byte[] encoded) {
		return null;
	}

	/**
	 * 스트림을 입력받아서 PKCS#12 객체를 구성
	 *
	 * @param in 입력 스트림
	 * @param password PKCS#12 암호
	 * @throws IOException 입-출력 예외
	 */
	public void load(InputStream in, String password) throws IOException {
		// The password is recorded before store.load, so it stays set even when loading fails.
		this.password = password.toCharArray();
		try {
			store.load(in, password.toCharArray());
		} catch (CertificateException e) {
			throw new IOException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * PKCS#12를 지정된 출력 스트림에 쓴다
	 * @param out 출력 스트림
	 * @param password 암호
	 * @throws IOException 입-출력 예외
	 */
	public void store(OutputStream out, String password) throws IOException {
		// Writing replaces the retained password.
		this.password = password.toCharArray();
		try {
			store.store(out, password.toCharArray());
		} catch (KeyStoreException e) {
			throw new IOException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		} catch (CertificateException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * PKCS#12로부터 개인키를 반환한다
	 *
	 * @param type 인증서 type (서명용, 키분배용)
	 * @param password 개인키 암호
	 * @return 개인키
	 * @throws SGCryptoException 암호 관련 예외
	 */
	public SGPrivateKey getPrivateKey(int type, String password) throws SGCryptoException {

		byte[] b = getPrivateKeyBytes(type, password);

		// Null means there is no alias for the type or the key could not be recovered.
		return (b == null) ?
				null : 
					new NPKIPrivateKey(b, type, password);
	}

	/**
	 * PKCS#12로부터 개인키를 바이트 배열로 반환한다
	 * @param type 인증서 type (서명용, 키분배용)
	 * @param password 개인키 암호
	 * @return 암호화된 개인키 바이트 배열
	 * @throws SGCryptoException 암호 관련 예외
	 */
	public byte[] getPrivateKeyBytes(int type, String password) throws SGCryptoException {

		PrivateKey priv = getKey(type, password);

		return (priv == null) ?
				null : 
					toEncryptedPrivateKey(priv, password);
	}

	private PrivateKey getKey(int type, String password) {

		String alias = getAlias(type);

		if (alias == null) return null;

		try {
			// Failures are printed and turned into null, so getPrivateKey and getPrivateKeyBytes
			// return null rather than throw.
			return (PrivateKey)store.getKey(alias, password.toCharArray());
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 지정된 타입(서명용 타입, 키분배용 타입)에 해당하는 인증서의 Alias를 반환
	 *
	 * 분배용일 경우에는 keyEncipherment, 서명일 경우에는 digitalSignature 속성을 지닌 인증서를 체크
	 *
	 * @param type 반환을 요청한 인증서의 타입
	 * @return 요청한 타입에 해당하는 인증서의 Alias
	 */
	public String getAlias(int type) {

		try {
			Enumeration e = store.aliases();
			while (e.hasMoreElements()) {
				String alias = (String)e.nextElement();
				X509Certificate cert = (X509Certificate)store.getCertificate(alias);
				boolean[] keyUsage = cert.getKeyUsage();
				if (keyUsage == null) continue;

				// Returns the first alias in enumeration order whose certificate has the requested
				// bit. If that entry holds no key, it returns the alias of the first entry holding
				// the same certificate instead.
				if (type == SIGN_CERT && keyUsage[0]) {
					if (!store.isKeyEntry(alias)) {
						return store.getCertificateAlias(cert);
					} else return alias;
				} else if (type == KM_CERT && keyUsage[2]) {
					if (!store.isKeyEntry(alias)) {
						return store.getCertificateAlias(cert);
					} else return alias;
				}
			}
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage());
		}

		return null;
	}

	/**
	 * PKCS#12로부터 인증서를 반환한다
	 *
	 * @param type 인증서 type (서명용, 키분배용)
	 * @return 대표 인증서
	 * @throws SGPKCS12Exception
	 * @throws SGCertificateException 인증서 관련 예외
	 */
	public SGCertificate getCertificate(int type) throws SGPKCS12Exception, SGCertificateException {

		byte[] b = getCertificateBytes(type);

		return (b == null) ?
				null : 
					new NPKICertificate(b);
	}

	/**
	 * PKCS#12로부터 인증서를 바이트 배열로 반환한다
	 * @param type 인증서 type (서명용, 키분배용)
	 * @return 인증서 바이트 배열 (DER encoded)
	 * @throws SGPKCS12Exception
	 * @throws SGCertificateException 인증서 관련 예외
	 */
	public byte[] getCertificateBytes(int type) throws SGPKCS12Exception, SGCertificateException {
		String alias = getAlias(type);
		if (alias == null) return null;

		try {
			java.security.cert.Certificate cert = store.getCertificate(alias);
			if (cert == null) return null;
			return store.getCertificate(alias).getEncoded();
		} catch (CertificateEncodingException e) {
			throw new SGPKCS12Exception(e);
		} catch (KeyStoreException e) {
			throw new SGPKCS12Exception(e);
		}
	}

	/**
	 * PKCS#12로부터 인증서 체인을 반환한다
	 *
	 * @param type 인증서 타입 (서명용, 키분배용)
	 * @return 인증서 체인
	 * @throws SGCertificateException 인증서 관련 예외
	 */

	public SGCertificate[] getCertificateChain(int type) throws SGCertificateException {
		String alias = getAlias(type);
		if (alias == null) return null;

		Certificate[] certs = null;

		try {
			certs = store.getCertificateChain(alias);
		} catch (KeyStoreException e1) {
			throw new SGCertificateException(e1);
		}

		if (certs == null) return null;

		try {
			SGCertificate[] chain = new SGCertificate[certs.length];
			for (int i = 0; i < chain.length; i++) {
				chain[i] = new NPKICertificate(certs[i].getEncoded());
			}
			return chain;
		} catch (CertificateEncodingException e) {
			throw new SGCertificateException(e);
		}
	}

	/**
	 * PKCS#12로부터 CA 인증서들을 반환한다
	 *
	 * @return CA 인증서들을 담은 바이트 배열 (DER 인코딩된 인증서들의 SEQUENCE, 사용자 인증서 제외)
	 * @throws SGCertificateException 인증서 관련 예외
	 */
	public byte[] getCaPubs() throws SGCertificateException {

		String alias = getAlias(SIGN_CERT);

		if (alias == null) return null;

		Certificate[] certs = null;

		try {
			certs = store.getCertificateChain(alias);
		} catch (KeyStoreException e1) {
			throw new SGCertificateException(e1);
		}

		if (certs == null) return null;

		DEREncodableVector v = new DEREncodableVector();

		try {
			// Runs from the last entry down to index 1, skipping index 0 (the user certificate)
			// and reversing chain order. For example, chain [user, CA, root] gives SEQUENCE {root,
			// CA}, and a one-element chain gives an empty SEQUENCE.
			for (int i = certs.length - 1; i > 0; i--) {
				v.add(ASN1Object.fromByteArray(certs[i].getEncoded()));
			}
		} catch (CertificateEncodingException e) {
			throw new SGCertificateException("CertificateEncodingException", e);
		} catch (IOException e) {
			throw new SGCertificateException("IOException", e);
		}

		return new DERSequence(v).getDEREncoded();
	}

	/**
	 * PKCS#12에 인증서와 개인키를 설정한다
	 *
	 * @param type 인증서 타입 (서명용, 키분배용)
	 * @param cert 설정하고자 하는 사용자 인증서
	 * @param priv 사용자 인증서 타입에 해당하는 개인키
	 * @throws SGPKCS12Exception
	 */
	public void setCertificate(int type, SGCertificate cert, SGPrivateKey priv) throws SGPKCS12Exception, SGCryptoException {
		// The alias depends only on the type. Any other type throws before the store is changed.
		String alias = "01000000";

		if (type == KM_CERT) {
			alias = "01000000";
		} else if (type == SIGN_CERT) {
			alias = "02000000";
		} else {
			throw new IllegalArgumentException(new StringBuffer("Illegal Certificate Type: type(").append(type).append(")").toString());
		}

		try {
			/*
			CertPathCollector 를 이용해서 인증서 경로를 다운로드한다.
			 */
			NPKICertificate targetCert = (NPKICertificate)cert;
			// If the path cannot be built, a CertPathBuilderException is thrown, which is wrapped
			// as SGPKCS12Exception below.
			List certs = new CertPathCollector().downloadCertPath(1, targetCert.getX509Certificate());
			Certificate[] chain = new Certificate[certs.size()];
			certs.toArray(chain);

			PrivateKey key = null;
			try {
				// The key is re-created through the store's provider so it can carry PKCS#12 bag
				// attributes. The random value is stored under id_randomNum so
				// toEncryptedPrivateKey can recover it when the key is read back.
				key = this.keyFactory.generatePrivate(new PKCS8EncodedKeySpec(((NPKIPrivateKey)priv).getPrivateKey().getEncoded()));
				if (priv.getRandom() != null) {
					((PKCS12BagAttributeCarrier)key).setBagAttribute(KISAObjectIdentifiers.id_randomNum, new DERBitString(priv.getRandom()));
				}
			} catch (InvalidKeySpecException e) {
				throw new SGPKCS12Exception(e);
			}

	 		// The entry is protected with the private key's own password, not the PKCS#12
	 		// password. An existing entry under the same alias is replaced.
	 		store.setKeyEntry(alias, key, priv.getPassword().toCharArray(), chain);
		} catch (CertPathBuilderException e) {
			throw new SGPKCS12Exception(e);
		} catch (KeyStoreException e) {
			throw new SGPKCS12Exception(e);
		}
	}

	/**
	 * Re-encrypts the key under the given password. The first id_randomNum attribute found in the
	 * PKCS#8 encoding is carried into the new encoding. Any parse failure is wrapped in
	 * SGCryptoException.
	 */
	private byte[] toEncryptedPrivateKey(PrivateKey prikey, String password) throws SGCryptoException {
		byte[] random = null;
		RSAPrivateCrtKey crtkey = null;
		try {
			PrivateKeyInfo pki = PrivateKeyInfo.getInstance(ASN1Object.fromByteArray(prikey.getEncoded()));
			if (pki.getAttributes() != null) {
				Enumeration en = pki.getAttributes().getObjects();
				while (en.hasMoreElements())  {
					Attribute attr = Attribute.getInstance(en.nextElement());
					if (attr.getAttrType().equals(KISAObjectIdentifiers.id_randomNum)
							&& attr.getAttrValues() != null
							&& attr.getAttrValues().getObjectAt(0) != null) {
						random = DERBitString.getInstance(attr.getAttrValues().getObjectAt(0)).getBytes();
						break;
					}
				}
			}
			crtkey = new RSAPrivateCrtKey(pki.getPrivateKey().getDEREncoded());
		} catch (Exception ex) {
			throw new SGCryptoException(ex);
		}
		SGPrivateKeyGenerator keyGen = new SGPrivateKeyGenerator(crtkey);

		return (random != null) ?
				keyGen.generate(password, random).getEncoded() : 
					keyGen.generate(password).getEncoded();
	}
	
}
