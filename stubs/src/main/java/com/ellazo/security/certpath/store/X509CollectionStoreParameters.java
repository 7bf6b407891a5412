/*
 * Stand-in for the outside library: the certificates or CRLs an X509Store of type
 * "CERTIFICATE/COLLECTION" or "CRL/COLLECTION" holds.
 */
package com.ellazo.security.certpath.store;

import java.util.ArrayList;
import java.util.Collection;

public class X509CollectionStoreParameters {
	private Collection collection;

	public X509CollectionStoreParameters(Collection collection) {
		this.collection = new ArrayList(collection);
	}

	public Collection getCollection() {
		return collection;
	}
}
