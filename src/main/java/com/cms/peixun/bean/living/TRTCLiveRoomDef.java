package com.cms.peixun.bean.living;

/**
 * Types of the live room.
 */
public class TRTCLiveRoomDef {

    /** A user in the live room. */
    public static class TRTCLiveUserInfo {
        public String userName;
    }
}
