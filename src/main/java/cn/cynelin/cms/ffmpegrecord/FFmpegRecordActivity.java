/*
 * Shows a camera preview on a SurfaceView and records it with MediaRecorder into the requested
 * file. The camera follows the surface: surfaceCreated opens it and surfaceDestroyed ends any
 * recording without delivering it, then releases it. The recorder field is the shared state: it is
 * non-null only while a recording runs, and the record button, camera switching and stopping all
 * branch on it. startRecording unlocks the camera for the recorder, and stopRecording locks it
 * again so the preview and release can use it. While recording, a self-reposting Runnable shows
 * the elapsed time once a second.
 */
package cn.cynelin.cms.ffmpegrecord;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.peixun.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Records a short video with the camera into the "file" extra, at most "max" seconds (0: no
 * limit). A finished recording is sent to the app as the "ffmpeg" broadcast and returned as
 * RESULT_OK, both carrying the file under "path". Backing out, or a device without a camera, ends
 * as RESULT_CANCELED with no data and no broadcast.
 */
public class FFmpegRecordActivity extends Activity implements SurfaceHolder.Callback {

    private Camera camera;
    /**
     * Stays -1 until the first open, so surfaceCreated starts with camera 0; later openings reuse
     * the last camera that switchCamera picked.
     */
    private int cameraId = -1;
    private MediaRecorder recorder;
    private SurfaceHolder holder;
    private RecordSquareView squareView;
    private View previewLayout;
    private TextView tv_time;
    private TextView tv_record;
    private String file;
    private int max;
    /**
     * Taken from elapsedRealtime when recording starts, so the shown time is not moved by
     * wall-clock changes.
     */
    private long startTime;
    private final Handler handler = new Handler();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since the start, e.g. 75 s shows as "01:15".
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            tv_time.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            // Reposts itself about every second until stopRecording or onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        file = intent.getStringExtra("file");
        max = intent.getIntExtra("max", 0);
        // A missing output path is handled like having no camera, and the screen ends before any
        // layout is set.
        if (Camera.getNumberOfCameras() == 0 || TextUtils.isEmpty(file)) {
            Toast.makeText(this, "无法使用相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_ffmpeg_record);
        previewLayout = findViewById(R.id.fl_preview);
        squareView = (RecordSquareView) findViewById(R.id.record_square);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_record = (TextView) findViewById(R.id.tv_record);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_preview);
        surfaceView.getHolder().addCallback(this);

        tv_record.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording(true);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> cancel());
        View iv_switch = findViewById(R.id.iv_switch);
        // With a single camera there is nothing to switch to, so the button is hidden.
        iv_switch.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        iv_switch.setOnClickListener(v -> switchCamera());
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // After the surface comes back, for example on returning to the screen, the camera chosen
        // before is reopened.
        openCamera(cameraId < 0 ? 0 : cameraId);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Losing the surface ends a recording without returning it; only cancel deletes the file.
        stopRecording(false);
        releaseCamera();
        holder = null;
    }

    private void openCamera(int id) {
        try {
            camera = Camera.open(id);
            cameraId = id;
            // Turns the preview 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The preview is turned upright, so its width and height trade places on screen.
            squareView.setPreviewSize(size.height, size.width);
            CamcorderProfile profile = profile();
            // The profile's frame size is swapped the same way as the preview size, so both reach
            // the square view in upright width-then-height order.
            squareView.setSquareSize(profile.videoFrameHeight, profile.videoFrameWidth);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            // Any failure to open or start the preview ends the screen as canceled.
            cancel();
        }
    }

    private CamcorderProfile profile() {
        // Uses 480p where the camera offers it and the lowest profile otherwise; startRecording
        // makes the same choice, so the recorded size matches what the square view was given.
        return CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P)
                : CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        // Creates the parent folders so the recorder can create the output file.
        File out = new File(file);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The recorder can use the camera only while it is unlocked, so this must come before
        // setCamera.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // Sources must be set before setProfile, which sets the output format and encoders from
        // the profile.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(profile());
        recorder.setOutputFile(file);
        // The camera's mounting angle is written into the file so players show the video upright.
        recorder.setOrientationHint(info.orientation);
        // Seconds become milliseconds, e.g. 15 gives 15000; a max of 0 gives 0, which
        // MediaRecorder treats as no limit.
        recorder.setMaxDuration(max * 1000);
        recorder.setPreviewDisplay(holder.getSurface());
        // Reaching the limit stops and delivers the file, just as pressing stop does.
        recorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                stopRecording(true);
            }
        });
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Undoes the setup: the recorder is dropped and the camera is locked again, so the
            // preview goes on and the button can start a new attempt.
            recorder.release();
            recorder = null;
            camera.lock();
            Toast.makeText(this, "无法录制视频", Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);
        tv_record.setText("停止");
    }

    /**
     * Ends a running recording; with deliver, a kept file goes back to the caller. A recording
     * too short to hold a frame makes stop() throw: that file is deleted and the screen stays.
     */
    private void stopRecording(boolean deliver) {
        if (recorder == null) {
            return;
        }
        // Stops the timer before the recorder, so the time display is no longer updated.
        handler.removeCallbacks(tick);
        boolean kept = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            kept = false;
            new File(file).delete();
        }
        recorder.release();
        recorder = null;
        if (camera != null) {
            camera.lock();
        }
        tv_record.setText("录制");
        tv_time.setText("00:00");
        if (!kept) {
            Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
        } else if (deliver) {
            Intent broadcast = new Intent("ffmpeg");
            // setPackage delivers the broadcast only to receivers in this app.
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("path", file);
            sendBroadcast(broadcast);
            setResult(RESULT_OK, new Intent().putExtra("path", file));
            finish();
        }
    }

    /** Turns the preview about its middle while the other camera takes over. */
    private void switchCamera() {
        if (recorder != null) {
            return;
        }
        // The middle of the preview layout is taken once and used for both halves of the turn.
        float cx = previewLayout.getWidth() / 2f;
        float cy = previewLayout.getHeight() / 2f;
        // The first half turns the preview from 0 to 90 degrees, edge-on, before the camera
        // changes.
        Rotate3DAnimation out = new Rotate3DAnimation(0, 90, cx, cy, 300, true);
        out.setDuration(200);
        out.setAnimationListener(new Rotate3DAnimation.OnSimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // A recording started during the 200 ms turn keeps the current camera.
                if (recorder != null) {
                    return;
                }
                releaseCamera();
                // Next camera id, wrapping around: with two cameras, id 1 becomes (1 + 1) % 2 = 0.
                openCamera((cameraId + 1) % Camera.getNumberOfCameras());
                // The second half turns from 270 to 360 degrees, finishing the full turn.
                Rotate3DAnimation in = new Rotate3DAnimation(270, 360, cx, cy, 300, false);
                in.setDuration(200);
                previewLayout.startAnimation(in);
            }
        });
        previewLayout.startAnimation(out);
    }

    private void cancel() {
        stopRecording(false);
        // The output file is deleted whether or not a recording had finished.
        new File(file).delete();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending tick in case the screen closes while one is still posted.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
