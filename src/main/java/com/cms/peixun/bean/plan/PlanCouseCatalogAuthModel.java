/*
 * Holds one catalog's authentication figures inside a course authentication entry, including its
 * sort order and required count.
 */
package com.cms.peixun.bean.plan;

import java.io.Serializable;
import java.util.List;

public class PlanCouseCatalogAuthModel implements Serializable {
    /**
     * AuthInterval : 7.41
     * AuthRatio : 50
     * CatalogId : 11948
     * CatalogTitle : 第一步：首次进入员工行为规范培训计划人脸考核
     * ClassHour : 5.33
     * LearnRate : 70.31
     */


    public double AuthInterval;
    public double AuthRatio;
    public int CatalogId;
    public String CatalogTitle;
    public double ClassHour;
    public double LearnRate;
    public int SetAuthInterval;
    public int Sort;
    /**
     * One FaceAuthModel for each recorded attempt in this catalog.
     */
    public List<FaceAuthModel> FacePlanUserAuth;

}
