package com.ralvodor.busattence.activity;

import com.ralvodor.busattence.permission.PermissionListener;
import com.ralvodor.log.LogUtil;

/**
 * The phone-state permission of the splash: once granted, the device id is stored.
 */
class PermissionCallback2 extends PermissionListener {

    final WelcomeActivity activity;

    PermissionCallback2(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted2() {
        activity.goHome();
    }

    @Override
    public void onDenied2(String permission) {
        LogUtil.log("PermissionsManager", "denied " + permission);
    }
}
