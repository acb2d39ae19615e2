/*
 * Holds only the user id, which ElectricityExamUserModel extends with exam link fields.
 */
package com.cms.peixun.bean.examination;

/**
 * 电子考试适用人员
 */
public class EditElectricityExamUserModel {

    public int UserId;//用户id

}
