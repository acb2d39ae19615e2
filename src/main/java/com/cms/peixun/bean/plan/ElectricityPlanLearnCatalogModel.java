package com.cms.peixun.bean.plan;

/**
 * Unlike ElectricityPlanLearnEntity, the field names here are lower case. Code that maps by field
 * name must match this spelling.
 */
public class ElectricityPlanLearnCatalogModel {
    public int UserId;
    public int planid;
    public String UserName;
    public int catalogid;/*: 章节目录Id*/
    public String catalogtitle;/*   目录*/
    public int courseid;/*: 课程id*/
    /**
     * Answered counts and weights are doubles, while the set counts below are ints.
     */
    public double questionnumber;/*   单选实际答题数*/
    public double questionweight;/* 单选答题权重*/
    public int learnduration;/*累计学习时长*/
    /**
     * learndurationformat is stored alongside learnduration, not computed from it, so set both
     * together.
     */
    public String learndurationformat;/*累计学习时长格式化 eg:00:45:22*/
    public String learnfinishtime;/*学习完成时间*/
    public double learnrate;/*学习进度*/
    public double score;/*总分*/
    public double singlescore;
    public double multiplescore;/* 多选分数*/
    public double judgescore;/*判断分数*/
    public int singlequestionnumber;/* 单选题数*/
    public double singlequestionweight;/*单选权重*/
    public int multiplequestionnumber;/*   多选题数*/
    public double multiplequestionweight;/* 多选权重*/
    public int judgequestionnumber;/* 判断题数*/
    public double judgequestionweight;/* 判断权重*/
    public double answerscore ;/* 答题分数 （总分）*/
    public String learntime ;/*学习时间*/
    public int setduration ;/*学习时长*/
    public int setsinglequestionnumber ;/*设置单选题数*/
    public int setmultiplequestionnumber ;/*设置多选题数*/
    public int setjudgequestionnumber ;/*设置判断题数*/
    public int setquestionnumber ;/*设置总题数*/
    public double setquestionweight ;/*设置总题权重*/
    public int setscore ;
    public double sumnumber ;
    public int authinterval ;/*   有效认证时间间隔*/
    public double authratio ;/*有效认证占比*/
    public double classhour ;/*有效学时*/
    public double setclasshour ;/*设置有效学时 */
    public int setauthinterval  ;/*设置有效认证时间间隔*/

}
