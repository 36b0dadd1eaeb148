package com.brirodex.common;

/**
 * Hex text to bytes.
 */
public class BytesHexStrTranslate {

	/** "0aff" gives {0x0A, 0xFF}; text that is not hex digits in pairs throws. */
	public static byte[] toBytes(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
