/*
 * Extends the exam info model with a state code and with course and chapter lists of MyExamEntity,
 * both null until set.
 */
package com.cms.peixun.bean.examination;

import java.util.List;

/**
 * 用户电子考试信息
 */
public class ElectricityUserExamInfoModel extends ElectricityExamInfoModel {

    public int State;   //状态类型

    public List<MyExamEntity> CourseList;//课程列表

    public List<MyExamEntity> CatalogList;//章节列表list
}
