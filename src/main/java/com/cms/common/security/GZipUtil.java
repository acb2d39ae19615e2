/*
 * Converts byte arrays to and from the GZIP format entirely in memory: gzip parses a GZIP stream
 * from the first len bytes and returns the inflated data, while ungzip deflates the first len
 * bytes into a new GZIP stream. The single-argument forms pass the whole array, and both
 * two-argument forms return an empty array for a zero length without building any stream.
 */
package com.cms.common.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZip算法操作工具
 * 
 */
public final class GZipUtil {

    private final static int BUFFER_SIZE = 1024;

    /**
     * GZip算法解压缩
     * 
     * @param data
     *            压缩数据
     * @return 解压缩后数据
     * @throws IOException
     */
    public static byte[] gzip(byte[] data) throws IOException {
        return gzip(data, data.length);
    }

    /**
     * GZip算法解压缩
     * 
     * @param data
     *            压缩数据
     * @return 解压缩后数据
     * @throws IOException
     */
    public static byte[] gzip(byte[] data, int len) throws IOException {
        if (len == 0) {
            return new byte[0];
        }
        byte[] outData = null;
        // Only bytes 0 to len-1 are exposed; the GZIPInputStream constructor on the next line
        // reads the header from them, so malformed input raises IOException there.
        ByteArrayInputStream memorySource = new ByteArrayInputStream(data, 0, len);
        GZIPInputStream gzipSource = new GZIPInputStream(memorySource);
        byte[] tempData = new byte[BUFFER_SIZE];
        ByteArrayOutputStream memoryDest = new ByteArrayOutputStream();
        // Each pass copies up to BUFFER_SIZE inflated bytes until read returns -1 at end of
        // stream; for example, 2500 bytes of output arrive as 1024, 1024 and 452.
        while (true) {
            int byteRead = gzipSource.read(tempData, 0, BUFFER_SIZE);
            if (byteRead == -1) {
                break;
            }
            memoryDest.write(tempData, 0, byteRead);
        }
        gzipSource.close();
        memorySource.close();
        memoryDest.flush();
        outData = memoryDest.toByteArray();
        memoryDest.close();
        return outData;
    }

    /**
     * GZip算法压缩
     * 
     * @param data
     *            原始数据
     * @return 压缩后数据
     * @throws IOException
     */
    public static byte[] ungzip(byte[] data) throws IOException {
        return ungzip(data, data.length);
    }

    /**
     * GZip算法压缩
     * 
     * @param data
     *            原始数据
     * @return 压缩后数据
     * @throws IOException
     */
    public static byte[] ungzip(byte[] data, int len) throws IOException {
        if (len == 0) {
            return new byte[0];
        }
        byte[] outData = null;
        ByteArrayOutputStream memoryDest = new ByteArrayOutputStream();
        GZIPOutputStream gzipSource = new GZIPOutputStream(memoryDest);
        gzipSource.write(data, 0, len);
        // Closing the GZIP stream finishes deflation and writes the trailer into memoryDest, so
        // toByteArray must come after it or the result would be incomplete.
        gzipSource.close();
        memoryDest.flush();
        outData = memoryDest.toByteArray();
        memoryDest.close();
        return outData;
    }
}
