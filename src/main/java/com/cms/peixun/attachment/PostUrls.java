/*
 * Holds the server base address and the relative paths of the attachment upload, query, download
 * and avatar endpoints that are appended to it.
 */
package com.cms.peixun.attachment;

import android.content.Context;

import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class PostUrls {
    /**
     * Null until init runs. init rebuilds it from the stored HOST and HTTP_PORT values, or their
     * built-in defaults, as the http scheme, host, a colon and the port, with no trailing slash.
     */
    public static String HTTP_BASE;
    //手机上传附件接口
    public static final String URL_UPLOAD_ATT = "/Attachment/PostFile2";

    //手机查询附件接口
    public static final String URL_QUERY_ATT = "/Attachment/QueryFile2";

    //手机下载附件接口
    public static final String URL_DOWNLOAD_ATT = "/Attachment/DownloadFile/";

    //手机图片下载接口
    public static final String URL_DOWNLOAD_PIC = "/Attachment/DownloadPic/";

    //上传头像
    public static final String URL_FACEMODIFY_ATT = "/account/postfile";

    public static void init(Context cxt) {
        String host = SharedPreferencesUtils.getInstance(cxt).getParam("HOST", "cms.example");
        String http = SharedPreferencesUtils.getInstance(cxt).getParam("HTTP_PORT", "80");

        HTTP_BASE = "http://" + host + ":" + http + "";
    }

    public static String getHttpBase() {
        return HTTP_BASE;
    }
}
