/*
 * Minimal public-field record of an assessment: root, catalog, course and user ids, a double
 * score, questions, attachment ids and creation time.
 */
package com.cms.peixun.bean.plan;

public class CourseAssessmentsDetail {
    public int RootId;
    public int CatalogId;
    public int CourseId;
    public int UserId;
    public double Score;
    public String Questions;
    public String AttachmentIds;
    public String CreateTime;
}
