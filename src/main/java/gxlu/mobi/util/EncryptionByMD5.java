/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex. On any failure it prints the trace
 * and returns an empty string.
 */
package gxlu.mobi.util;

import java.security.MessageDigest;

/**
 * MD5摘要，结果为32位小写十六进制字符串。
 */
public class EncryptionByMD5 {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 gives exactly two digits per byte, so byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
