package com.ralvodor.busattence.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The system's answer goes to a headless fragment added to the
 * activity, so activities need no onRequestPermissionsResult of their own. The screens are plain
 * android.app activities, hence the platform Fragment (deprecated since API 28, still working).
 */
@SuppressWarnings("deprecation")
public class PermissionManager {

    private static final String FRAGMENT_TAG = "PermissionManager.PermissionFragment";

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static PermissionManager instance;

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Before API 23 there is no checkSelfPermission; this is the same check for this process.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the storage permissions (read and write external storage).
     */
    public void requestPermissions(Activity activity, PermissionListener listener) {
        requestPermissions(activity, STORAGE_PERMISSIONS, listener);
    }

    /**
     * Calls listener.onGranted() at once when all permissions are granted. Otherwise the system
     * is asked, and the listener gets onGranted() or onDenied(first denied permission) later.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        if (Build.VERSION.SDK_INT < 23) {
            // Permissions can be granted at run time only from API 23.
            listener.onDenied(missing.get(0));
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = missing.toArray(new String[missing.size()]);
        fragment.listener = listener;
        // Runs when the main thread handles the transaction; the fragment then asks the system.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Headless fragment that asks for the permissions when it is created, hands the answer to the
     * listener and removes itself. A fragment recreated by the system has no listener; it only
     * removes itself when the answer arrives.
     */
    public static class PermissionFragment extends Fragment {

        private static final int REQUEST_CODE = 1;

        String[] permissions;
        PermissionListener listener;

        public PermissionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null && listener != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            PermissionListener resultListener = listener;
            listener = null;
            if (resultListener != null) {
                String denied = null;
                if (grantResults.length == 0) {
                    // Empty arrays mean the request was interrupted; that counts as not granted.
                    denied = this.permissions[0];
                } else {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            denied = permissions[i];
                            break;
                        }
                    }
                }
                if (denied == null) {
                    resultListener.onGranted();
                } else {
                    resultListener.onDenied(denied);
                }
            }
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
