/*
 * Holds relative server paths for attachment upload, query and download, plus a base URL that init
 * builds from the stored host and port.
 */
package com.cms.peixun.common;

import android.content.Context;

import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class PostUrls {

    public static final String URL_UPLOAD_ATT = "/Attachment/PostFile2";//文件上传
    public static final String URL_QUERY_ATT = "/Attachment/QueryFile2";//文件查询
    public static final String URL_DOWNLOAD_ATT = "/Attachment/DownloadFile/";//文件下载
    public static final String URL_DOWNLOAD_PIC = "/Attachment/DownloadPic/";//图片下载

    public static final String URL_FACEMODIFY_ATT = "/account/postfile";



    public static  String HTTP_BASE;

    public static void init(Context context) {
        HTTP_BASE = "http://" + SharedPreferencesUtils.getInstance(context).getParam(Constants.HOST, Constants.DEFAULT_IP) + ":"
                + SharedPreferencesUtils.getInstance(context).getParam(Constants.HTTP_PORT, Constants.DEFAULT_HTTP_PORT);
    }

    public static String getHttpBase() {
        return HTTP_BASE;
    }
}
