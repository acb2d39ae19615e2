/*
 * Loads the image at the URI passed under INTENT_EXTRA_URI into a crop view whose frame is locked
 * to 5:3. The image is first scaled down for the screen width and then turned upright using its
 * stored rotation. The user can rotate the image by 90 degrees, cancel through a confirm dialog,
 * or confirm. Confirming writes the cropped bitmap as a quality-100 JPEG into an idcard folder
 * under the app's external pictures directory, named from the type extra and the logged-in user
 * id, and returns the absolute path under the "data" result extra. Any load failure shows a toast
 * and finishes the activity.
 */
package com.cms.peixun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.cms.common.croppic.CropImageView;
import com.cms.common.croppic.util.BitmapUtils;
import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogTitleWithContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture passed under INTENT_EXTRA_URI to a fixed 5:3 frame, saves it as a JPEG in the
 * app's own pictures folder and returns the file's absolute path under the "data" extra with
 * RESULT_OK.
 */
public class CropCardPicActivity extends BaseFragmentActivity {

    /**
     * Intent extra key. Its value must be a parcelable Uri, which is read in onCreate and opened
     * through the content resolver.
     */
    public static final String INTENT_EXTRA_URI = "uri";

    /**
     * Egyéb argumentumok
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    private static final int ROTATE_NINETY_DEGREES = 90;


    private static final int ON_TOUCH = 1;


    private static final int OFF = 0;


    /**
     * Value handed to CropImageView.setGuidelines in initView.
     */
    private static final int ON = 2;

    private CropImageView cropImageView;

    private Uri imgUri;

    /**
     * Set on confirm from the crop view, then compressed into the output JPEG.
     */
    Bitmap croppedImage;

    private TitleBarView mHeader;
    /**
     * Picks the output file name in onConfirmClick: 101 and 102 give per-user names, and any other
     * value, including the default 0, gives temp.jpg.
     */
    private int type;

    private String headerTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_card_pic);
        // The extras must be read before initView, which depends on imgUri and headerTitle.
        imgUri = getIntent().getParcelableExtra(INTENT_EXTRA_URI);
        headerTitle = getIntent().getStringExtra("headerTitile");
        type= getIntent().getIntExtra("type",0);
        initView();
        initEvent();

    }

    private void initView() {
        mHeader = (TitleBarView) findViewById(R.id.ui_navigation_header);
        if (!Util.isNullOrEmpty(headerTitle)) {
            mHeader.setTitle(headerTitle);
        }
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        String phoneModel = Build.MANUFACTURER;
        String board = Build.BOARD;
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        // Once setFixedAspectRatio(true) is applied below, the crop frame keeps this 5:3 ratio
        // while it is resized.
        cropImageView.setAspectRatio(5, 3);//裁剪比例
        cropImageView.setGuidelines(ON);
        cropImageView.setFixedAspectRatio(true);

        if (imgUri != null) {
            try {
                Bitmap bitmap;
                int[] wh = Util.getWindowSize(this);
                // Decodes the image with a power-of-two subsample chosen from the screen width, so
                // the bitmap stays near screen size before any rotation.
                bitmap = getThumbnail(imgUri, wh[0]);
                if (bitmap == null) {
                    Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
                    // finish() does not end this method, so the return skips loading a null bitmap
                    // into the view.
                    finish();
                    return;
                }
                // The angle is read from the URI's path. A non-zero angle produces a rotated copy,
                // so the crop view shows the image upright.
                int rotateAngle = BitmapUtils.readPictureDegree(imgUri.getPath());// 读取图片旋转角度
                if (rotateAngle != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotateAngle);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
                }
                cropImageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
                finish();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
                finish();
                e.printStackTrace();
            }
        } else {
            // Without a URI there is nothing to crop, so the activity closes straight away.
            Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * 获取分辨压缩比例
     */
    private int getResolutionRatioCompress(int resolution) {
        // Halves the value until it is at most 640: 1920 becomes 960 and then 480, while 600 stays
        // 600.
        while (resolution > 640) {
            resolution /= 2;
        }
        return resolution;
    }

    /**
     * Reads the URI twice. The first pass decodes only the bounds to learn the size. The second
     * pass reopens the URI, because the first stream is consumed, and decodes with the chosen
     * sample size. Returns null when the bounds come back as -1.
     */
    public Bitmap getThumbnail(Uri uri, int width) throws FileNotFoundException, IOException {
        InputStream input = this.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        //压缩分辨率

        int longestSide = originalHeight > originalWidth ? originalHeight : originalWidth;
        double ratio = 1.0;
        if (longestSide > width) {
            // The division is done in integers before widening to double: a longest side of 4000
            // with width 1080 gives 3, so the ratio is 3.0 and the sample size 2. If the longest
            // side is at most width, the ratio stays 1.0.
            ratio = longestSide / width;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;

    }

    private int getPowerOfTwoForSampleRatio(double ratio) {
        // Rounds the ratio down to a power of two, so 3.0 gives 2 and 5.0 gives 4. A ratio below 1
        // floors to 0, which maps to 1, meaning no subsampling.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

    private void initEvent() {

    }


    public void onRotateClick(View v) {
        cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
    }

    public void onCancelClick(View view) {
        showDialogFragment();
    }

    public void onConfirmClick(View view) {
        croppedImage = cropImageView.getCroppedImage();
        // 判断文件夹是否存在
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "idcard");
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders of idcard.
            dir.mkdirs();
        }

        // 往目录里写文件
        FileOutputStream fos = null;
        String fileName = "";
        try {
            int id = SharedPreferencesUtils.getInstance(CropCardPicActivity.this).getParam("LOGIN_USER_ID", 0);
            if(type==101){
                // Each type writes to a fixed name per user, so a later confirm overwrites the
                // earlier file.
                fileName = "/idcard_front_" + id + ".jpg";
            }else if(type==102){
                fileName="/idcard_behind_" + id + ".jpg";
            }else{
              fileName = "/temp.jpg";
            }

            fos = new FileOutputStream(dir.getPath() + fileName);
            // Quality 100 keeps the highest JPEG quality, and the stream is closed before the path
            // is returned.
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            /** 传文件路径回调用页面 */
            Intent it = new Intent();
            Bundle bd = new Bundle();
            // The path is built from the same directory and name as the file just written.
            bd.putString("data", dir.getAbsolutePath() + fileName);
            it.putExtras(bd);
            setResult(RESULT_OK, it);

        } catch (Exception e) {
            Toast.makeText(CropCardPicActivity.this, "图片有误,请重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        finish();
    }

    /**
     * 取消对话框
     */
    private void showDialogFragment() {
        // The activity finishes only from the submit callback of this dialog.
        DialogTitleWithContent.getInstance("提示", "是否放弃修改?", new DialogTitleWithContent.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                finish();
            }
        }).show(this.getSupportFragmentManager(), "DialogFragmentChat");
    }
}
