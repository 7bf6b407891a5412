package com.sg.welleza.api.cmp.mac;

import com.ellazo.security.crypto.KeyParameter;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.DESEngine;

/**
 * CBC-MAC over a block cipher: zero IV, the last block zero-padded, the whole last cipher block
 * as the MAC. Hands on to BouncyCastle's CBC-MAC.
 */
public class CBCBlockCipherMac {
	private Mac mac;

	protected CBCBlockCipherMac(BlockCipher cipher) {
		this.mac = new org.bouncycastle.crypto.macs.CBCBlockCipherMac(cipher, cipher.getBlockSize() * 8);
	}

	public void init(KeyParameter key) throws InvalidKeyException {
		mac.init(new org.bouncycastle.crypto.params.KeyParameter(key.getKey()));
	}

	public void update(byte[] in) {
		mac.update(in, 0, in.length);
	}

	public int getMacSize() {
		return mac.getMacSize();
	}

	public int doFinal(byte[] out, int outOff) {
		return mac.doFinal(out, outOff);
	}

	/** The DES CBC-MAC (8-byte key, 8-byte MAC). */
	public static class DES_MAC extends CBCBlockCipherMac {
		public DES_MAC() {
			super(new DESEngine());
		}
	}
}
