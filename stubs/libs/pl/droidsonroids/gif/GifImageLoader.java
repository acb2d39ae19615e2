/*
 * Keeps one shared loader, got through getInstance, that runs downloads on a pool of three threads
 * and caches bytes by URI up to 8 MiB in total. A weak map holds the URI each view asked for last,
 * so a download that finishes after its view asked for another URI is reported as cancelled rather
 * than complete. saveToDisk uses the cache when it can, otherwise it blocks its caller while the
 * same pool fetches the image.
 */
package pl.droidsonroids.gif;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the customised android-gif-drawable's GifImageLoader: fetches the raw bytes of an
 * image (http(s) URL, or "file://" and a path from the root) off the main thread, reporting
 * start, progress, and the bytes or the failure to the listener on the main thread; a later
 * request for the same view cancels the earlier one. Recent downloads stay in memory, and
 * saveToDisk writes one to a file.
 */
public class GifImageLoader {
    private static GifImageLoader instance;
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<View, String> wanted = new WeakHashMap<>();
    private final LruCache<String, byte[]> recent = new LruCache<String, byte[]>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    public interface GifImageLoadingListener {
        void onLoadingStarted(String imageUri, View view);

        void onLoadingFailed(String imageUri, View view, FailReason failReason);

        void onLoadingComplete(String imageUri, View view, byte[] imageBytes);

        void onLoadingCancelled(String imageUri, View view);
    }

    public static class GifSimpleImageLoadingListener implements GifImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, byte[] imageBytes) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    public static synchronized GifImageLoader getInstance() {
        if (instance == null) instance = new GifImageLoader();
        return instance;
    }

    public void displayImage(String uri, ImageView view, GifImageLoadingListener listener,
                             ImageLoadingProgressListener progressListener) {
        wanted.put(view, uri);
        listener.onLoadingStarted(uri, view);
        pool.execute(() -> {
            try {
                byte[] bytes = recent.get(uri);
                if (bytes == null) {
                    bytes = fetch(uri, view, progressListener);
                    recent.put(uri, bytes);
                }
                byte[] result = bytes;
                main.post(() -> {
                    if (!uri.equals(wanted.get(view))) {
                        listener.onLoadingCancelled(uri, view);
                        return;
                    }
                    wanted.remove(view);
                    listener.onLoadingComplete(uri, view, result);
                });
            } catch (IOException | RuntimeException e) {
                main.post(() -> {
                    if (uri.equals(wanted.get(view))) wanted.remove(view);
                    listener.onLoadingFailed(uri, view, new FailReason(FailReason.FailType.IO_ERROR, e));
                });
            }
        });
    }

    /** Writes the image at uri to path (fetching it unless it was loaded lately); false on failure. */
    public boolean saveToDisk(String uri, String path) {
        try {
            byte[] bytes = recent.get(uri);
            if (bytes == null) bytes = pool.submit(() -> fetch(uri, null, null)).get();
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] fetch(String uri, View view, ImageLoadingProgressListener progressListener) throws IOException {
        InputStream stream;
        int total;
        if (uri.startsWith("file://")) {
            // What follows "file://" names the file from the root, as the app's image loader
            // reads it.
            File file = new File("/", uri.substring("file://".length()));
            stream = new FileInputStream(file);
            total = (int) file.length();
        } else {
            URLConnection connection = new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            total = connection.getContentLength();
            stream = connection.getInputStream();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(total, 8192));
        try (InputStream in = stream) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
                if (progressListener != null && total > 0) {
                    int current = bytes.size();
                    main.post(() -> progressListener.onProgressUpdate(uri, view, current, total));
                }
            }
        }
        return bytes.toByteArray();
    }
}
