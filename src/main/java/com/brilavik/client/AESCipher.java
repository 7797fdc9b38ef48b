package com.brilavik.client;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of the secure protocol: AES in ECB mode with PKCS5 padding. The key is the
 * bytes of a key string; a 32-character key gives AES-256. Each request gets a fresh key from
 * {@link #generateKey(int)}, which travels RSA-encrypted beside the data.
 */
public class AESCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final SecretKeySpec keySpec;

	public AESCipher(String key) {
		this.keySpec = new SecretKeySpec(key.getBytes(), "AES");
	}

	/**
	 * @param length number of characters
	 * @return a random key string of letters and digits
	 */
	public static String generateKey(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * @return the raw cipher bytes of plain
	 */
	public byte[] encrypt(byte[] plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return cipher.doFinal(plain);
	}

	/**
	 * @param data raw cipher bytes, as {@link #encrypt(byte[])} gives them
	 * @return the plain bytes
	 */
	public byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}
}
