package com.cms.peixun.bean.meeting;

/**
 * A board (catering or accommodation) of a meeting as sent when the meeting is saved: the
 * meeting board with its type given as the text "1" (catering) or "2" (accommodation).
 */
public class BoardParam extends PlatformMeetingBoard {

    public void setType(String type) {
        setType(Integer.parseInt(type.trim()));
    }
}
