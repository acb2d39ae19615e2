/*
 * Shows a user's card-code image with their avatar, and lets the viewer save that image to the
 * device gallery. The intent supplies the image address. Its query carries the image type as the
 * first parameter and the origin as the second. These two values decide whether the image is read
 * from a local file or from the server, and whether it is drawn as an animated GIF or as a bitmap.
 * lazyLoad wires the save button and starts the load. downImg later relies on what that load left
 * behind: the shown bitmap for non-GIF images, or a fresh download for GIFs. The codeImage field
 * is read by every helper method.
 */
package com.cms.peixun.activity.CardNew.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.attachment.AttLocalPath;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageLoader;

public class CardCodeActivity extends BaseFragmentActivity {
    Context context = this;
    TitleBarView titleBarView;
    String http_base, avatar, username, codeImage;
    ImageView iv_code, iv_avatar;
    int userid;
    int myid;
    Button btn_bindSaveTap;
    private DisplayImageOptions options;
    private ProgressBar loading_progressbar;
    /**
     * Set only in the bitmap loader's completion callback. It stays null if that load fails or if
     * the GIF loader was used instead.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_new_card_code);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        http_base = Constants.getHttpBase(context);
        avatar = getIntent().getStringExtra("avatar");
        username = getIntent().getStringExtra("username");
        codeImage = getIntent().getStringExtra("codeImage");
        // Without a userid extra the viewer's own id is used, so the title reads as the viewer's
        // own card code.
        userid = getIntent().getIntExtra("userid", myid);
        initView();
    }

    private void initView() {
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (myid == userid) {
            titleBarView.setTitle("我的名片码");
        } else {
            titleBarView.setTitle(username + "的名片码");
        }
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        // The avatar address is the server base, then the avatar value, then a ".60.png" suffix.
        // It is displayed without the options built below.
        ImageLoader.getInstance().displayImage(http_base + avatar + ".60.png", iv_avatar);
        btn_bindSaveTap = (Button) findViewById(R.id.btn_bindSaveTap);
        // These options are passed only to the bitmap loader in lazyLoad. The same default image
        // covers an empty URI and a failed load.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.common_defalt_bg) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.common_defalt_bg) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
        // Must run after the views and options above are set, since it uses btn_bindSaveTap,
        // iv_code and options.
        lazyLoad();
    }

    @SuppressWarnings("deprecation")
    public void downImg() {
        // A GIF is fetched again (an absolute http or https address as given, else from the
        // server) and written as-is. Other kinds are re-encoded from the bitmap already shown,
        // so saving them needs a finished load.
        if (imageType().equals(".gif")) {
            // The name is the last path segment once the query is stripped. For example,
            // "/upload/c/abc123?type=.gif&from=remote" splits down to "abc123".
            String[] split = codeImage.replaceAll("\\?type=\\.gif", "").replaceAll("&from=[a-z]*", "").split("/");
            // With the example above, the file becomes localImgDownPath + "abc123.gif".
            String downfilepath = AttLocalPath.localImgDownPath + split[split.length - 1] + ".gif";
            boolean saved = GifImageLoader.getInstance().saveToDisk(remoteUrl(), downfilepath);
            // The gallery is updated and the path is shown only when saveToDisk reports success.
            if (saved) {
                setToSysPics(downfilepath, split);
                Toast.makeText(context, "文件已保存在" + downfilepath, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null bitmap means the bitmap load never finished, so nothing is written and the
            // failure toast is shown.
            if (mBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is encoded into memory at full JPEG quality first, then copied to the
                // file in one write.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Unlike the GIF branch, this strips any lowercase type, so ".png" and ".jpg"
                // queries both give a bare segment name.
                String[] split = codeImage.replaceAll("\\?type=\\.[a-z]*", "").replaceAll("&from=[a-z]*", "").split("/");
                String downfilepath = AttLocalPath.localImgDownPath + split[split.length - 1] + ".jpg";
                File file = new File(downfilepath);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    baos.writeTo(out);
                    out.flush();
                    out.close();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                setToSysPics(downfilepath, split);
                // The dialog names the file by its last segment plus ".jpg", matching the path
                // written above.
                DialogUtils.showSingleButtonAlterDialog(context, "提示", "文件已保存在 根目录/downloadimg/" + split[split.length - 1] + ".jpg", null);
            } else {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //通知系统刷新文件夹
    private void setToSysPics(String downfilepath, String[] split) {
        // The file is registered in three ways: a copy is inserted into MediaStore titled with the
        // segment plus ".jpg", a scan broadcast is sent, and MediaScannerConnection is asked to
        // scan. If the file is missing, only the stack trace is printed and both scans still run.
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), downfilepath, split[split.length - 1] + ".jpg", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + downfilepath)));
        MediaScannerConnection.scanFile(context, new String[]{downfilepath}, null, null);
    }

    private void lazyLoad() {
        // The button is wired before loading starts. A tap before the load completes takes the
        // failure branch of downImg for non-GIF images.
        btn_bindSaveTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downImg();
            }
        });
        String url = remoteUrl();
        // getImageFrom lowercases the query of the codeImage field as a side effect, so every
        // later use sees the lowercased type and origin; the path keeps its case.
        if ("local".equals(getImageFrom())) {
            url = "file:/" + codeImage;
            if (url.indexOf("file://") == -1) {
                url = "file://" + codeImage;
            }
            // The type and origin parameters are dropped, so a local query such as
            // "?type=.png&from=local" leaves a plain file URI.
            url = url.replaceAll("\\?type=\\.[a-z]*", "");
            url = url.replaceAll("&from=[a-z]*", "");
        }
        String manufacturer = android.os.Build.MANUFACTURER;
        // The animated loader is used only for ".gif" images on devices whose manufacturer string
        // does not contain "samsung". All other cases go through the bitmap loader, which also
        // stores mBitmap.
        if (imageType().equals(".gif") && manufacturer != null && manufacturer.indexOf("samsung") == -1) {
            GifImageLoader.getInstance().displayImage(url, iv_code, new GifImageLoader.GifSimpleImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loading_progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loading_progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, byte[] imageData) {
                    loading_progressbar.setVisibility(View.GONE);
                    // If GifDrawable throws, the drawable stays null and the view is given null.
                    GifDrawable drawable = null;
                    try {
                        drawable = new GifDrawable(imageData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    iv_code.setImageDrawable(drawable);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loading_progressbar.setVisibility(View.VISIBLE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // With current 50 and total 200, the percent is 25.0, formatted as "25".
                    // Values above 100 are capped at 100.
                    Double percent = current * 1.0 / total * 100;
                    if (percent > 100) percent = 100.0d;
                    DecimalFormat df = new DecimalFormat("##");//可以保留几大整数
                    String percentText = df.format(percent);//返回的是String类型的
                }
            });
        } else {
            ImageLoader.getInstance().displayImage(url, iv_code, options, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loading_progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Keeping the bitmap lets downImg re-encode exactly what is on screen without
                    // downloading it again.
                    mBitmap = loadedImage;
                    loading_progressbar.setVisibility(View.GONE);
                    iv_code.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loading_progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loading_progressbar.setVisibility(View.VISIBLE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Same calculation as in the GIF listener: 50 of 200 gives "25", and anything
                    // above 100 is capped.
                    Double percent = current * 1.0 / total * 100;
                    if (percent > 100) percent = 100.0d;
                    DecimalFormat df = new DecimalFormat("##");//可以保留几大整数
                    String percentText = df.format(percent);//返回的是String类型的
                }
            });
        }
    }

    /**
     * Returns the value of the first query parameter, so "x?type=.gif&from=local" gives ".gif".
     * With no query, or no "=" in the first parameter, it returns "jpg", which never matches
     * ".gif".
     */
    private String imageType() {
        String type = "jpg";
        String[] parts = codeImage.split("\\?");
        if (parts.length > 1) {
            String[] params = parts[1].split("&");
            if (params.length >= 1) {
                String[] pair = params[0].split("=");
                if (pair.length > 1) {
                    type = pair[1];
                }
            }
        }
        return type;
    }

    private String remoteUrl() {
        return (codeImage.indexOf("http://") != -1 || codeImage.indexOf("https://") != -1 ? "" : Constants.getHttpBase(context)) + codeImage;
    }

    /**
     * Returns the value of the second query parameter, so "x?type=.png&from=local" gives "local".
     * With fewer than two parameters the result is "remote".
     */
    private String getImageFrom() {
        codeImage = Util.lowerQuery(codeImage);
        String type = "remote";
        String[] parts = codeImage.split("\\?");
        if (parts.length > 1) {
            String[] params = parts[1].split("&");
            if (params.length > 1) {
                String[] pair = params[1].split("=");
                if (pair.length > 1) {
                    type = pair[1];
                }
            }
        }
        return type;
    }
}
