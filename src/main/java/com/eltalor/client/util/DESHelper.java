/*
 * Encrypts request bytes with DES under a fixed key. DESKeySpec uses the first 8 bytes of the key
 * string in the platform default charset. A new Cipher is built on every call, with the provider's
 * default mode and padding for "DES".
 */
package com.eltalor.client.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 请求报文DES加密
 */
public class DESHelper {
	// DES密钥(前8字节)
	private static final String DES_KEY = "YOUR_DES_KEY";

	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DES_KEY.getBytes())));
		return cipher.doFinal(data);
	}
}
