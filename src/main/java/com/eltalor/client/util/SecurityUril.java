/*
 * Encrypts and decrypts strings and byte arrays by XOR with a digest of packetKey, repeating the
 * digest across the data. Because XOR undoes itself, encrypt and decrypt run the same loop, and
 * the String forms add Base64 on top.
 */
package com.eltalor.client.util;

import com.eltalor.platform.util.Base64;

public class SecurityUril {
	// 报文异或密钥
	private static String packetKey = "PACKET_KEY_PLACEHOLDER";

	/**
	 * 加密(Base64)
	 * 
	 * @param decryptStr
	 * @return
	 */

	public static String encrypt(String decryptStr) {
		String keyStr = "";
		try {
			// The string is turned into bytes in the platform default charset, and then Base64 is
			// applied to the XOR output. Any exception is swallowed, so the caller gets the empty
			// string.
			keyStr = Base64.encode(encrypt(decryptStr.getBytes()));
		} catch (Exception e) {

		}
		return keyStr;
	}

	public static byte[] encrypt(byte[] data) throws Exception {
		byte[] passwordBuffer;
		passwordBuffer = SecurityHelper.getMD5(packetKey);
		int passwordLength = passwordBuffer.length;
		byte[] resultBuffer = new byte[data.length];
		for (int i = 0, pos = 0; i < data.length; i++) {
			// pos goes back to 0 at each multiple of the digest length. If the digest is 16 bytes
			// long, byte 16 of the data is XORed with digest byte 0 again.
			if (i % passwordLength == 0)
				pos = 0;
			resultBuffer[i] = (byte) (data[i] ^ passwordBuffer[pos++]);
		}
		return resultBuffer;
	}

	/**
	 * 解密（Base64）
	 * 
	 * @param encryptStr
	 * @return
	 */

	public static String decrypt(String encryptStr) {
		String keyStr = "";
		try {
			// Reverses encrypt(String). Base64 is decoded first and then the bytes are XORed back.
			// The empty string is returned on any exception.
			keyStr = new String(decrypt(Base64.decode(encryptStr)));
		} catch (Exception e) {

		}
		return keyStr;
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		byte[] passwordBuffer;
		passwordBuffer = SecurityHelper.getMD5(packetKey);
		int passwordLength = passwordBuffer.length;
		byte[] resultBuffer = new byte[data.length];

		for (int i = 0, pos = 0; i < data.length; i++) {
			if (i % passwordLength == 0)
				pos = 0;
			resultBuffer[i] = (byte) (data[i] ^ passwordBuffer[pos++]);

		}
		return resultBuffer;

	}
}
