package com.cms.peixun.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in files named by key, in a folder of the app's temporary
 * directory (on Android, java.io.tmpdir is the app's cache directory).
 */
public class SerializableUtils {

    private static File file(String name) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "serializable");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    public static synchronized boolean save(String name, Serializable object) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the object saved under name, or null when there is none
     */
    public static synchronized Object load(String name) {
        File f = file(name);
        if (!f.exists()) {
            return null;
        }
        try {
            return read(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the object read from stream, which is closed after it; null when none can be read
     */
    public static Object read(InputStream stream) {
        try {
            ObjectInputStream in = new ObjectInputStream(stream);
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static synchronized void clear(String name) {
        file(name).delete();
    }
}
