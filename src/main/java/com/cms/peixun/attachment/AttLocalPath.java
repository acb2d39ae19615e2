/*
 * Builds fixed storage paths under BaseApplication.getTempRootDir() for recordings, received
 * message files, downloaded images, shared files and bulk downloads, and creates those folders.
 * The path constants are computed once, when the class is first loaded, so the temp root must be
 * resolvable by then. init creates six of the folders. getTakePictureOutPath names a new JPEG
 * inside the temporary recording folder and creates that folder itself, so it works even before
 * init runs.
 */
package com.cms.peixun.attachment;

import android.content.Context;

import com.cms.peixun.BaseApplication;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttLocalPath {
    /**
     * 语音录音本地路径
     */
    public static final String localRecordPath = BaseApplication.getTempRootDir()+"/record/";
    public static final String tempLocalRecordPath = BaseApplication.getTempRootDir()+"/record/temp/";

    /**
     * 消息接收文件本地路径
     */
    public static final String localMsgPath = BaseApplication.getTempRootDir()+"/msgfile_recv/";

    /**
     * 消息接收图片文件本地路径
     */
    public static final String localImgDownPath = BaseApplication.getTempRootDir()+"/downloadimg/";

    /**
     * 分享消息接收文件本地路径
     */
    public static final String localSharePath = BaseApplication.getTempRootDir()+"/sharefiles/";

    /**
     * 大容量下载本地 路径
     */
    public static final String localDiskDownPath = BaseApplication.getTempRootDir()+"/disk/download/";

    /**
     * 大容量临时目录
     */
    public static final String localDiskTempPath = BaseApplication.getTempRootDir()+"/disk/temp/";

    /*************************************** 初始化目录 *********************************************/

    public static void init(Context context){
        // Any failure while creating folders is printed and swallowed, so callers are never told
        // that a folder is missing. isDirectory is checked first so that existing folders are left
        // alone.
        try {
            File recordDir = new File(localRecordPath);
            if (!recordDir.isDirectory()) {
                recordDir.mkdirs();
            }

            File tempRecordDir = new File(tempLocalRecordPath);
            if (!tempRecordDir.isDirectory()) {
                tempRecordDir.mkdirs();
            }

            File msgDir = new File(localMsgPath);
            if (!msgDir.isDirectory()) {
                msgDir.mkdirs();
            }

            File imgDownDir = new File(localImgDownPath);
            if (!imgDownDir.isDirectory()) {
                imgDownDir.mkdirs();
            }

            File shareDir = new File(localSharePath);
            if (!shareDir.isDirectory()) {
                shareDir.mkdirs();
            }

            File diskDownDir = new File(localDiskDownPath);
            if (!diskDownDir.isDirectory()) {
                diskDownDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取拍摄路径
     * @return
     */
    public static String getTakePictureOutPath(Context context){
        // The user id stored at login becomes part of the file name; 0 is used when none is
        // stored.
        int id = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);

        File file = new File(tempLocalRecordPath);
        if(!file.isDirectory()){
            file.mkdirs();
        }
        String username = SharedPreferencesUtils.getInstance(context).getParam("USERNAME", "");
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String cuttimestr = sdf.format(d);
        // The name is the 14-digit yyyyMMddHHmmss stamp followed by the id, e.g. the stamp then
        // 42.jpg for user 42. Two calls by the same user within one second return the same path.
        String imgName=cuttimestr+id+".jpg";
        String picPath = tempLocalRecordPath + imgName;
        return picPath;
    }
}
