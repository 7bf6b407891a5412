/*
 * Adapts a KMPrivateKey to SGPrivateKey together with a use type. Only the key type, use type, a
 * false encrypted-password flag and the wrapped key are available; the encoded bytes, password and
 * random throw IllegalStateException.
 */
package com.sg.welleza.api.key.impl;

import com.ellazo.km.KMPrivateKey;
import com.sg.welleza.api.key.SGPrivateKey;

public class KMPrivateKeyWrapper implements SGPrivateKey {
	KMPrivateKey key;
	int useType = 0;
	
	public KMPrivateKeyWrapper(KMPrivateKey key, int useType) {
		this.key = key;
		this.useType = useType;
	}

	public byte[] getEncoded() {
		throw new IllegalStateException("not supported with KMPrivateKey");
	}

	public String getKeyType() {
		return "KM";
	}

	public int getUseType() {
		return useType;
	}

	public String getPassword() {
		throw new IllegalStateException("not supported with KMPrivateKey");
	}

	public boolean getIsEncPassword() {
		return false;
	}


	public byte[] getRandom() {
		throw new IllegalStateException("not supported with KMPrivateKey");
	}

	public KMPrivateKey getKMPrivateKey() {
		return key;
	}
}
