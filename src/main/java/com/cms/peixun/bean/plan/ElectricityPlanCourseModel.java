/*
 * Extends the course edit model with a plan-course id, course name, catalog count and level, so
 * one object carries both edit and display fields.
 */
package com.cms.peixun.bean.plan;

public class ElectricityPlanCourseModel extends EditElectricityPlanCourseModel {
    public int PlanCourseId;
    public String CourseName;
    public int CatalogNums;
    public int Level;

}
