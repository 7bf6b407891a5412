/*
 * Answers every SGKeyStore call with a fixed value and keeps no entries: register, change and
 * delete return false, while search and getAliasNames return null, so callers must read those
 * results as nothing stored and check for null.
 */
package com.sg.welleza.api.keystore;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.exception.SGKeyStoreException;
import com.sg.welleza.api.key.SGCertificateSet;

import java.util.List;

public class SGKeyStoreServerImpl implements SGKeyStore {
	private static Logger log = LoggerFactory.getInstance().getLogger(SGKeyStoreServerImpl.class);

	@Override
	public boolean register(SGCertificateSet certSet, String aliasName) throws SGKeyStoreException {
		return false;
	}

	@Override
	public boolean change(SGCertificateSet certSet, String aliasName) throws SGKeyStoreException {
		return false;
	}

	@Override
	public SGCertificateSet search(String aliasName) throws SGKeyStoreException {
		return null;
	}

	@Override
	public boolean delete(String aliasName) throws SGKeyStoreException {
		return false;
	}

	@Override
	public List getAliasNames() {
		return null;
	}

}
