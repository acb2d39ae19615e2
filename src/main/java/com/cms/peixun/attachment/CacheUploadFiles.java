/*
 * Persists a map of pending uploads, keyed by file id, as one serialized object under a single key
 * in an ACache store kept in the recording folder. One instance is created on first use. Every
 * read deserializes the whole map again and every write replaces it, and all methods are
 * synchronized on the instance, so the read-modify-write in cacheFile does not interleave with
 * other calls on it.
 */
package com.cms.peixun.attachment;

import android.content.Context;

import com.cms.peixun.common.ACache;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class CacheUploadFiles {
    private static CacheUploadFiles cacheUploadfile = null;
    private ACache aCache;
    private String fileName = "upload.dat";
    private String CACHE_FILES = "CACHE_FILES";

    private Context mContext;
    /**
     * Folders are created first so that the store's location under the recording folder exists.
     */
    private CacheUploadFiles(Context context){
        mContext = context;
        AttLocalPath.init(mContext);
        String path = AttLocalPath.localRecordPath + fileName;
        aCache = ACache.get(new File(path));
    }

    /**
     * 实例化
     * @param context
     * @return
     */
    public static synchronized CacheUploadFiles getInstance(Context context){
        // Only the first caller's context is kept; later contexts are ignored.
        if(cacheUploadfile == null){
            cacheUploadfile = new CacheUploadFiles(context);
        }
        return cacheUploadfile;
    }

    public synchronized void cacheFile(UploadFile uploadFile){
        HashMap<String, UploadFile> hashMap = getCacheFiles();
        // Replaces an entry only if its fileId is already present; an unknown fileId leaves the
        // stored map unchanged. The map overload writes a whole map as given.
        UploadFile file = hashMap.get(uploadFile.fileId);
        if(file != null){
            hashMap.put(uploadFile.fileId, uploadFile);
            aCache.put(CACHE_FILES, hashMap);
        }
    }

    public synchronized void cacheFile(HashMap<String, UploadFile> files){
        if(files != null){
            aCache.put(CACHE_FILES, files);
        }
    }

    public synchronized HashMap<String, UploadFile> open(){
        return getCacheFiles();
    }

    public synchronized HashMap<String, UploadFile> getCacheFiles(){
        HashMap<String, UploadFile> hashMap = (HashMap<String, UploadFile>) aCache.getAsObject(CACHE_FILES);
        // When getAsObject returns null, a new empty map is returned, so callers never receive
        // null; the cast is unchecked.
        return hashMap == null ? new HashMap<String, CacheUploadFiles.UploadFile>() : hashMap;
    }

    public synchronized UploadFile getUploadFile(String fileId) {
        UploadFile uploadfile = null;
        HashMap<String, UploadFile> hashMap = getCacheFiles();
        // Scans the values and compares each entry's own fileId rather than the map key, skipping
        // null entries and null ids. A null argument never matches.
        Iterator<String> iterator = hashMap.keySet().iterator();
        while (iterator.hasNext()) {
            uploadfile = hashMap.get(iterator.next());
            if(uploadfile != null && uploadfile.fileId != null && uploadfile.fileId.equals(fileId)){
                return uploadfile;
            }
        }
        return null;
    }

    public synchronized UploadFile getUploadFileWith(String path) {
        UploadFile uploadfile = null;
        HashMap<String, UploadFile> hashMap = getCacheFiles();
        Iterator<String> iterator = hashMap.keySet().iterator();
        while (iterator.hasNext()) {
            uploadfile = hashMap.get(iterator.next());
            if(uploadfile.localFilePath.equals(path)){
                return uploadfile;
            }
        }
        return null;
    }

    public synchronized boolean hasCached(String fileId){
        return getUploadFile(fileId) == null ? false : true;
    }

    public synchronized boolean hasCachedWith(String path){
        return getUploadFileWith(path) == null ? false : true;
    }

    public synchronized void clearCached(){
        if(aCache != null){
            aCache.clear();
        }
    }

    public static class UploadFile implements Serializable{
        private static final long serialVersionUID = 1L;
        public String fileId;
        public String localFilePath;
        public String fileExt;
        public long dataId;
        public Attachment att;
    }
}
