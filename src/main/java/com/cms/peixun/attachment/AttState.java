package com.cms.peixun.attachment;

/**
 * description：附件状态
 */
public class AttState {
    /*************** 状态 *************/
    //等待下载
    public static final int STATE_WAIT_DOWNLOAD = 0;
    //下载完成,需更新数据
    public static final int STATE_DOWNLOAD_OVER = 2;
    //下载中
    public static final int STATE_DOWNLOADING = 5;
    //下载失败
    public static final int STATE_DOWNLOAD_FAIL = 6;
    //下载暂停
    public static final int STATE_DOWNLOAD_PAUSE = 8;
    /**
     * Download codes (0,2,5,6,8) and upload codes (1,3,4,7) never overlap, so one state field can
     * hold either kind. STATE_DOWNLOAD_PAUSE is listed, so isDownloadState(8) is true.
     */
    private static final int[] downloadState = {STATE_WAIT_DOWNLOAD, STATE_DOWNLOAD_OVER, STATE_DOWNLOADING, STATE_DOWNLOAD_FAIL, STATE_DOWNLOAD_PAUSE};

    //等待上传
    public static final int STATE_WAIT_UPLOAD = 1;
    //上传完成
    public static final int STATE_UPLOAD_OVER = 3;
    //上传中
    public static final int STATE_UPLOADING = 4;
    //上传失败
    public static final int STATE_UPLOAD_FAIL = 7;
    private static final int[] uploadState = {STATE_WAIT_UPLOAD, STATE_UPLOAD_OVER, STATE_UPLOADING, STATE_UPLOAD_FAIL,};

    /****** fileState *******/
    public static final int FLAG_SUBMIT_NO = 0;//未定稿
    public static final int FLAG_SUBMIT_YES = 1;//定稿


    /****** 类型 *******/
    public static final int TYPE_ATT = 3;//附件(普通的附件)
    public static final int TYPE_IMG = 4;//图片

    /**
     * Media kinds 1 and 2 take values distinct from TYPE_ATT (3) and TYPE_IMG (4), so all four can
     * share one type field.
     */
    public static final int TYPE_MEDIA_VOICE = 1;//语音
    public static final int TYPE_MEDIA_VEDIO = 2;//视频

    public static boolean isVoice(int type) {
        return type == TYPE_MEDIA_VOICE;
    }

    public static boolean isVideo(int type) {
        return type == TYPE_MEDIA_VEDIO;
    }

    /**
     * This returns true only for codes listed in downloadState.
     */
    public static boolean isDownloadState(int state) {
        for (int s : downloadState) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUploadState(int state) {
        for (int s : uploadState) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }
}
