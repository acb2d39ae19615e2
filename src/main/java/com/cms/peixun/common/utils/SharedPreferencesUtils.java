/*
 * Wraps Android SharedPreferences in a small typed key-value store, exposing two lazily created
 * shared instances (one on the default file, one on a separate file) and the key constants callers
 * use. saveParam and getParam choose the preference type from the runtime class of the value or
 * default passed in, so a value must be read back with a default of the same boxed type. Download
 * info is kept apart from preferences, serialized through SerializableUtils under one fixed key.
 */
package com.cms.peixun.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;

import java.util.HashMap;
import java.util.Set;

public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    private static final String UNSENDMSG = "unsendmsg";

    public final static String DOWNLOAD_APK_DIALOG_HOW = "DOWNLOAD_APK_DIALOG_ISHOW";       //存放忽略下载版本

    public final static String DOWNLOAD_APK_DIALOG_TIP_HOW = "DOWNLOAD_APK_DIALOG_TIP_HOW";       //存放提示更新版本

    public final static String DOWNLOAD_APK_DIALOG_FORCELUPDAE = "DOWNLOAD_APK_DIALOG_FORCELUPDAE";       //存放是否强制更新



    public final static String MODIFY_PWD_DIALOG_TIP = "MODIFY_PWD_DIALOG_TIP";       //修改密码弹窗


    public final static String DEFAULTPAGE = "default_page";

    public final static String User = "User";
    public final static String Company = "Company";
    public final static String Powers = "Powers";

    public final static String UserdepartList = "UserdepartList";

    public final static String FIRST_RUNNING = "FIRST_RUNNING";
    public final static String WHOSE_SETTING_DEFAULTPAGE = "whose_setting_default_page";

    public final static String FIRST_START_APP_PIC = "FIRST_START_APP_PIC";
    public final static String RECORD_VIDEO_TIME_LENGTH = "RECORD_VIDEO_TIME_LENGTH";


    /**
     * Created on the first getInstance call; the context passed on any later call is ignored.
     */
    private static SharedPreferencesUtils instance = null;

    /**
     * Created on the first getInstanceUnSendMsg call, backed by the file named by UNSENDMSG rather
     * than FILE_NAME; later contexts are ignored.
     */
    private static SharedPreferencesUtils unSendMsgInstance = null;

    public static SharedPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtils(context);
        }
        return instance;
    }

    public static SharedPreferencesUtils getInstanceUnSendMsg(Context context) {
        if (unSendMsgInstance == null) {
            unSendMsgInstance = new SharedPreferencesUtils(context,UNSENDMSG);
        }
        return unSendMsgInstance;
    }

    private static final String DOWNLOAD_INFO = "DOWNLOAD_INFO";

    private SharedPreferences sharedPrefs = null;

    /**
     * With a null context sharedPrefs stays null, so every later read or write on this instance
     * throws NullPointerException.
     */
    public SharedPreferencesUtils(Context context) {
        if (context != null)
            sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unlike the one-argument constructor, this dereferences context directly, so a null context
     * fails here at construction.
     */
    public SharedPreferencesUtils(Context context, String name) {
        sharedPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    public void removeParam(String name){
        // The contains check means an absent key causes no editor to be opened or committed.
        if(sharedPrefs.contains(name)){
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove(name);
            editor.commit();
        }

    }
    /* 保存键值对 */
    public <T> void saveParam(String name, T param) {
        // A null value leaves any stored value in place rather than deleting it; removeParam is
        // the way to delete a key.
        if (param == null) {
            return;
        }
        // Dispatch is on the runtime class, e.g. saveParam(k, 5) arrives boxed as Integer and goes
        // to putInt.
        Class<?> cls = param.getClass();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (cls == String.class) {
            editor.putString(name, (String) param);
        } else if (cls == Integer.class || cls == int.class) {
            editor.putInt(name, (Integer) param);
        } else if (cls == Boolean.class || cls == boolean.class) {
            editor.putBoolean(name, (Boolean) param);
        } else if (cls == Float.class || cls == float.class) {
            editor.putFloat(name, (Float) param);
        } else if (cls == Long.class || cls == long.class) {
            editor.putLong(name, (Long) param);
        } else if (param instanceof Editable) {
            editor.putString(name, param.toString());
        } else if (param instanceof Set) {
            editor.putStringSet(name, (Set<String>) param);
        }

        // commit writes synchronously; for a value matched by no branch it commits an empty edit
        // and nothing is stored.
        editor.commit();
    }

    /* 获取键值对 */
    @SuppressWarnings("unchecked")
    public <T> T getParam(String name, T initParam) {
        // The default's class picks the getter, so initParam must not be null; e.g. getParam(k,
        // 0L) reads through getLong and returns 0L when the key is absent, while a class matched
        // by no branch yields null.
        Class<?> cls = initParam.getClass();
        if (cls == String.class) {
            return (T) sharedPrefs.getString(name, (String) initParam);
        } else if (cls == Integer.class || cls == int.class) {
            return (T) (Integer) sharedPrefs.getInt(name, (Integer) initParam);
        } else if (cls == Boolean.class || cls == boolean.class) {
            return (T) (Boolean) sharedPrefs.getBoolean(name, (Boolean) initParam);
        } else if (cls == Float.class || cls == float.class) {
            return (T) (Float) sharedPrefs.getFloat(name, (Float) initParam);
        } else if (cls == Long.class || cls == long.class) {
            return (T) (Long) sharedPrefs.getLong(name, (Long) initParam);
        } else if (initParam instanceof Set) {
            return (T) sharedPrefs.getStringSet(name, (Set<String>) initParam);
        } else {
            return null;
        }
    }

    /* 是否存在该键 */
    public boolean contains(String name) {
        return sharedPrefs.contains(name);
    }
    /*获取String 的参数*/
    public String getString(String key) {
        // Returns null when the key is absent, since null is the default handed to getString.
        return sharedPrefs.getString(key, null);
    }

    /* 下载信息 */
    public void saveDownloadInfo(HashMap<Integer, String> downloadInfo) {
        // Stored outside preferences, so removeParam and contains never see this data;
        // clearDownloadInfo is the matching delete.
        SerializableUtils.save(DOWNLOAD_INFO, downloadInfo);
    }

    @SuppressWarnings("unchecked")
    public HashMap<Integer, String> getDownloadInfo(int count) {
        // The result is whatever SerializableUtils.load returns for the fixed key, cast unchecked
        // to the map type.
        return (HashMap<Integer, String>) SerializableUtils.load(DOWNLOAD_INFO);
    }

    public void clearDownloadInfo() {
        SerializableUtils.clear(DOWNLOAD_INFO);
    }

}
