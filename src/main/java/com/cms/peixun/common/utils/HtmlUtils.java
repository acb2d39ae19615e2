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
import java.net.URL;

/*
 *判断属于是否含图片   并处理
 */
public class HtmlUtils {
    /**
     * Singleton: the activity and TextView from the first getInstance call are kept, and later
     * calls ignore their arguments.
     */
    private Activity activity;
    private TextView text;
    private static HtmlUtils instance;
    private String resource;
    private Drawable pic;

    private HtmlUtils(Activity activity, TextView text){
        this.activity =activity;
        this.text = text;
    }
    public static HtmlUtils getInstance(Activity activity,TextView text){
        if (instance== null){
            instance = new HtmlUtils(activity,text);
        }
        return instance;
    }

    /**
     * The HTML is stored so that a finished image download can render it again.
     */
    public void setHtmlWithPic(String str){
        resource = str;
        // From N onward the flags overload of fromHtml is used, and the older overload on earlier
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//获取当前安卓版本
            text.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY
                    | Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
        } else {
            text.setText(Html.fromHtml(str, imageGetter, null));
        }
    }

    /**
     * One cached drawable serves every image source once it is set. Until then each image returns
     * null and starts its own download.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            if(pic != null){
            Log.d("TAG","显示");
                return pic;
            }else {
            Log.d("TAG","加载"+source);
                getPic(source);
            }
            return null;
        }
    };

    /**
     * Network I/O runs on a new thread because it is not allowed on the main thread. The view is
     * touched only through runOnUiThread.
     */
    private void getPic(final String url){
        new Thread(new Runnable() {//用子线程下载图片
            @Override
            public void run() {

                try {
                    final Drawable drawable = Drawable.createFromStream(new URL(url)

                            .openStream(), "");

                    activity.runOnUiThread(new Runnable() {//显示图片，用更新主界面
                        @Override
                        public void run() {
                            if (drawable != null) {
                                //获取屏幕分辨率
                                WindowManager windowManager = (WindowManager)
                                        activity.getSystemService(Context.WINDOW_SERVICE);
                                DisplayMetrics outMetrics = new DisplayMetrics();
                                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                                float imgWidth = drawable.getIntrinsicWidth();

                                float imgHeight = drawable.getIntrinsicHeight();
                                int swidth = outMetrics.widthPixels;
                                // Scales to the screen width and keeps the aspect ratio. A 400x300
                                // image on a 1080 px screen becomes 1080x810.
                                int sHeight = (int) (imgHeight / imgWidth * swidth);

                                drawable.setBounds(0, 0, swidth, sHeight);
                                // pic is set before the second render so that getDrawable returns
                                // it at once and no further download starts.
                                pic =drawable;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//获取当前安卓版本
                                    text.setText(Html.fromHtml(resource, Html.FROM_HTML_MODE_LEGACY
                                            | Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
                                } else {
                                    text.setText(Html.fromHtml(resource, imageGetter, null));
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    // On failure the error is only logged, and the image stays blank.
                    e.printStackTrace();

                }
            }
        }).start();
    }
}
