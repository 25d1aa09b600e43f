/*
 * Converts bytes to and from standard Base64 text, using the 64-character table below for encoding
 * and a range-based lookup for decoding. encode packs each three input bytes into four 6-bit
 * indices and pads the final partial group with '='. decode reverses this group by group, stops at
 * the first '=' it meets, and trims its output to the bytes actually written. Neither method keeps
 * state between calls.
 */
package com.cyvaza.date.utils;

/**
 * Utilities for decoding and encoding Base64.
 */
public class Base64Codec {

	/**
	 * Index i holds the character for the 6-bit value i; base64Value computes the inverse mapping.
	 */
	private static byte[] alphabet = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
			'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0',
			'1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' };

	/**
	 * Translates the passed character into a Base64 integer.
	 * 
	 * @param c
	 *            Base64 character
	 * @return integer
	 */
	private static int base64Value(byte c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		} else if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		} else if (c >= '0' && c <= '9') {
			return c - '0' + 52;
		} else if (c == '+') {
			return 62;
		} else if (c == '/') {
			return 63;
		} else if (c == '=') {
			// '=' maps to 64, outside the 0 to 63 data range; decode checks for '=' directly at
			// the third and fourth positions of a group.
			return 64;
		} else {
			return -1;
		}
	}

	/**
	 * Encodes a byte array into Base64.
	 * 
	 * @param buf
	 *            The buffer to encode
	 * @return Base64-encoded bytes
	 */
	public static byte[] encode(byte[] buf) {
		byte[] code = null;
		if (buf.length % 3 == 0) {
			code = new byte[buf.length * 4 / 3];
		} else {
			// A partial final group still takes four characters, so 4 input bytes give (1 + 1) * 4
			// = 8.
			code = new byte[((buf.length / 3) + 1) * 4];
		}

		int i = 0;
		int sixBits;
		int codePos = 0;
		while (i < buf.length / 3 * 3) {
			int val1 = buf[i] & 0xFF;
			int val2 = buf[i + 1] & 0xFF;
			int val3 = buf[i + 2] & 0xFF;

			sixBits = (val1 >>> 2) & 0x3F; // Shift down to get the high-order 6 bits.
			code[codePos++] = alphabet[sixBits];

			sixBits = (((val1 << 8) | val2) >>> 4) & 0x3F;
			code[codePos++] = alphabet[sixBits];

			sixBits = (((val2 << 8) | val3) >>> 6) & 0x3F;
			code[codePos++] = alphabet[sixBits];

			sixBits = val3 & 0x3F;
			code[codePos++] = alphabet[sixBits];

			i = i + 3;
		}

		switch (buf.length % 3) {
		case 1:
			sixBits = (buf[buf.length - 1] & 0xFF) >>> 2;
			code[code.length - 4] = alphabet[sixBits];
			// Moves the byte's low two bits to the top of the second index; for 0x4D this is 0x4D0
			// & 0x3F = 16 ('Q'), so "M" encodes as "TQ==".
			sixBits = ((buf[buf.length - 1] & 0xFF) << 8) >>> 4;
			code[code.length - 3] = alphabet[sixBits & 0x3F];
			code[code.length - 2] = '=';
			code[code.length - 1] = '=';
			break;

		case 2:
			sixBits = (buf[buf.length - 2] & 0xFF) >>> 2;
			code[code.length - 4] = alphabet[sixBits];
			sixBits = (((buf[buf.length - 2] & 0xFF) << 8) | (buf[buf.length - 1] & 0xFF)) >>> 4;
			code[code.length - 3] = alphabet[sixBits & 0x3F];
			sixBits = ((buf[buf.length - 1] & 0xFF) << 8) >>> 6;
			code[code.length - 2] = alphabet[sixBits & 0x3F];
			code[code.length - 1] = '=';
			break;
		}

		return code;
	}

	/**
	 * Decodes a byte array from Base64 format.
	 * 
	 * @param code
	 *            Base64 bytes to be decoded.
	 * @return The decoded bytes.
	 */
	public static byte[] decode(byte[] code) {
		int bits;
		// This is an upper bound on the output size, since padding characters produce no bytes;
		// the copy below trims it.
		byte[] bin = new byte[code.length * 3 / 4];

		int binPos = 0;
		int i = 0;
		while (i < code.length) {
			bits = base64Value(code[i++]);
			int secondBits = base64Value(code[i]);
			// The first byte is all six bits of the first character plus the top two bits of the
			// second; "TQ" gives (19 << 2) | 1 = 77.
			bits = (bits << 2) | ((secondBits >> 4) & 0x3);
			bin[binPos++] = (byte) bits;

			if (++i < code.length) {
				if ('=' == code[i]) // padding
				{
					break;
				}

				bits = base64Value(code[i]);
				bin[binPos++] = (byte) (((bits >> 2) & 0xF) | ((secondBits << 4) & 0xF0));
			}

			if (++i < code.length) {
				if ('=' == code[i]) // padding
				{
					break;
				}

				bits = ((bits << 6) & 0xC0) | base64Value(code[i]);
				bin[binPos++] = (byte) bits;
			}

			i++;
		}
		byte bins[] = bin;
		if (bin.length != binPos) {// 截取实际解码长度
			bins = new byte[binPos];
			System.arraycopy(bin, 0, bins, 0, binPos);
		}
		return bins;
	}
}
