/*
 * Shows HTML in a TextView and fills in its remote images. On the first render each image gets
 * null and starts one background download. When a download ends, the UI thread scales the picture
 * to screen width, caches it and renders the stored HTML again. getInstance shares one object and
 * swaps its activity and TextView on each call. Downloads read those fields only when they finish,
 * so they draw into whatever view was set last.
 */
package com.cms.peixun.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 *判断属于是否含图片   并处理
 */
public class HtmlUtils {
    /**
     * Singleton: each getInstance call replaces the kept activity and TextView with its
     * arguments.
     */
    private Activity activity;
    private TextView text;
    private static HtmlUtils instance;
    private String resource;
    /**
     * Drawables keyed by image source, kept for as long as the shared instance lives, so later
     * HTML with the same sources is drawn without downloading again.
     */
    private final Map<String, Drawable> pics = new HashMap<>();
    /**
     * Synchronized because download threads remove entries on failure while rendering adds them.
     */
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    private HtmlUtils(Activity activity, TextView text){
        this.activity =activity;
        this.text = text;
    }
    /**
     * The first call builds the object; later calls keep the image cache and any downloads in
     * progress and only swap the activity and view.
     */
    public static HtmlUtils getInstance(Activity activity,TextView text){
        if (instance== null){
            instance = new HtmlUtils(activity,text);
        } else {
            instance.activity = activity;
            instance.text = text;
        }
        return instance;
    }

    public void setHtmlWithPic(String str){
        // resource must be stored before rendering, because a download that finishes later
        // re-renders whatever text this field holds at that moment.
        resource = str;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//获取当前安卓版本
            text.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY
                    | Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
        } else {
            text.setText(Html.fromHtml(str, imageGetter, null));
        }
    }

    /**
     * Each image source has its own cached drawable. Until it is set the image returns null and
     * one download starts for it.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable cached = pics.get(source);
            if(cached != null){
            Log.d("TAG","显示");
                return cached;
            }else if (loading.add(source)) {
            Log.d("TAG","加载"+source);
                getPic(source);
            }
            // Null puts this image off until the render that follows its download.
            return null;
        }
    };

    private void getPic(final String url){
        // Each distinct source not yet cached gets its own plain thread.
        new Thread(new Runnable() {//用子线程下载图片
            @Override
            public void run() {

                try {
                    InputStream in = new URL(url).openStream();
                    final Drawable drawable;
                    try {
                        // createFromStream returns null for data it cannot decode; the stream is
                        // closed in both cases.
                        drawable = Drawable.createFromStream(in, "");
                    } finally {
                        in.close();
                    }

                    // activity is read when the download ends, not when it started, so the result
                    // goes to the activity most recently passed to getInstance.
                    activity.runOnUiThread(new Runnable() {//显示图片，用更新主界面
                        @Override
                        public void run() {
                            // The mark is cleared even when decoding gave null, so a later render
                            // tries that source again.
                            loading.remove(url);
                            if (drawable != null) {
                                //获取屏幕分辨率
                                WindowManager windowManager = (WindowManager)
                                        activity.getSystemService(Context.WINDOW_SERVICE);
                                DisplayMetrics outMetrics = new DisplayMetrics();
                                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                                float imgWidth = drawable.getIntrinsicWidth();

                                float imgHeight = drawable.getIntrinsicHeight();
                                int swidth = outMetrics.widthPixels;
                                // Height keeps the aspect ratio at full screen width; a 400x300
                                // image on a 1080-pixel-wide screen gets 300 / 400 * 1080 = 810.
                                int sHeight = (int) (imgHeight / imgWidth * swidth);

                                drawable.setBounds(0, 0, swidth, sHeight);
                                // The drawable is cached before the second render so that getDrawable
                                // returns it at once and no further download starts.
                                pics.put(url, drawable);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//获取当前安卓版本
                                    // Rendering again calls getDrawable for every image; this one
                                    // now comes from the cache, and each finished download causes
                                    // one such render.
                                    text.setText(Html.fromHtml(resource, Html.FROM_HTML_MODE_LEGACY
                                            | Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
                                } else {
                                    text.setText(Html.fromHtml(resource, imageGetter, null));
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    // A network failure also clears the mark, so the next render can fetch the
                    // source again.
                    loading.remove(url);
                    e.printStackTrace();

                }
            }
        }).start();
    }
}
