/*
 * Shows a live camera preview in a TextureView and takes JPEG stills from the same camera.
 * onResume starts a camera HandlerThread and opens the camera once the view's surface exists.
 * Opening picks the camera and the sizes and creates an ImageReader for stills. When the device
 * opens, it builds one capture session that feeds both the preview surface and the reader.
 * Start-up outcomes go through reportInit, and photos through savePhoto and reportPhoto, all
 * posted to the main thread. Camera callbacks run on the camera thread and write cameraDevice and
 * session, which capture() reads from the caller's thread; onPause closes everything and ends the
 * thread.
 */
package com.cms.peixun.common.camera2.rhcamera2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Camera preview for face and roll-call photos, on the front camera when there is one. When the
 * camera has started (or failed to) the CameraInitResultListener gets INIT_OK (0) or a non-zero
 * reason (no permission, no camera, the camera failed). capture() takes a JPEG photo into the
 * app's pictures folder and hands its file to takePhotoListener, or null when taking it failed
 * (as when there is no camera); takePhotoErr is for a camera that is still starting (try again).
 * Results arrive on the main thread.
 */
public class Camera2Fragment extends Fragment {
    /**
     * Codes handed to initResultListener; INIT_OK is sent only once the preview's repeating
     * request has been accepted.
     */
    public static final int INIT_OK = 0;
    public static final int INIT_NO_PERMISSION = 1;
    public static final int INIT_NO_CAMERA = 2;
    public static final int INIT_FAILED = 3;

    /**
     * Pixel bound used by largest() for both the photo and the preview size; a size must fit
     * within both the width and the height to be chosen.
     */
    private static final int MAX_WIDTH = 1920, MAX_HEIGHT = 1080;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private ImageReader imageReader;
    /**
     * Counted down once by whichever open callback runs, or by openCamera's catch, so closeCamera
     * can wait for an open that is still in flight.
     */
    private CountDownLatch cameraOpening;
    /**
     * Read by jpegOrientation(): the sensor's rotation in degrees and whether the chosen lens
     * faces front.
     */
    private int sensorOrientation;
    private boolean frontFacing;

    /**
     * Last start-up code, null while starting; onResume clears it, and capture() uses null to tell
     * a camera that is still starting from one whose start-up ended.
     */
    private Integer initResult;
    /**
     * Set once the current initResult has reached a listener, so each result is delivered at most
     * once, even when both reportInit and setCameraInitResultListener post a delivery.
     */
    private boolean initReported;
    private CameraInitResultListener cameraInitResultListener;
    private TakePhotoResultListener takePhotoResultListener;

    public interface CameraInitResultListener {
        void initResultListener(int code);
    }

    public interface TakePhotoResultListener {
        void takePhotoListener(File file);

        void takePhotoErr(String msg);
    }

    public static Camera2Fragment newInstance() {
        return new Camera2Fragment();
    }

    /**
     * A result that came before the listener is handed to it as soon as it is set.
     */
    public void setCameraInitResultListener(CameraInitResultListener listener) {
        this.cameraInitResultListener = listener;
        // The delivery is posted, so the listener is called later on the main thread, not inside
        // this call.
        if (initResult != null && !initReported) {
            deliverInitResult();
        }
    }

    public void setTackPhotoResultListener(TakePhotoResultListener listener) {
        this.takePhotoResultListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textureView = new TextureView(inflater.getContext());
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the previous run's code, so a resumed fragment reports afresh and capture()
        // treats the camera as starting again.
        initResult = null;
        // Camera callbacks, image arrivals and photo saving all run on this thread's handler.
        cameraThread = new HandlerThread("camera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // openCamera needs the view's SurfaceTexture, which exists only after the view is
        // attached; until then the listener below opens the camera when the texture is created.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            // Without a camera there is nothing to wait for.
            if (!hasCamera()) {
                openCamera();
            }
        }
    }

    @Override
    public void onPause() {
        // closeCamera must run before the thread quits: it waits on a latch that the open
        // callbacks count down on that thread, so quitting first could leave the wait unreleased.
        closeCamera();
        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
            cameraHandler = null;
        }
        super.onPause();
    }

    private boolean hasCamera() {
        try {
            CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
            // A failing camera service counts as no camera.
            return manager != null && manager.getCameraIdList().length > 0;
        } catch (CameraAccessException e) {
            return false;
        }
    }

    private void openCamera() {
        Context context = requireContext();
        // Opening without the runtime permission would throw SecurityException; checking first
        // gives the listener the specific INIT_NO_PERMISSION code.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            reportInit(INIT_NO_PERMISSION);
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = manager == null ? null : chooseCamera(manager);
            if (cameraId == null) {
                reportInit(INIT_NO_CAMERA);
                return;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A missing orientation is taken as 0 degrees.
            sensorOrientation = orientation == null ? 0 : orientation;
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            frontFacing = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A missing stream map or a null size list throws NullPointerException here, which the
            // catch below turns into INIT_FAILED.
            Size photoSize = largest(map.getOutputSizes(ImageFormat.JPEG));
            final Size previewSize = largest(map.getOutputSizes(SurfaceTexture.class));
            // Up to two images may be held at once; savePhoto closes each one so the reader can
            // deliver the next.
            imageReader = ImageReader.newInstance(photoSize.getWidth(), photoSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    savePhoto(reader.acquireNextImage());
                }
            }, cameraHandler);
            // The latch is made before the open call, so closeCamera sees it even if onPause runs
            // before any callback.
            final CountDownLatch opening = new CountDownLatch(1);
            cameraOpening = opening;
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    // countDown sits in finally so the latch is released even if startPreview
                    // throws, which keeps closeCamera from waiting forever.
                    try {
                        cameraDevice = camera;
                        startPreview(previewSize);
                    } finally {
                        opening.countDown();
                    }
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // A disconnect is not reported; capture() then finds no device and answers
                    // with takePhotoErr if no start-up code exists yet, else with a null file.
                    camera.close();
                    cameraDevice = null;
                    opening.countDown();
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    opening.countDown();
                    reportInit(INIT_FAILED);
                }
            }, cameraHandler);
        } catch (CameraAccessException | SecurityException | NullPointerException e) {
            // Releases the latch of an open that got as far as creating it, because no callback
            // will come to count it down.
            if (cameraOpening != null) cameraOpening.countDown();
            reportInit(INIT_FAILED);
        }
    }

    /**
     * The front camera, else the first; null when there is none.
     */
    private static String chooseCamera(CameraManager manager) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            // The first front-facing id wins, in the order getCameraIdList returns them.
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                return id;
            }
        }
        return ids.length > 0 ? ids[0] : null;
    }

    /**
     * The largest size within 1920x1080 (or the smallest offered when none is).
     */
    private static Size largest(Size[] sizes) {
        // sizes must hold at least one entry. From 4000x3000, 1920x1080 and 1280x720 this returns
        // 1920x1080; from 4000x3000 and 2560x1440 none fits, so the smaller area, 2560x1440, is
        // returned.
        Size best = null, smallest = sizes[0];
        for (Size size : sizes) {
            // Areas are computed as long, so width times height cannot overflow int.
            long area = (long) size.getWidth() * size.getHeight();
            if (area < (long) smallest.getWidth() * smallest.getHeight()) smallest = size;
            if (size.getWidth() <= MAX_WIDTH && size.getHeight() <= MAX_HEIGHT
                    && (best == null || area > (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    private void startPreview(Size previewSize) {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer must match an output size the camera offers for SurfaceTexture, which
            // previewSize is.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            final Surface surface = new Surface(texture);
            final CaptureRequest.Builder preview = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            preview.addTarget(surface);
            // Both surfaces join one session: the preview request targets only the TextureView,
            // while capture() later targets the ImageReader.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession captureSession) {
                            // onDisconnected, onError or closeCamera may have cleared the device
                            // before configuration finished; the session is then not kept.
                            if (cameraDevice == null) return;
                            session = captureSession;
                            try {
                                // Continuous-picture autofocus keeps the preview in focus, since
                                // capture() sends no separate focus request.
                                preview.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                session.setRepeatingRequest(preview.build(), null, cameraHandler);
                                reportInit(INIT_OK);
                            } catch (CameraAccessException | IllegalStateException e) {
                                reportInit(INIT_FAILED);
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession captureSession) {
                            reportInit(INIT_FAILED);
                        }
                    }, cameraHandler);
        } catch (CameraAccessException | IllegalStateException | NullPointerException e) {
            reportInit(INIT_FAILED);
        }
    }

    public void capture() {
        // With no session, a missing start-up code means the camera is still starting and gets
        // takePhotoErr; otherwise start-up ended without a session, and the caller gets a null
        // file.
        if (session == null || cameraDevice == null) {
            if (initResult == null) {
                reportPhotoError("相机正在启动，请稍后");
            } else {
                reportPhoto(null);
            }
            return;
        }
        // Only the request is queued here; the file arrives later through the reader's listener
        // and savePhoto.
        try {
            CaptureRequest.Builder still = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            still.addTarget(imageReader.getSurface());
            // JPEG_ORIENTATION asks the camera to rotate or tag the JPEG so it appears upright.
            still.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation());
            session.capture(still.build(), null, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            reportPhoto(null);
        }
    }

    /**
     * Turns the picture upright for the screen's current rotation.
     */
    private int jpegOrientation() {
        int rotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        // getRotation gives 0 to 3 quarter turns. A front lens with sensor 270 at rotation 1 gives
        // (270 + 90) % 360 = 0; a back lens with sensor 90 at rotation 0 gives (90 - 0 + 360) %
        // 360 = 90, the +360 keeping the result non-negative.
        int degrees = rotation * 90;
        return frontFacing ? (sensorOrientation + degrees) % 360 : (sensorOrientation - degrees + 360) % 360;
    }

    private void savePhoto(Image image) {
        File file = null;
        try {
            // A JPEG image has one plane holding the compressed bytes, copied out before the image
            // is closed.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            File dir = requireContext().getExternalFilesDir("Pictures");
            // Falls back to the internal cache directory when external storage is not available.
            if (dir == null) dir = requireContext().getCacheDir();
            dir.mkdirs();
            // Each photo is named by the current time in milliseconds.
            file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException | IllegalStateException e) {
            // A failed write reports null rather than a partly written file.
            file = null;
        } finally {
            // Closing the image in finally returns its buffer to the ImageReader even when saving
            // fails.
            image.close();
        }
        reportPhoto(file);
    }

    private void closeCamera() {
        // This blocks the calling thread until an open callback has run, so a device that opens
        // during onPause is stored in cameraDevice and closed below rather than left open.
        CountDownLatch opening = cameraOpening;
        if (opening != null) {
            try {
                opening.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            cameraOpening = null;
        }
        // Closes the session first, then the device, then the reader whose surface the session
        // used.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private void reportInit(int code) {
        // A new code resets initReported, so it is delivered even when an earlier code already
        // was.
        initResult = code;
        initReported = false;
        deliverInitResult();
    }

    private void deliverInitResult() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the post runs, so a listener set after posting
                // still receives the result.
                if (cameraInitResultListener != null && !initReported && initResult != null) {
                    initReported = true;
                    cameraInitResultListener.initResultListener(initResult);
                }
            }
        });
    }

    private void reportPhoto(final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the photo result is dropped.
                if (takePhotoResultListener != null) takePhotoResultListener.takePhotoListener(file);
            }
        });
    }

    private void reportPhotoError(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (takePhotoResultListener != null) takePhotoResultListener.takePhotoErr(msg);
            }
        });
    }
}
