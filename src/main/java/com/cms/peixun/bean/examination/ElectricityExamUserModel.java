/*
 * Adds the exam link id, exam id and update time to the user id inherited from
 * EditElectricityExamUserModel.
 */
package com.cms.peixun.bean.examination;

/**
 * 电子考试适用人员
 */
public class ElectricityExamUserModel extends EditElectricityExamUserModel {

    public int ExamUserId;//关联试卷用户关系id

    public int ExamId;//考试id

    public String UpdateTime;

}
