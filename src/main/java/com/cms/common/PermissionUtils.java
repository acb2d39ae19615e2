/*
 * Requests Android runtime permissions through the AndPermission library in two ways. The static
 * helpers each request a fixed set of permission groups and report success through
 * CheckPermissionFinishListener; checkVideo, checkMicro and checkCamera instead probe the hardware
 * directly on Vivo and MIUI ROMs and offer the app settings page when the probe fails. An instance
 * is built for one activity: the constructor fills a map from activity class to required groups,
 * checkPermission() requests the groups registered for that activity's class, and the shared
 * permissionListener re-checks them and passes the outcome to the CheckPermissionResultListener
 * that was set beforehand.
 */
package com.cms.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.CropCardPicActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.modules.face.activity.AuthAddActivity2;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.widget.DialogUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.PermissionUtil;
import com.yanzhenjie.permission.Rom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class PermissionUtils {
    /**
     * The activity this instance checks for; its runtime class is the key used to look up the
     * required groups in Permissions.
     */
    private final FragmentActivity context;
    /**
     * Request code used by both the static checkPermission helper and the instance
     * checkPermission(), so both kinds of request carry 101.
     */
    private static final int REQUEST_CODE_PERMISSION_MULTI = 101;
    /**
     * Request code handed to the AndPermission settings dialog that is shown when the re-check
     * finds missing permissions.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Maps an activity class to the permission groups it needs, each String[] being one group such
     * as Permission.STORAGE; it is filled only in the constructor, and lookups use getClass(), so
     * a subclass of a registered activity finds no entry.
     */
    private final Map<Class<? extends BaseFragmentActivity>, List<String[]>> Permissions = new HashMap<>();

    /**
     * Must be called before checkPermission() for the result to be delivered, because
     * permissionListener reads this field when the grant callback fires.
     */
    public void setCheckPermissionResultListener(CheckPermissionResultListener checkPermissionResultListener) {
        this.checkPermissionResultListener = checkPermissionResultListener;
    }

    /**
     * Stays null until the setter is called; permissionListener skips the callback while it is
     * null.
     */
    CheckPermissionResultListener checkPermissionResultListener;

    /**
     * Receives the re-checked result from permissionListener.onSucceed: true only when every group
     * registered for the activity is granted.
     */
    public interface CheckPermissionResultListener {
        void onResultListener(boolean isSuccess);
    }

    /**
     * Order matters: initVideo runs after initCamera and replaces the LivingActivity entry, so
     * LivingActivity ends up needing storage, camera and microphone, while CropCardPicActivity and
     * AuthAddActivity2 keep storage and camera.
     */
    public PermissionUtils(BaseFragmentActivity context) {
        this.context = context;
        initMain();
        initCamera();
        initVideo();
    }

    /**
     * Callback for the instance checkPermission(); it reads the same context and Permissions map,
     * so it always re-checks the groups of this instance's activity.
     */
    private final PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            for (String s : grantPermissions) {
                Log.i("grantPermissions", s);
            }
            // The grant list alone is not taken as the answer; every registered group is checked
            // again. The map lookup is non-null here because checkPermission() only starts a
            // request when the class is a key.
            boolean pass = AndPermission.hasPermissions(context, Objects.requireNonNull(Permissions.get(context.getClass())));
            Log.i("grantPermissions f", "" + pass);
            // When anything is still missing, the settings dialog is shown and the listener below
            // still receives false.
            if (!pass) {
                AndPermission.defaultSettingDialog(context, REQUEST_CODE_SETTING).show();
            }
            // The result listener is notified only from this success path; onFailed never calls
            // it.
            if (checkPermissionResultListener != null) {
                checkPermissionResultListener.onResultListener(pass);
            }
        }

        // Logs the denied permissions and shows the settings dialog if the registered groups are
        // still not all granted; no result is passed to checkPermissionResultListener here.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            for (String s : deniedPermissions) {
                Log.i("deniedPermissions", s);
            }
            boolean pass = AndPermission.hasPermissions(context, Objects.requireNonNull(Permissions.get(context.getClass())));
            Log.i("deniedPermissions f", "" + pass);
            if (!pass) {
                AndPermission.defaultSettingDialog(context, REQUEST_CODE_SETTING).show();
            }
        }

    };

    /**
     * Starts one runtime request for all the given groups with request code 101; the outcome goes
     * only to the supplied listener, and this method returns before the user answers.
     */
    public static void checkPermission(Context context, List<String[]> stringList, PermissionListener permissionListener) {

        AndPermission.with(context)
                .requestCode(REQUEST_CODE_PERMISSION_MULTI)
                .permission(stringList)
                .callback(permissionListener)
                .start();
    }

    /**
     * Needs microphone, camera and storage; onFinish(true) is sent when the check passes, and no
     * path in this method sends onFinish(false).
     */
    public static void checkVideo(Context context, CheckPermissionFinishListener checkPermissionFinishListener) {
        // On Vivo and MIUI the answer comes from a direct recording probe, evaluated
        // synchronously, instead of a runtime permission request.
        if (Rom.isVivo() || Rom.isMiui()) {
            if (PermissionUtil.getInstance().with(context).TestVideoRecordPermission()) {
                if (checkPermissionFinishListener != null) {
                    checkPermissionFinishListener.onFinish(true);
                }
            } else {
                // When the probe fails, a dialog naming the three permissions is shown; only its
                // submit button does anything.
                DialogUtils.showPermissionAlterDialog(context, "存储,相机,麦克风", new DialogUtils.OnDialogListener<Void>() {
                    @Override
                    public void onDialogShow(View dialogView) {

                    }

                    @Override
                    public void onDialogSubmit(Void model) {
                        // Opens the system app details page for this package, using a URI of the
                        // form "package:" followed by the package name, so the user can grant
                        // permissions by hand.
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent.setData(uri);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDialogCancel() {

                    }

                    @Override
                    public void onDialogDismiss(View dialogView) {

                    }
                });
            }
        } else {
            // On other ROMs the three groups are requested together through the static
            // checkPermission.
            List<String[]> list = new ArrayList<>();
            list.add(Permission.MICROPHONE);
            list.add(Permission.CAMERA);
            list.add(Permission.STORAGE);
            checkPermission(context, list, new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    // Even on success the whole list is re-checked, and onFinish(true) is sent
                    // only if every group is granted; otherwise only the toast appears.
                    if (!AndPermission.hasPermissions(context, list)) {
                        Toast.makeText(context, "请授权使用（存储、相机、麦克风）的权限", Toast.LENGTH_SHORT).show();
                    } else {
                        if (checkPermissionFinishListener != null) {
                            checkPermissionFinishListener.onFinish(true);
                        }
                    }
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    // A denial only shows the toast; the caller gets no callback.
                    Toast.makeText(context, "请授权使用（存储、相机、麦克风）的权限", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same shape as checkVideo: the Vivo and MIUI probe tests audio recording only, other ROMs
     * request microphone and storage, and only success calls onFinish.
     */
    public static void checkMicro(Context context, CheckPermissionFinishListener checkPermissionFinishListener) {
        if (Rom.isVivo() || Rom.isMiui()) {
            if (PermissionUtil.getInstance().with(context).testAudioRecordPermission()) {
                if (checkPermissionFinishListener != null) {
                    checkPermissionFinishListener.onFinish(true);
                }
            } else {
                DialogUtils.showPermissionAlterDialog(context, "麦克风", new DialogUtils.OnDialogListener<Void>() {
                    @Override
                    public void onDialogShow(View dialogView) {

                    }

                    @Override
                    public void onDialogSubmit(Void model) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent.setData(uri);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDialogCancel() {

                    }

                    @Override
                    public void onDialogDismiss(View dialogView) {

                    }
                });
            }
        } else {
            List<String[]> permissions = new ArrayList<>();
            permissions.add(Permission.MICROPHONE);
            permissions.add(Permission.STORAGE);
            checkPermission(context, permissions, new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    boolean pass = AndPermission.hasPermissions(context, permissions);
                    if (!pass) {
                        Toast.makeText(context, "请授权使用（存储、麦克风）的权限", Toast.LENGTH_SHORT).show();
                    } else {
                        if (checkPermissionFinishListener != null) {
                            checkPermissionFinishListener.onFinish(true);
                        }
                    }
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    Toast.makeText(context, "请授权使用（存储、麦克风）的权限", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same shape as checkVideo for camera and storage, except that a denied request also calls
     * onFinish(false).
     */
    public static void checkCamera(Context context, CheckPermissionFinishListener checkPermissionFinishListener) {
        if (Rom.isVivo() || Rom.isMiui()) {
            if (PermissionUtil.getInstance().with(context).textCameraPermission()) {
                if (checkPermissionFinishListener != null) {
                    checkPermissionFinishListener.onFinish(true);
                }
            } else {
                DialogUtils.showPermissionAlterDialog(context, "相机", new DialogUtils.OnDialogListener<Void>() {
                    @Override
                    public void onDialogShow(View dialogView) {

                    }

                    @Override
                    public void onDialogSubmit(Void model) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent.setData(uri);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDialogCancel() {

                    }

                    @Override
                    public void onDialogDismiss(View dialogView) {

                    }
                });
            }
        } else {
            List<String[]> permissions = new ArrayList<>();
            permissions.add(Permission.CAMERA);
            permissions.add(Permission.STORAGE);
            checkPermission(context, permissions, new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    boolean pass = AndPermission.hasPermissions(context, permissions);
                    if (!pass) {
                        Toast.makeText(context, "请授权使用（存储、摄像头）的权限", Toast.LENGTH_SHORT).show();
                    } else {
                        if (checkPermissionFinishListener != null) {
                            checkPermissionFinishListener.onFinish(true);
                        }
                    }
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    Toast.makeText(context, "请授权使用（存储、摄像头）的权限", Toast.LENGTH_SHORT).show();
                    if (checkPermissionFinishListener != null) {
                        checkPermissionFinishListener.onFinish(false);
                    }
                }
            });
        }
    }

    /**
     * Requests the phone group on every ROM; success after the re-check gives onFinish(true), and
     * denial gives a toast plus onFinish(false).
     */
    public static void checkCall(Context context, CheckPermissionFinishListener checkPermissionFinishListener) {
        List<String[]> permissions = new ArrayList<>();
        permissions.add(Permission.PHONE);
        checkPermission(context, permissions, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                boolean pass = AndPermission.hasPermissions(context, permissions);
                if (!pass) {
                    Toast.makeText(context, "请授权拨打电话的权限", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkPermissionFinishListener != null) {
                        checkPermissionFinishListener.onFinish(true);
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                Toast.makeText(context, "请授权拨打电话的权限", Toast.LENGTH_SHORT).show();
                if (checkPermissionFinishListener != null) {
                    checkPermissionFinishListener.onFinish(false);
                }
            }
        });
    }

    /**
     * Requests storage alone on every ROM, with the same success re-check and the same denial
     * handling as checkCall.
     */
    public static void checkStorage(Context context, CheckPermissionFinishListener checkPermissionFinishListener) {
        List<String[]> permissions = new ArrayList<>();
        permissions.add(Permission.STORAGE);
        checkPermission(context, permissions, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                boolean pass = AndPermission.hasPermissions(context, permissions);
                if (!pass) {
                    Toast.makeText(context, "请授权使用（存储）的权限", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkPermissionFinishListener != null) {
                        checkPermissionFinishListener.onFinish(true);
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                Toast.makeText(context, "请授权使用（存储）的权限", Toast.LENGTH_SHORT).show();
                if (checkPermissionFinishListener != null) {
                    checkPermissionFinishListener.onFinish(false);
                }
            }
        });
    }

    /**
     * 权限检测结果回调
     */
    public interface CheckPermissionFinishListener {
        /**
         * isPermission is true only after every requested group was granted; false is sent only by
         * the onFailed paths of checkCamera, checkCall and checkStorage.
         */
        void onFinish(boolean isPermission);
    }

    /**
     * Registers MainActivity as needing storage only.
     */
    private void initMain() {
        List<String[]> permissions = getArrayList();
        permissions.add(Permission.STORAGE);
        Permissions.put(MainActivity.class, permissions);
    }

    private void initPhone() {
        List<String[]> permissions = getArrayList();
        permissions.add(Permission.PHONE);
        permissions.add(Permission.STORAGE);
    }

    private void initLocation() {
        List<String[]> permissions = getArrayList();
        permissions.add(Permission.STORAGE);
        permissions.add(Permission.LOCATION);

        permissions.add(Permission.CAMERA);
    }

    /**
     * One list object is shared by all three keys; the LivingActivity key is replaced afterwards
     * by initVideo.
     */
    private void initCamera() {
        List<String[]> permissions = getArrayList();
        permissions.add(Permission.STORAGE);
        permissions.add(Permission.CAMERA);
        Permissions.put(CropCardPicActivity.class, permissions);
        Permissions.put(LivingActivity.class, permissions);
        Permissions.put(AuthAddActivity2.class, permissions);
    }

    /**
     * Registers LivingActivity with storage, camera and microphone, replacing the list put there
     * by initCamera.
     */
    private void initVideo() {
        List<String[]> permissions = getArrayList();
        permissions.add(Permission.STORAGE);
        permissions.add(Permission.CAMERA);
        permissions.add(Permission.MICROPHONE);
        Permissions.put(LivingActivity.class, permissions);
    }

    /**
     * Does nothing, and never notifies the result listener, when this activity's exact class has
     * no entry in Permissions.
     */
    public void checkPermission() {
        Set<Class<? extends BaseFragmentActivity>> keys = Permissions.keySet();
        LogUtil.e("PermissionUtils", String.format("%s checking permissions", context.getClass().getName()));
        if (keys.contains(context.getClass())) {
            // Logs each permission string of every registered group before the request starts.
            for (String[] strings : Objects.requireNonNull(Permissions.get(context.getClass()))) {
                for (String s : strings) {
                    Log.i("PermissionUtils", s);
                }
            }
            // The result arrives later through permissionListener, which re-checks the same list.
            AndPermission.with(context)
                    .requestCode(REQUEST_CODE_PERMISSION_MULTI)
                    .permission(Permissions.get(context.getClass()))
                    .callback(permissionListener)
                    .start();
        }

    }

    /**
     * Returns a new list on each call, so each init method fills its own list.
     */
    private List<String[]> getArrayList() {
        return new ArrayList<>();
    }

}
