package com.tencent.trtc;

/**
 * Another member of the stand-in's in-process rooms, for a test to play the other side of a live
 * class (TRTCCloud.sharedInstance is the app's own member).
 */
public final class RoomMembers {
    private RoomMembers() {
    }

    public static TRTCCloud create() {
        return new LocalTRTCCloud();
    }
}
