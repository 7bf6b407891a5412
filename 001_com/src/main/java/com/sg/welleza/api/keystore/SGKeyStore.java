/*
 * Every operation is keyed by an alias name: register adds a set, change replaces one, search
 * fetches one and delete removes one. getAliasNames lists the names held, and what the boolean
 * results mean is left to each implementation.
 */
package com.sg.welleza.api.keystore;

import com.sg.welleza.api.exception.SGKeyStoreException;
import com.sg.welleza.api.key.SGCertificateSet;

import java.util.List;

/**
 * 인증서 집합(SGCertificateSet)을 별칭(alias)으로 보관하는 저장소의 규약.
 */
public interface SGKeyStore {
	public boolean register(SGCertificateSet certSet, String aliasName) throws SGKeyStoreException;

	public boolean change(SGCertificateSet certSet, String aliasName) throws SGKeyStoreException;

	public SGCertificateSet search(String aliasName) throws SGKeyStoreException;

	public boolean delete(String aliasName) throws SGKeyStoreException;

	public List getAliasNames();
}
