/*
 * Plain data holder for one lecture list entry: a subset of the lecture detail fields plus Num,
 * held in public fields with no logic.
 */
package com.cms.peixun.bean.lecture;

public class LectureListModel {
    public int LectureId;
    public String Subject;
    public String Introduction;
    public String ImgUrl;
    public int CatalogId;
    public int LectureType;
    public int AnchorUserId;
    public String AnchorRealName;
    public String StartTime;
    public String EndTime;
    public boolean IsLiveIng;
    public int Num;
    public int RootId;
}
