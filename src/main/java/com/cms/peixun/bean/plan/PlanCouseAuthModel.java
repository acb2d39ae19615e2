/*
 * Holds one course's authentication result and required count, with a breakdown for each catalog.
 * It is Serializable, so the nested tree can be stored or passed as one object.
 */
package com.cms.peixun.bean.plan;

import java.io.Serializable;
import java.util.List;

public class PlanCouseAuthModel implements Serializable {

    /**
     * CatalogAuthList : [{"AuthInterval":7.41,"AuthRatio":50,"CatalogId":11948,"CatalogTitle":"第一步：首次进入员工行为规范培训计划人脸考核","ClassHour":5.33,"LearnRate":70.31}]
     * CourseId : 1703
     * CourseName : 员工行为规范培训计划
     * AuthInterval : 10
     * SetAuthInterval : 3
     */

    public int CourseId;
    public String CourseName;
    public double AuthInterval;
    public int SetAuthInterval;
    public List<PlanCouseCatalogAuthModel> catalogauthlist;

}
