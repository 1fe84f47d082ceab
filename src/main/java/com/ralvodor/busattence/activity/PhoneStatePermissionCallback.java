package com.ralvodor.busattence.activity;

import com.ralvodor.busattence.permission.PermissionListener;
import com.ralvodor.log.LogUtil;

/**
 * The phone-state permission of the splash: once granted, the device id is stored.
 */
class PhoneStatePermissionCallback extends PermissionListener {

    final WelcomeActivity activity;

    PhoneStatePermissionCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.saveAuthCode();
    }

    @Override
    public void onDenied(String permission) {
        LogUtil.log("PermissionsManager", "denied " + permission);
    }
}
