/*
 * Holds a tag's long id and its name.
 */
package com.cms.peixun.bean.tag;

public class TagInfo {
    public long TagId;
    public String TagName;
}
