/*
 * Stand-in for the LiteAV SDK's TRTCStatistics (the SDK needs native libraries a JVM can't load):
 * the periodic statistics of a room. The app reads none of them, so the stand-in reports none.
 */
package com.tencent.trtc;

public class TRTCStatistics {
}
