/*
 * Static shortcuts that create a new Encrypter for each encrypt or decrypt call.
 */
package com.cyvaza.date.utils;

/**
 * 本地保存的密码的加解密，即 Encrypter
 */
public class CodecUtils {

	public static String encrypt(String data) {
		return new Encrypter().encrypt(data);
	}

	public static String decrypt(String data) {
		return new Encrypter().decrypt(data);
	}
}
