/*
 * Stand-in for the outside library: a store of certificates ("CERTIFICATE/COLLECTION") or CRLs
 * ("CRL/COLLECTION") for path building, held in memory.
 */
package com.ellazo.security.certpath;

import com.ellazo.security.certpath.exception.NoSuchStoreException;
import com.ellazo.security.certpath.store.X509CollectionStoreParameters;

import java.util.Collection;

public class X509Store {
	private Collection collection;

	private X509Store(Collection collection) {
		this.collection = collection;
	}

	public static X509Store getInstance(String type, X509CollectionStoreParameters params) throws NoSuchStoreException {
		if (!type.equals("CERTIFICATE/COLLECTION") && !type.equals("CRL/COLLECTION")) {
			throw new NoSuchStoreException("no such store: " + type);
		}
		return new X509Store(params.getCollection());
	}

	/** The certificates or CRLs of the store. */
	public Collection getMatches() {
		return collection;
	}
}
