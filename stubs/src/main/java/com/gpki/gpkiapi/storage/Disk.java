// Stand-in for the government GPKI library: reading certificates and private keys from files.
package com.gpki.gpkiapi.storage;

import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.exception.GpkiApiException;
import com.gpki.gpkiapi.pkcs.Pkcs5;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Disk {

	/** Reads a DER (or PEM) certificate file. */
	public static X509Certificate readCert(String path) throws GpkiApiException {
		return new X509Certificate(read(path));
	}

	/** Reads an encrypted private key file (see {@link Pkcs5}) and decrypts it. */
	public static PrivateKey readPriKey(String path, String password) throws GpkiApiException {
		return new Pkcs5().decrypt(read(path), password);
	}

	private static byte[] read(String path) throws GpkiApiException {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new GpkiApiException("cannot read " + path, e);
		}
	}
}
