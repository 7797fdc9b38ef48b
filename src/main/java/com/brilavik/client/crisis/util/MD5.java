package com.brilavik.client.crisis.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 signatures of crisis messages. A crisis message (push payload or reply) is its text followed
 * by the first {@link #SIGNATURE_LENGTH} characters of the upper case hex MD5 of that text.
 */
public class MD5 {

	/** Number of characters of a crisis message signature. */
	public static final int SIGNATURE_LENGTH = 10;

	/**
	 * Returns the signature of the given bytes: the first ten characters of their MD5 hash as
	 * upper case hex string (the same hex string as HttpConnection.processMD5).
	 *
	 * @param data The bytes to sign
	 * @return The ten character signature
	 */
	public static String processMD5Length10(byte[] data) {
		return processMD5(data).substring(0, SIGNATURE_LENGTH);
	}

	/**
	 * Returns the MD5 hash of the given bytes as upper case hex string (32 characters).
	 */
	private static String processMD5(byte[] data) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has to provide MD5
			throw new IllegalStateException(e);
		}
		md.reset();
		md.update(data);
		byte b[] = md.digest();
		StringBuilder result = new StringBuilder();
		for (byte aB : b) {
			String tmpStr = Integer.toHexString(aB & 0xff);
			if (tmpStr.length() == 1) {
				result.append('0');
			}
			result.append(tmpStr);
		}
		return result.toString().toUpperCase(Locale.US);
	}
}
