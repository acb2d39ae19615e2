package com.cms.common.security;

import android.util.Base64;

/**
 * Base64编码与解码
 * 
 */
public final class Base64Util {

	/**
	 * 使用Base64编码算法解码得到一个byte数组
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] decode(String str) {
		// With DEFAULT, decoding accepts whitespace and line breaks in the input.
		return decode(str, Base64.DEFAULT);
	}

	/**
	 * 使用Base64编码算法解码得到一个byte数组
	 * 
	 * @param str
	 * @param flag
	 * @return
	 */
	public static byte[] decode(String str, int flag) {
		return Base64.decode(str, flag);
	}

	/**
	 * 使用Base64编码算法解码得到一个byte数组
	 * 
	 * @param input
	 * @return
	 */
	public static byte[] decode(byte[] input) {
		// A null input throws here.
		return decode(input, input.length);
	}

	/**
	 * 使用Base64编码算法解码得到一个byte数组
	 * 
	 * @param input
	 * @param len
	 * @return 长度为0时返回空数组
	 */
	public static byte[] decode(byte[] input, int len) {
		// A zero length returns early without calling the platform decoder.
		if (len == 0) {
			return new byte[0];
		}
		return Base64.decode(input, 0, len, Base64.DEFAULT);
	}

	/**
	 * 使用Base64编码算法对一个byte数组进行编码
	 * 
	 * @param input
	 * @return
	 */
	public static byte[] encode(byte[] input) {
		return encode(input, input.length);
	}

	/**
	 * 使用Base64编码算法对一个byte数组进行编码
	 * 
	 * @param input
	 *            输入的数据
	 * @param len
	 *            从输入数据开始编码的长度，范围：0<len<=input.length
	 * @return
	 */
	public static byte[] encode(byte[] input, int len) {
		if (len == 0) {
			return new byte[0];
		}
		// DEFAULT output is padded, wraps at 76 characters and ends with a newline. For example, 3
		// input bytes give 4 characters plus "\n".
		return Base64.encode(input, 0, len, Base64.DEFAULT);
	}

	/**
	 * 使用Base64编码算法对一个byte数组进行编码
	 * 
	 * @param input
	 * @return
	 */
	public static String encodeToString(byte[] input) {
		return encodeToString(input, input.length);
	}

	/**
	 * 使用Base64编码算法对一个byte数组进行编码
	 * 
	 * @param input
	 * @param len
	 *            从输入数据开始编码的长度，范围：0<len<=input.length
	 * @return
	 */
	public static String encodeToString(byte[] input, int len) {
		// There is no zero-length shortcut here. len must be within input.length.
		return Base64.encodeToString(input, 0, len, Base64.DEFAULT);
	}

}
