/*
 * Receives decoded video frames, converts each into a bitmap and paints it into a texture view.
 * start and stop set or clear the view under the same lock that onRenderVideoFrame holds, so stop
 * waits until a frame being drawn is done. toBitmap does the colour conversion and returns null
 * for frames it can't read, which the caller drops.
 */
package com.cms.peixun.modules.living.customCapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.TextureView;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Draws the frames of a stream the app renders itself onto a TextureView: the room hands each
 * frame to onRenderVideoFrame, and the frame is scaled to fit the view, keeping its shape. Frames
 * in I420 bytes (pixel format 1, as the app asks remote streams for) are drawn; others (OpenGL
 * textures) have no bytes to draw here and are skipped.
 */
public class TestRenderVideoFrame implements TRTCCloudListener.TRTCVideoRenderListener {
    static final int PIXEL_FORMAT_I420 = 1;

    private final Context context;
    private TextureView textureView;

    public TestRenderVideoFrame(Context context) {
        this.context = context;
    }

    public synchronized void start(TextureView textureView) {
        this.textureView = textureView;
    }

    public synchronized void stop() {
        this.textureView = null;
    }

    @Override
    public synchronized void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        if (textureView == null || !textureView.isAvailable() || frame == null || frame.data == null) {
            return;
        }
        Bitmap bitmap = toBitmap(frame);
        if (bitmap == null) {
            return;
        }
        Canvas canvas = textureView.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            // Clearing to black first keeps the bars around the fitted frame from showing earlier
            // pictures.
            canvas.drawColor(Color.BLACK);
            // The smaller of the two ratios fits the frame whole: 1280x720 on a 1080x1920 canvas
            // gives 0.84375, so the picture is 1080x607 and is placed 656px down.
            float scale = Math.min((float) canvas.getWidth() / bitmap.getWidth(),
                    (float) canvas.getHeight() / bitmap.getHeight());
            int w = (int) (bitmap.getWidth() * scale), h = (int) (bitmap.getHeight() * scale);
            int left = (canvas.getWidth() - w) / 2, top = (canvas.getHeight() - h) / 2;
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
        } finally {
            // Unlocking in finally posts the canvas even if drawing throws, so the surface is not
            // left locked.
            textureView.unlockCanvasAndPost(canvas);
        }
    }

    static Bitmap toBitmap(TRTCCloudDef.TRTCVideoFrame frame) {
        int w = frame.width, h = frame.height;
        if (w <= 0 || h <= 0) {
            return null;
        }
        int[] argb = new int[w * h];
        byte[] data = frame.data;
        if (frame.pixelFormat == PIXEL_FORMAT_I420 && data.length >= w * h * 3 / 2) {
            // Plane offsets: for 640x480, U starts at 307200 and V at 384000, with 460800 bytes in
            // all.
            int uStart = w * h, vStart = uStart + (w / 2) * (h / 2);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // BT.601, luma 16-235
                    float luma = 1.164f * ((data[y * w + x] & 0xff) - 16);
                    // Each 2x2 block of pixels shares one U sample and one V sample.
                    int chroma = (y / 2) * (w / 2) + x / 2;
                    int u = (data[uStart + chroma] & 0xff) - 128;
                    int v = (data[vStart + chroma] & 0xff) - 128;
                    int r = clamp((int) (luma + 1.596f * v));
                    int g = clamp((int) (luma - 0.813f * v - 0.391f * u));
                    int b = clamp((int) (luma + 2.018f * u));
                    argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
        } else {
            return null;
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // Keeps each channel within 0 to 255 when the float maths overshoots.
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
