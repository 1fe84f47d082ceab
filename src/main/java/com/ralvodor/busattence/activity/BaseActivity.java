/*
 * Base for the app's screens: onCreate runs a fixed setup sequence through four abstract hooks,
 * and the lifecycle callbacks register the activity with ActivityStack, switch NFC foreground
 * dispatch on and off, and report pause and resume to Umeng analytics. Every subclass gets new NFC
 * intents routed through NfcManager.
 */
package com.ralvodor.busattence.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ralvodor.busattence.nfc.NfcManager;
import com.ralvodor.busattence.permission.PermissionManager;
import com.umeng.analytics.MobclickAgent;
import app.common.util.ActivityStack;
import app.common.util.PrefsUtil;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected abstract void setupLayout();

    protected abstract void bindViews();

    protected abstract void bindListeners();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are initialised before the hooks run, so subclasses may read PrefsUtil
        // inside them.
        PrefsUtil.init(this);
        // The hooks run in this order so views exist before listeners attach and before initData
        // fills them.
        setupLayout();
        bindViews();
        bindListeners();
        initData();
        requestStoragePermission();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        int result = NfcManager.handleIntent(intent, this);
        // Either of these two results from NfcManager opens KickCardActivity; any other value
        // leaves the current screen as it is.
        if (result == -1 || result == -2) {
            startActivity(new Intent(this, KickCardActivity.class));
        }
    }

    @Override
    protected void onPause() {
        // Foreground dispatch is held only while the activity is in front; onResume turns it back
        // on.
        NfcManager.disableForeground(this);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The activity is added on each resume and removed in onDestroy.
        ActivityStack.add(this);
        NfcManager.enableForeground(this);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private void requestStoragePermission() {
        int vsn = Build.VERSION.SDK_INT;
        // Runtime permissions exist from API 23 (Android 6.0); older versions grant them at
        // install, so no request is made there.
        if (vsn >= 23) {
            PermissionManager.getInstance().requestPermissions(this, new PermissionCallback(this));
        }
    }
}
