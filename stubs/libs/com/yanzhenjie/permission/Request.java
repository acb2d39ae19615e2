package com.yanzhenjie.permission;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Stand-in for the AndPermission fork's Request: asks Android for the permissions not yet granted
 * (through a headless fragment of the FragmentActivity, which gets the result back) and reports
 * to the PermissionListener given to callback().
 */
public class Request {
    private final Context context;
    private int requestCode;
    private final List<String> permissions = new ArrayList<>();
    private PermissionListener listener;

    Request(Context context) {
        this.context = context;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(List<String[]> groups) {
        for (String[] group : groups) {
            for (String permission : group) {
                if (!permissions.contains(permission)) permissions.add(permission);
            }
        }
        return this;
    }

    public Request callback(Object callback) {
        // Any other callback is dropped here and hears nothing, while the AndPermission library
        // also reports to the methods annotated @PermissionYes and @PermissionNo on such an
        // object.
        listener = callback instanceof PermissionListener ? (PermissionListener) callback : null;
        return this;
    }

    public void start() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PERMISSION_GRANTED) denied.add(permission);
        }
        if (denied.isEmpty() || Build.VERSION.SDK_INT < 23) {
            if (listener != null) listener.onSucceed(requestCode, new ArrayList<>(permissions));
        } else if (context instanceof FragmentActivity) {
            AskFragment fragment = new AskFragment();
            fragment.request = this;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, AskFragment.class.getName()).commitNowAllowingStateLoss();
            fragment.requestPermissions(denied.toArray(new String[0]), requestCode);
        } else if (listener != null) {
            // Nothing to ask from: only an activity can show the system's permission prompt.
            listener.onFailed(requestCode, denied);
        }
    }

    void result(String[] asked, int[] grants) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i >= grants.length || grants[i] != PERMISSION_GRANTED) denied.add(asked[i]);
        }
        if (listener == null) return;
        if (denied.isEmpty() && asked.length > 0) listener.onSucceed(requestCode, new ArrayList<>(permissions));
        else listener.onFailed(requestCode, denied.isEmpty() ? new ArrayList<>(permissions) : denied);
    }

    /** Receives the system's answer and removes itself. */
    public static class AskFragment extends Fragment {
        Request request;

        @Override
        public void onRequestPermissionsResult(int code, @NonNull String[] asked, @NonNull int[] grants) {
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) request.result(asked, grants);
            request = null;
        }
    }
}
