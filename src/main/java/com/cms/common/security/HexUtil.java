/*
 * Turns bytes into two-digit hex text in either case and parses hex text back into bytes, taking
 * each digit's value from its position in CHARS.
 */
package com.cms.common.security;

/**
 * 十六进制字符集的二进制编码
 * 
 */
public final class HexUtil {
    private final static String CHARS = "0123456789abcdef";

    /**
     * 二进制数组转十六进制字符串
     * 
     * @param bytes
     * @param isUpper
     * @return
     */
    public static String bytesToHexStr(byte[] bytes, boolean isUpper) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the byte as unsigned, so -1 gives "ff"; values below 16 give
            // one digit and get a leading 0 below.
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (isUpper) {
                s = s.toUpperCase();
            }
            if (s.length() < 2) {
                sb.append(0);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private static byte charToByte(char c) {
        // A character not found in CHARS yields -1.
        return (byte) CHARS.indexOf(c);
    }

    /**
     * 十六进制字符串转二进制数组, 输入为空时返回new byte[0]
     * 
     * @param hexStr
     * @return
     */
    public static byte[] hexStrToBytes(String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return new byte[0];
        }
        // Lowercasing lets uppercase digits match CHARS; the integer division drops an odd
        // trailing character, so "a1f" gives one byte.
        hexStr = hexStr.toLowerCase();
        int count = hexStr.length() / 2;
        char[] chars = hexStr.toCharArray();
        byte[] retBytes = new byte[count];
        for (int i = 0; i < count; i++) {
            int charIndex = i * 2;
            // The high digit is shifted four bits and the low digit ORed in, so "a1" gives 10<<4 |
            // 1 = 0xA1.
            byte temp = (byte) (charToByte(chars[charIndex]) << 4);
            temp |= charToByte(chars[charIndex + 1]);
            retBytes[i] = temp;
        }
        return retBytes;
    }
}
