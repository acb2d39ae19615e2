/*
 * Declares Java entry points into the native mp3lame library, which is loaded once when the class
 * initialises: setup, encoding of left and right 16-bit sample arrays into a byte buffer, flushing
 * and closing.
 */
package com.cms.lame;

public class LameUtils {
    // Loads the native 'mp3lame' library when the class is first used.
    static {
        System.loadLibrary("mp3lame");
    }
    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        // Uses quality 7 when the caller gives none.
        init(inSampleRate, outChannel, outSampleRate, outBitrate, 7);
    }

    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);

    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();

}
