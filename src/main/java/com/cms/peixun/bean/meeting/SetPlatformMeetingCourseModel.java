/*
 * Groups a data type and a platform course id with a list of MeetingCourse items.
 */
package com.cms.peixun.bean.meeting;

import java.util.ArrayList;
import java.util.List;

public class SetPlatformMeetingCourseModel {
    public int datatype;
    public int platformcourseid;
    /**
     * Starts as an empty list rather than null, so callers can add to it at once.
     */
    public List<MeetingCourse> courses=new ArrayList<MeetingCourse>();

}
