/*
 * Hashes text to a compact Base64 MD5 string.
 */
package com.alvalix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.util.Base64;

/**
 * MD5摘要
 */
public class MD5 {
	/**
	 * UTF-8文本的MD5摘要,再Base64编码(不换行)
	 */
	public static String getbase64md5(String str) {
		try {
			// Java guarantees both UTF-8 and MD5, so the checked exceptions are only wrapped; the
			// 16 digest bytes always encode to 24 characters, and NO_WRAP keeps them on one line.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
