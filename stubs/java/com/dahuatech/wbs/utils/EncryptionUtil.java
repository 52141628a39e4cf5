// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.wbs.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 可逆加解密：AES，密文为 Base64 文本
 */
public class EncryptionUtil {

	private static final SecretKeySpec KEY = new SecretKeySpec("wbs-confsvr-key!".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encrypt(String plain) {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(bytes);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	public static String decrypt(String encrypted) {
		try {
			byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("decrypt failed", e);
		}
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, KEY);
		return cipher;
	}
}
