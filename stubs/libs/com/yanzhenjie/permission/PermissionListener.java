package com.yanzhenjie.permission;

import java.util.List;

/**
 * Stand-in for the AndPermission fork's PermissionListener: the result of a Request. onSucceed
 * gets every permission asked for when all were granted; onFailed gets the ones denied.
 */
public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
