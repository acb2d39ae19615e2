/*
 * Bundles everything one upload needs: list position and item id, local file path, query and post
 * endpoints, extra form fields, and the callback that receives progress and the result.
 */
package com.cms.peixun.attachment;

import java.util.HashMap;

/**
 * description：附件上传
 */
public class UploadParam {

    public int position;
    public int itemInfoId;
    public String filePath;
    public String queryUrl;
    public String postUrl;
    public HashMap<String, String> formParams;
    public AttachmentHandler.BaseAttachmentHandlerResult attachmentHandlerResult;

    /**
     * Stores the given references as they are; the formParams map is shared, not copied.
     */
    public UploadParam(int position, int itemInfoId, String filePath, String queryUrl, String postUrl, HashMap<String, String> formParams, AttachmentHandler.BaseAttachmentHandlerResult attachmentHandlerResult) {
        this.position = position;
        this.itemInfoId = itemInfoId;
        this.filePath = filePath;
        this.queryUrl = queryUrl;
        this.postUrl = postUrl;
        this.formParams = formParams;
        this.attachmentHandlerResult = attachmentHandlerResult;
    }
}
