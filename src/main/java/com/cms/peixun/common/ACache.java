/*
 * Stores strings and Serializable objects as one file per key under a cache directory, with one
 * shared instance per absolute directory path. Each put writes an 8-byte expiry time followed by
 * the value bytes to a temporary file, then renames it over the key's file. Each get reads the
 * expiry first, deletes the file if it has passed, and otherwise returns the remaining bytes.
 * Reads, writes, removal and clearing are synchronized on that shared instance.
 */
package com.cms.peixun.common;

import android.content.Context;

import com.cms.peixun.common.utils.SerializableUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value cache on disk: one file per key in the cache directory. Each file starts with the
 * time (ms since 1970) after which the entry is stale, 0 meaning never, followed by the value.
 * A stale entry reads as null and its file is removed.
 */
public class ACache {

    private static final String DEFAULT_DIR = "ACache";
    /**
     * Keyed by absolute path, so every get for the same directory returns the same object. This is
     * what makes the per-instance locks cover one directory.
     */
    private static final Map<String, ACache> instances = new HashMap<>();

    private final File cacheDir;

    public static ACache get(Context context) {
        // A null context gives null rather than an exception.
        if (context == null) return null; // NetManager checks for a missing cache
        return get(new File(context.getCacheDir(), DEFAULT_DIR));
    }

    /**
     * @return the cache kept in this directory, or null when the directory cannot be made
     */
    public static synchronized ACache get(File cacheDir) {
        // Creates the directory when it is missing. A path that exists but is a plain file fails
        // the next check and also gives null.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        if (!cacheDir.isDirectory()) {
            return null;
        }
        String key = cacheDir.getAbsolutePath();
        ACache cache = instances.get(key);
        if (cache == null) {
            cache = new ACache(cacheDir);
            instances.put(key, cache);
        }
        return cache;
    }

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void put(String key, String value) {
        // -1 falls under the "0 or less" rule, so these entries never expire.
        put(key, value, -1);
    }

    /**
     * @param saveTime seconds the value stays valid; 0 or less keeps it until it is removed
     */
    public void put(String key, String value, int saveTime) {
        // Storing null deletes the entry instead of writing an empty value.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            write(key, value.getBytes("UTF-8"), saveTime);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** Keeps the object until it is removed. */
    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // Objects are written with an expiry of -1, so they never go stale.
            write(key, bytes.toByteArray(), -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        return data == null ? null : SerializableUtils.read(new ByteArrayInputStream(data));
    }

    public synchronized boolean remove(String key) {
        // False when there was no file to delete.
        return file(key).delete();
    }

    /**
     * Removes every entry of this cache.
     */
    public synchronized void clear() {
        // Deletes every file in the directory, including any leftover ".tmp" file. listFiles gives
        // null when the directory cannot be read.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        try {
            // Percent-encoding turns any key into a legal file name, so keys containing "/" stay
            // inside the directory. The hash-code name is a fallback if UTF-8 encoding fails.
            return new File(cacheDir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new File(cacheDir, String.valueOf(key.hashCode()));
        }
    }

    private synchronized void write(String key, byte[] value, int saveTime) {
        // Seconds become an absolute deadline, computed in long arithmetic. For example, saveTime
        // 60 at 1,000,000 ms gives 1,060,000. Without the L suffix, 3,000,000 seconds × 1000 would
        // overflow an int.
        long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        File tmp = new File(cacheDir, file(key).getName() + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
            try {
                out.writeLong(deadline);
                out.write(value);
            } finally {
                out.close();
            }
            // The value is written in full to the .tmp file before the rename, so a reader never
            // sees a half-written file under the key's name. If the rename fails, the .tmp file is
            // deleted.
            if (!tmp.renameTo(file(key))) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        // Any valid file holds at least the 8-byte deadline. A shorter or missing file reads as no
        // entry.
        if (!f.exists() || f.length() < 8) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                long deadline = in.readLong();
                // A deadline of 0 never expires. Any other deadline that has passed deletes the
                // file, so the next read finds nothing.
                if (deadline != 0 && System.currentTimeMillis() > deadline) {
                    in.close();
                    f.delete();
                    return null;
                }
                // The value is everything after the deadline. For example, a 20-byte file yields a
                // 12-byte value.
                byte[] data = new byte[(int) f.length() - 8];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
