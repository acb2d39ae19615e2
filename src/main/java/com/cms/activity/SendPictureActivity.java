/*
 * Decodes the chosen picture with a power-of-two sample size and shows it as a preview. Sending
 * decodes it again the same way and writes the result as a JPEG at quality 80 to a new cache file.
 * decode serves both the preview and the send, so the sent image matches the one shown. No file is
 * written before send.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.widget.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the picture at PARAM_IMG_PATH before it is sent. Send writes a reduced copy (longest side
 * at most MAX_SIDE, JPEG) into the cache and returns its path as "output" with RESULT_OK; back
 * returns RESULT_CANCELED.
 */
public class SendPictureActivity extends BaseFragmentActivity {

    public static final String PARAM_IMG_PATH = "PARAM_IMG_PATH";
    private static final int MAX_SIDE = 1280;

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_picture);
        path = getIntent().getStringExtra(PARAM_IMG_PATH);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("发送图片");
        titleBar.showOkViewText(true, "发送");
        titleBar.setOnOkClickListener(v -> send());

        Bitmap preview = decode();
        if (preview != null) {
            ((ImageView) findViewById(R.id.iv_picture)).setImageBitmap(preview);
        }
    }

    private Bitmap decode() {
        // With no path extra there is no preview, and send reports that the file can't be read.
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height, without loading any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longest side fits: for 4000 px, 4000 and 2000 are too
        // large, and 1000 fits, so the sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void send() {
        Bitmap bitmap = decode();
        if (bitmap == null) {
            Toast.makeText(this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
            return;
        }
        File out = new File(getCacheDir(), "chat_input" + File.separator + "image" + File.separator
                + "send_" + System.currentTimeMillis() + ".jpg");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            Toast.makeText(this, "无法保存图片文件", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("output", out.getAbsolutePath()));
        finish();
    }
}
