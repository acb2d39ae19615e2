/*
 * Computes the MD5 of a file's contents, reading it in 1024-byte chunks, and returns it as a
 * lowercase hex string.
 */
package com.cms.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMD5Utils {

	/***
	 * 获取文件file的MD5
	 * 
	 * @param realFilePath 文件路径
	 * @return 小写十六进制的MD5字符串
	 */
	public String getMD5(String realFilePath)
			throws NoSuchAlgorithmException, IOException {
		InputStream fis;
		fis = new FileInputStream(new File(realFilePath));
		byte[] buffer = new byte[1024];
		int numRead = 0;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		while ((numRead = fis.read(buffer)) != -1) {
			md5.update(buffer, 0, numRead);
		}
		fis.close();

		byte[] m = md5.digest();// 计算摘要

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: 0x0a
			// becomes 0x10a, "10a", then "0a".
			sb.append(Integer.toString((m[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString().toLowerCase();
	}

}
