package com.ralvodor.busattence.permission;

/**
 * Receives the outcome of PermissionManager.requestPermissions.
 */
public abstract class PermissionListener {

    /** Every requested permission is granted. */
    public abstract void onGranted();

    /** At least one requested permission is not granted; the first such one is passed. */
    public abstract void onDenied(String permission);
}
