/*
 * Permission result listener used by BaseActivity. The granted and the denied outcome are both
 * only logged under the PermissionsManager tag, so the screen carries on either way.
 */
package com.ralvodor.busattence.activity;

import com.ralvodor.busattence.permission.PermissionListener;
import com.ralvodor.log.LogUtil;

 class PermissionCallback extends PermissionListener {

    final BaseActivity activity;

    PermissionCallback(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        LogUtil.log("PermissionsManager", "fargment PermissionsManager onGranted()");
    }

    @Override
    public void onDenied(String permisstion) {
        LogUtil.log("PermissionsManager", "fragment PermissionsManager onDenied()");
    }

}
