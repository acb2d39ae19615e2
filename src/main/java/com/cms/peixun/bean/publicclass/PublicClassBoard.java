package com.cms.peixun.bean.publicclass;

/**
 * 福利详情
 */
public class PublicClassBoard {
    /*
    * 福利String
    * */
    public String Name;
    /*
    * 福利地区Id
    * */
    public int BoardId;
    /*
    * 福利父亲Id  北京Id
    * */
    public int RootId;
    /*
    * 福利排序Id
    * */
    public int BoardOrderId;
    /*
    * 创建时间
    * */
    public String CreateTime;
    /*
    * 1,北京旅游 2上海旅游 3北京食宿费 4上海食宿费
    * */
    public int Type;
    /**
     * 福利金额
     */
    public int Money;
    /**
     * This is a long, while PublicClassEntity keeps PublicClassId as an int, so narrowing it can
     * lose range.
     */
    public long PublicClassId;

    public String Date;//日期
    public String DateString;

    public boolean isselect;


}
