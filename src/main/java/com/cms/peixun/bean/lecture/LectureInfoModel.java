/*
 * Plain data holder for one lecture's full details, covering subject, schedule, anchor, media
 * fields, flags and an edit permission, all public fields with no logic.
 */
package com.cms.peixun.bean.lecture;

public class LectureInfoModel {
    public int RootId;
    public int LectureId;
    public String Subject;
    public String Introduction;
    public String ImgUrl;
    public int CatalogId;
    public int LectureType;
    public String VideoUrl;
    public int AnchorUserId;
    public String AnchorRealName;
    public String Attachment;
    public String PosterContents;
    /**
     * Start and end times stay as strings; nothing here parses or compares them.
     */
    public String StartTime;
    public String EndTime;
    public boolean IsLiveIng;
    public String CreateTime;
    public String UpdateTime;
    public boolean IsDel;
    public int Type;

    public boolean CanEditLecture;

    public String ErrorMsage;
}
