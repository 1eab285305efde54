/*
 * One stateless static method: the text's UTF-8 bytes go through MessageDigest, and each of the 16
 * digest bytes becomes two hex digits.
 */
package com.lorvazo.base;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具。
 */
public class MD5 {

	/**
	 * 文本按 UTF-8 编码后的 MD5，小写十六进制。
	 */
	public static String getHexDigest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask maps the signed byte to 0–255, so 0xff prints as "ff" rather than a
				// negative value. %02x pads 0x0a to "0a", keeping the result 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
