package com.cms.peixun.modules.living.customCapture;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Custom capture: plays a local video file as the camera. start(path) reads its pictures on a
 * worker thread at 15 frames a second, over and over, each as an I420 frame (pixel format 1, byte
 * array), and hands them to the receiver it was made with: the TRTC stand-in has no input for
 * custom frames, so they go where the SDK echoes sent frames, the local render listener. A path
 * that is empty or can't be read sends nothing.
 */
public class TestSendCustomVideoData {
    private static final int FPS = 15;

    private final TRTCCloudListener.TRTCVideoRenderListener receiver;
    private Thread worker;

    public TestSendCustomVideoData(TRTCCloudListener.TRTCVideoRenderListener receiver) {
        this.receiver = receiver;
    }

    public synchronized void start(final String videoFilePath) {
        stop();
        if (TextUtils.isEmpty(videoFilePath)) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                send(videoFilePath);
            }
        }, "custom-capture");
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private void send(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationMs = duration == null ? 0 : Long.parseLong(duration);
            if (durationMs <= 0) {
                return;
            }
            long start = SystemClock.elapsedRealtime();
            while (!Thread.currentThread().isInterrupted()) {
                long elapsed = SystemClock.elapsedRealtime() - start;
                Bitmap picture = retriever.getFrameAtTime((elapsed % durationMs) * 1000,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (picture == null) {
                    return;
                }
                receiver.onRenderVideoFrame("", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, toI420(picture, elapsed));
                Thread.sleep(1000 / FPS);
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * I420: the full-size luma plane, then the quarter-size U and V planes. Width and height are
     * made even.
     */
    private static TRTCCloudDef.TRTCVideoFrame toI420(Bitmap picture, long timestamp) {
        int w = picture.getWidth() & ~1, h = picture.getHeight() & ~1;
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 3 / 2];
        int uStart = w * h, vStart = uStart + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                data[y * w + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = (y / 2) * (w / 2) + x / 2;
                    data[uStart + chroma] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                    data[vStart + chroma] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                }
            }
        }
        TRTCCloudDef.TRTCVideoFrame frame = new TRTCCloudDef.TRTCVideoFrame();
        frame.pixelFormat = TestRenderVideoFrame.PIXEL_FORMAT_I420;
        frame.bufferType = 2;
        frame.data = data;
        frame.width = w;
        frame.height = h;
        frame.timestamp = timestamp;
        return frame;
    }
}
