/*
 * Caches the version-check response text per logged-in user in an ACache store, using a file name
 * that includes the user id both for the store path and as the cache key.
 */
package com.cms.peixun.tasks;

import android.content.Context;

import com.cms.peixun.attachment.AttLocalPath;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.io.File;

/*
	版本更新用的 检测 以前检测过没得数据的 缓存的 版本检测 接口的信息
*/
public class VersionUpdateInfoCache {

    private String fileName = "versionupdateinfo";

    private ACache aCache;

    public VersionUpdateInfoCache(Context context) {
        AttLocalPath.init(context);
        // With no saved login id the id is 0, giving "versionupdateinfo0.dat"; user 57 gives
        // "versionupdateinfo57.dat".
        int mUserId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", Integer.valueOf(0)).intValue();
        this.fileName = fileName + mUserId + ".dat";
        String path = AttLocalPath.localRecordPath + fileName;
        File dir = new File(path);
        aCache = ACache.get(dir);
    }

    /**
     * Synchronized so a put and a get on one instance do not interleave.
     */
    public synchronized void put(String value) {
        aCache.put(fileName, value);
    }

    public synchronized String get() {
        return aCache.getAsString(fileName);
    }
}
