package com.cms.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {

    private static final String ALGORITHM_NAME = "MD5";

    /**
     * 给定数据生成MD5摘要信息
     * 
     * @param data
     *            生成摘要的数据
     * @param isUpper
     *            是否转换为大写
     * @return
     */
    public static String toMd5(byte[] data, boolean isUpper) {
        return toMd5(data, 0, data.length, isUpper);
    }

    /**
     * 给定数据生成MD5摘要信息
     * 
     * @param data
     *            生成摘要的数据
     * @param startPos
     *            从数据的第startPos位开始
     * @param len
     *            数据接下来的len位
     * @param isUpper
     *            是否转换为大写
     * @return
     */
    public static String toMd5(byte[] data, int startPos, int len,
            boolean isUpper) {
        // Returns "" if MD5 is unavailable. Otherwise it returns 32 hex characters for the 16-byte
        // digest.
        String retStr = "";
        try {
            // startPos equal to data.length is allowed and gives the digest of empty input.
            if (startPos < 0 || startPos > data.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            if (len < 0) {
                throw new NegativeArraySizeException();
            }
            // A len that runs past the end is clamped to the bytes that remain.
            if (startPos + len > data.length) {
                len = data.length - startPos;
            }
            MessageDigest md5 = MessageDigest.getInstance(ALGORITHM_NAME);
            md5.reset();
            md5.update(data, startPos, len);
            byte[] md5Byte = md5.digest();
            retStr = HexUtil.bytesToHexStr(md5Byte, isUpper);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * 根据文件生产MD5摘要
     * 
     * @param filePath
     *            文件路径
     * @param isUpper
     *            是否转换为大写
     * @return 摘要
     * @throws IOException
     */
    public static String toMd5(String filePath, boolean isUpper)
            throws IOException {
        File file = new File(filePath);
        return toMd5(file, 0, (int) file.length(), isUpper);
    }

    /**
     * 根据文件生产MD5摘要
     * 
     * @param filePath
     *            文件路径
     * @param startPos
     *            从文件的第startPos位开始
     * @param len
     *            文件接下来的len位
     * @param isUpper
     *            是否转换为大写
     * @return 摘要
     * @throws IOException
     */
    public static String toMd5(String filePath, long startPos, long len,
            boolean isUpper) throws IOException {
        File file = new File(filePath);
        return toMd5(file, startPos, len, isUpper);
    }

    /**
     * 根据文件生产MD5摘要
     * 
     * @param file
     *            文件
     * @param isUpper
     *            是否转换为大写
     * @return 摘要
     * @throws IOException
     */
    public static String toMd5(File file, boolean isUpper) throws IOException {
        return toMd5(file, 0, file.length(), isUpper);
    }

    /**
     * 根据文件生产MD5摘要
     * 
     * @param file
     *            文件
     * @param startPos
     *            从文件的第startPos位开始
     * @param len
     *            文件接下来的len位
     * @param isUpper
     *            是否转换为大写
     * @return 摘要
     * @throws IOException
     */
    public static String toMd5(File file, long startPos, long len,
            boolean isUpper) throws IOException {
        FileInputStream in = null;
        String md5Buf = "";
        try {
            in = new FileInputStream(file);
            md5Buf = toMd5(in, startPos, len, isUpper);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return md5Buf;
    }

    /**
     * 根据输入流生产MD5摘要
     * 
     * @param in
     *            输入流
     * @param isUpper
     *            是否转换为大写
     * @return
     * @throws IOException
     */
    public static String toMd5(FileInputStream in, boolean isUpper)
            throws IOException {
        return toMd5(in, 0, in.available(), isUpper);
    }

    /**
     * 根据输入流生产MD5摘要
     * 
     * @param in
     *            输入流
     * @param startPos
     *            从输入流中第startPos位开始
     * @param len
     *            输入流接下来len位
     * @param isUpper
     *            是否转换为大写
     * @return
     * @throws IOException
     */
    public static String toMd5(FileInputStream in, long startPos, long len,
            boolean isUpper) throws IOException {
        // startPos is counted from the stream's current position, not from the start of the file.
        String md5Buf = "";
        try {
            if (startPos < 0 || startPos > in.available()) {
                throw new ArrayIndexOutOfBoundsException();
            }
            if (len < 0) {
                throw new NegativeArraySizeException();
            }
            // The buffer is at most 4 KB. If len is 0, the buffer is empty, read returns 0, and
            // the result is the digest of empty input.
            byte[] buffer = new byte[(int) (Math.min(len, 4096))];
            int bytesRead = -1;
            MessageDigest md5 = MessageDigest.getInstance(ALGORITHM_NAME);
            md5.reset();
            in.skip(startPos);
            // max endPos
            long endPos = startPos + Math.min(len, in.available());
            long realPos = startPos;
            while ((bytesRead = in.read(buffer)) > 0) {
                realPos += bytesRead;
                if (realPos > endPos) {
                    // Only the part of the last read that lies before endPos is hashed. With
                    // startPos 0 and len 5000, the reads end at 4096 and 8192, and nextLen is 5000
                    // - 8192 + 4096 = 904.
                    int nextLen = (int) (endPos - realPos + bytesRead);
                    md5.update(buffer, 0, nextLen);
                    break;
                }
                md5.update(buffer, 0, bytesRead);
            }
            byte[] md5Byte = md5.digest();
            md5Buf = HexUtil.bytesToHexStr(md5Byte, isUpper);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Buf;
    }
}
