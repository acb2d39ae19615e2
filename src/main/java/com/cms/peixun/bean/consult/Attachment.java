/*
 * Holds a small attachment record: numeric and string ids, name, size and extension.
 */
package com.cms.peixun.bean.consult;

public class Attachment {
    public long   AttachmentId;
    public String Name;
    public String id;
    public int    Size;
    public String Ext;
}
