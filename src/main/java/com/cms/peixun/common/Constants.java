/*
 * Holds app-wide constants: server URL parts, preference key names, message-type tags and markers,
 * and numeric request and type codes. getHttpBase and getResHost read the stored host through
 * SharedPreferencesUtils and cache the built URL in the static HTTP_BASE and HTTP_RES fields.
 * Later calls return those cached values unchanged when the stored host is empty. The debug flag
 * switches getFaceHost between two face-service hosts.
 */
package com.cms.peixun.common;

import android.content.Context;
import android.text.TextUtils;

import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class Constants {

    /**
     * Mutable at runtime and read by getFaceHost, getStaticPath and MainType.getDefaultRootId, so
     * it has to be set before those are called.
     */
    public static boolean debug = false;

    public static final String DEFAULT_IP = "app.server.example";

    /**
     * Last values read from preferences by getHttpBase and getResHost; package-private and
     * overwritten on every call.
     */
    static String host = "";
    static String port = "";

    public static final String DEFAULT_HTTP_PORT = "80";
    public static final String DEFAULT_MOBILE_PORT = "5222";

    /**
     * Null until getHttpBase or getResHost runs with a non-empty stored host.
     */
    public static String HTTP_BASE;
    public static String HTTP_RES;
    public static final String CdnVersion = "";
    public static final String STATIC_PATH = "";
    public static final String HOST_FACE = "";


    /**
     * Key names under which the server host and ports are stored; HOST and HTTP_PORT are read here
     * and in PostUrls.
     */
    public static final String MOBILE_PORT = "MOBILE_PORT";
    public static final String HTTP_PORT = "HTTP_PORT";
    public static final String HOST = "HOST";


    public static final String HTTP_Protocol = "http://";
    public static final String HTTPS_Protocol = "https://";

    public static String getHttpBase(Context context) {
        host = SharedPreferencesUtils.getInstance(context).getParam(Constants.HOST, "");
        port = SharedPreferencesUtils.getInstance(context).getParam(Constants.HTTP_PORT, DEFAULT_HTTP_PORT);
        if (!TextUtils.isEmpty(host))
            HTTP_BASE = HTTP_Protocol + getStaticPath() + host;
        return HTTP_BASE;
    }

    public static String getResHost(Context context) {
        host = SharedPreferencesUtils.getInstance(context).getParam(Constants.HOST, "");
        port = SharedPreferencesUtils.getInstance(context).getParam(Constants.HTTP_PORT, DEFAULT_HTTP_PORT);
        if (!TextUtils.isEmpty(host))
            HTTP_RES = HTTPS_Protocol + "static." + getStaticPath() + host + "/weixin/wxmp/";
        return HTTP_RES;
    }

    public static String getFaceHost() {
        if (debug) {
            return "https://face-test.server.example";
        } else {
            return "https://face.server.example";
        }
    }

    /**
     * Returns an empty prefix in both debug and release, so it adds nothing to the URLs built
     * above.
     */
    public static final String getStaticPath() {
        if (debug) {
            return "";
        }
        return "";
    }

    public static final String CODE = "CODE";
    public static final String PASSWORD = "PASSWORD";
    public static final String ACCOUNT_REMEBER_ME = "ACCOUNT_REMEBER_ME";
    public static final String USERNAME = "USERNAME";

    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";// 通知栏大图标

    public static final String LOGIN_USER_ID = "LOGIN_USER_ID";//当前登录用户id
    public static final String NEED_LOGIN = "NEED_LOGIN";//需要重登登录

    public static final String FACE_BITMAP_PATH = "FACE_BITMAP_PATH";//头像路径

    public static final String MEDIA_SUFFIX_VOICE = ".mp3";
    public static final String MEDIA_SUFFIX_VIDEO = ".mp4";

    public static final String MESSAGE_SHARE = "Share";

    public final static String Message_MEDIA_FILE_FILE = "File";
    public final static String Message_MEDIA_FILE_FILE_NAME = "[文件]";
    public final static String Message_GROUP_LINK = "Link";
    public final static String Message_GROUP_ADDGROUPUSER = "AddGroupUser";
    public final static String Message_GROUP_DELGROUPUSER = "DelGroupUser";
    public final static String Message_GROUP_ADDGROUP = "AddGroup";
    public final static String Message_GROUP_DELGROUP = "DelGroup";
    public final static String Message_GROUP_EDITGROUP = "EditGroup";
    public final static String Message_ShakeMessage = "ShakeMessage";
    public final static String Message_recallMessage = "RecallMessage";

    public static final String MESSAGE_MEDIA_FILE_PREFIX = "@@.@@";
    public static final String MESSAGE_MEDIA_FILE_IMAGE = "Image";
    public static final String MESSAGE_MEDIA_FILE_VIDEO = "Video";
    public static final String MESSAGE_MEDIA_FILE_AUDIO = "Audio";
    public static final String MESSAGE_MEDIA_FILE_IMAGE_NAME = "[图片]";
    public static final String MESSAGE_MEDIA_FILE_VIDEO_NAME = "[视频]";
    public static final String MESSAGE_MEDIA_FILE_AUDIO_NAME = "[音频]";

    /**
     * Equals MESSAGE_MEDIA_FILE_PREFIX followed by "Quote", so any string starting with it also
     * starts with the file prefix; where both are tested by prefix, this one must be checked first
     * to tell a quote from a media file.
     */
    public static final String MESSAGE_MEDIA_QUOTE_PREFIX = "@@.@@Quote";


    /**
     * ROOT_ID is the preference key read by MainType.getLoginRootId.
     */
    public final static String ROOT_ID = "rootid";
    public final static String RequestRootId = "0";

    public final static String IsNewTrainingOrganization = "IsNewTrainingOrganization";

    public final static String CompanyType = "CompanyType";

    public final static String AGREEMENT = "AGREEMENT";

    public final static int UseFor = 32;

    public final static int MODULE_tongzhi = 130;
    public final static int MODULE_qianbao = 131;
    public final static int MODULE_JLBGK = 105;


    public static final int REQUEST_selectuser = 10001;
    public static final int REQUEST_reply = 10000;
    public static final int REQUEST_home = 10002;
    public static final int REQUEST_sort = 10003;
    public static final int REQUEST_reply_consult_title = 10004;
    public static final int REQUEST_reply_consult_content = 10005;
    public static final int REQUEST_reply_consult_atts = 10006;

    public static final int REQUEST_reply_consult_apply = 10007;
    public static final int REQUEST_reply_consult_reject = 10008;
    public static final int REQUEST_search_date = 10010;


    public static final int TYPE_IMAGE_IDCARD_front = 101;
    public static final int TYPE_IMAGE_IDCARD_back = 102;

    /**
     * Role codes start at zero, so 0 is a real role rather than an unset value.
     */
    public static final int TYPE_role_teacher = 0;// 授课老师
    public static final int TYPE_role_invite = 1;// 邀请老师
    public static final int TYPE_role_assistant = 2;// 助教

}
