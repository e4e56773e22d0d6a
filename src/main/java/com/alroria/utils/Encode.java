/*
 * Hashes the UTF-8 bytes of a string with any MessageDigest algorithm and returns lowercase hex,
 * two digits per byte.
 */
package com.alroria.utils;

import java.security.MessageDigest;

/** 摘要编码: getEncode("MD5", s) 返回小写十六进制 */
public class Encode {
	public static String getEncode(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte into 0..255, so -1 is written as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown algorithm becomes an unchecked exception for the caller.
			throw new IllegalArgumentException(e);
		}
	}
}
