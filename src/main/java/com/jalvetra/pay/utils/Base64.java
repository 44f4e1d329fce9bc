package com.jalvetra.pay.utils;

/**
 * Standard Base64 text for the encrypted values RSA sends and reads.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
