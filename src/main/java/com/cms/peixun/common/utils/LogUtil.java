/*
 * Debug logging wrappers over android.util.Log. They print nothing unless Constants.debug is set,
 * and they skip a null or empty tag or message. A message longer than 3 * 1024 characters is
 * written as consecutive entries of that size, with the rest in a last entry. d, i and e differ
 * only in the Log level they use.
 */
package com.cms.peixun.common.utils;

import android.util.Log;

import com.cms.peixun.common.Constants;

public class LogUtil {

    /**
     * Uses the simple class name, so com.cms.peixun.common.utils.LogUtil gives "LogUtil".
     */
    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        if (!Constants.debug)
            return;
        if (tag == null || tag.length() == 0 || msg == null || msg.length() == 0)
            return;

        int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize) {// 长度小于等于限制直接打印
            Log.d(tag, msg);
        } else {
            // For example, a 7000-character message logs 3072, then 3072, then the remaining 856
            // characters; exactly 3072 characters takes the direct branch above.
            while (msg.length() > segmentSize) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize);
                msg = msg.substring(segmentSize);
                Log.d(tag, logContent);
            }
            Log.d(tag, msg);// 打印剩余日志
        }
    }

    /**
     * Same checks and splitting as d, written at info level.
     */
    public static void i(String tag, String msg) {
        if (!Constants.debug)
            return;
        if (tag == null || tag.length() == 0 || msg == null || msg.length() == 0)
            return;

        int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize) {// 长度小于等于限制直接打印
            Log.i(tag, msg);
        } else {
            while (msg.length() > segmentSize) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize);
                msg = msg.substring(segmentSize);
                Log.i(tag, logContent);
            }
            Log.i(tag, msg);// 打印剩余日志
        }
    }

    /**
     * Error messages are also dropped when debug is off, and long ones are split the same way.
     */
    public static void e(String tag, String msg) {
        if (!Constants.debug)
            return;
        if (tag == null || tag.length() == 0 || msg == null || msg.length() == 0)
            return;

        int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize) {// 长度小于等于限制直接打印
            Log.e(tag, msg);
        } else {
            while (msg.length() > segmentSize) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize);
                msg = msg.substring(segmentSize);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);// 打印剩余日志
        }
    }
}
