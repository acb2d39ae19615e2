/*
 * Configures Universal Image Loader once for the app and supplies display options for avatar
 * images. init builds a configuration with a 10 MB LRU memory cache and a custom downloader, then
 * hands it to the library's singleton; clearCache empties both its disk and memory caches. The
 * downloader opens each network image URL itself, so HTTPS connections use a socket factory from
 * an SSLContext initialized with default managers.
 */
package com.cms.peixun.common.utils;

import android.content.Context;

import com.cms.peixun.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 图片加载器
 */
public class UniversalImageLoader {

    // 是否已经初始化了
    private static boolean isInit = false;

    private UniversalImageLoader() {
    }

    public static void init(Context context) {
        // The flag is set before configuring, so only the first call configures the singleton and
        // later calls, whatever context they pass, do nothing.
        if (!isInit) {
            isInit = true;
            ImageLoaderConfiguration config = getImageConfiguration(context);
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * 获取ImageLoader配置
     */
    private static ImageLoaderConfiguration getImageConfiguration(Context context) {
        // threadPoolSize is set twice and the later value 4 is the one built; the memory cache
        // limit is 10 * 1024 * 1024 = 10485760 bytes.
        return new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().threadPoolSize(4)// 线程池内加载的数量
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024)).imageDownloader(new AuthImageDownloader(context)).build();
    }

    public static void clearCache() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    static class AuthImageDownloader extends BaseImageDownloader {

        public AuthImageDownloader(Context context) {
            super(context);
        }

        public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {

            // A malformed URI throws MalformedURLException here, an IOException raised before the
            // try block.
            URL url = new URL(imageUri);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(mSSLSocketFactory);
                }

            } catch (Exception e) {
                // Setup failures of any kind are rethrown as IOException, the only checked
                // exception this override may throw.
                throw new IOException(e);
            }

            // Connecting and reading start here, outside the try, so their IOException propagates
            // unwrapped; BUFFER_SIZE comes from BaseImageDownloader.
            return new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);

        }

        /**
         * Built once when each downloader is constructed and reused for every HTTPS request that
         * downloader makes.
         */
        private SSLSocketFactory mSSLSocketFactory = sslContextForTrustedCertificates().getSocketFactory();

        /**
         * Returning from finally means this method never throws: it gives null if the protocol is
         * unavailable, or an uninitialized context if init fails.
         */
        public SSLContext sslContextForTrustedCertificates() {
            SSLContext context = null;
            try {
                try {
                    context = SSLContext.getInstance("SSL");
                    // 使用系统默认的证书校验
                    context.init(null, null, null);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            } finally {
                return context;
            }
        }


    }


    /**
     * Sex 2 maps to the woman placeholder, 1 to the man placeholder, and any other value such as 0
     * to the neutral one; the chosen image is shown both for an empty URI and on load failure.
     */
    public static DisplayImageOptions getHeaderImageOption(int Sex) {

        int defaultImage;
        if (Sex == 2) {//女
            defaultImage = R.mipmap.sex_woman_default;
        } else {
            if (Sex == 1) {//男
                defaultImage = R.mipmap.sex_man_default;
            } else {
                defaultImage = R.mipmap.sex_null;
            }
        }


        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImage)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(defaultImage)     //设置图片加载或解码过程中发错误显示的图片
                .cacheInMemory(true) //加载图片时会在内存中加载缓存
                .cacheOnDisk(true) //加载图片时会在磁盘中加载缓存
                .considerExifParams(true)
                .build();
        return options;
    }
}
