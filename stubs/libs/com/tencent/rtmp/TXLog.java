/*
 * Stand-in for the LiteAV SDK's TXLog (the SDK needs native libraries a JVM can't load): the
 * SDK's log, written to Android's log.
 */
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
