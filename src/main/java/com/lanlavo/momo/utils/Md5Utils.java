/*
 * Hashes the UTF-8 bytes with MD5 and writes each byte as two lowercase hex digits.
 */
package com.lanlavo.momo.utils;

import java.security.MessageDigest;

/**
 * MD5, 32 位小写; 空串返回空串 (调用处在加密后判断是否为空)
 */
public class Md5Utils {

	public static String md5Encrypt(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff makes the byte unsigned: -1 gives ff and 10 gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
