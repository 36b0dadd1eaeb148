package com.brirodex.toole;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Byte helpers of the box's UDP frames (see common/UDPManager). Numbers are written low byte first
 * (little-endian) everywhere in a frame.
 */
public class UDPTooles {

	private static final Random random = new Random();

	/** The MD5 of the text's UTF-8 bytes, 32 lower-case hex digits. */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] shortToBytes(short value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	/** A random number from min to max, both included. */
	public static int getRandomNumber(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** The int intToBytes wrote at offset. */
	public static int bytesToInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16
				| (bytes[offset + 3] & 0xFF) << 24;
	}

	/** A 4-byte field of a frame, e.g. a timer's TIME. */
	public static int byteArrayToInt(byte[] bytes) {
		return bytesToInt(bytes, 0);
	}

	/** The low width bits of num as binary digits, highest bit first, e.g. (5, 8) gives "00000101". */
	public static String getBinaryByDecimal(int num, int width) {
		StringBuilder sb = new StringBuilder();
		for (int bit = width - 1; bit >= 0; bit--) {
			sb.append((num >> bit) & 1);
		}
		return sb.toString();
	}
}
