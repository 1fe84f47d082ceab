/*
 * Splash screen: it picks a morning or afternoon image, asks for READ_PHONE_STATE, and after three
 * seconds sends MSG_LEAVE_SPLASH to WelcomeHandler. Once the permission is held, the device id is
 * saved under "auth_code" and added to the shared request parameters. Back presses and clicks do
 * nothing here.
 */
package com.ralvodor.busattence.activity;

import android.Manifest;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.permission.PermissionManager;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.busattence.util.TimeUtil;
import com.ralvodor.http.RequestUtil;
import com.ralvodor.log.LogUtil;
import app.common.util.PrefsUtil;

public class WelcomeActivity extends BaseActivity {
    /**
     * Message id sent to WelcomeHandler when the splash delay ends.
     */
    static final int MSG_LEAVE_SPLASH = 1;

    private ImageView splashImage;

    private Handler handler = new WelcomeHandler(this);

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void bindViews() {
        splashImage = (ImageView) findViewById(R.id.iv_splash);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initData() {
        requestPhoneStatePermission();
        long now = System.currentTimeMillis();
        // A time in the 00:00 to 12:00 range picks splash_am; other times pick splash_pm.
        if (TimeUtil.isInTimeRange(now, "00:00", "12:00")) {
            splashImage.setImageResource(R.drawable.splash_am);
        } else {
            splashImage.setImageResource(R.drawable.splash_pm);
        }
        // The delay is 3000 ms.
        handler.sendEmptyMessageDelayed(MSG_LEAVE_SPLASH, 3000);
    }

    /**
     * Back is swallowed, so the splash cannot be left before the delayed message arrives.
     */
    @Override
    public void onBackPressed() {

    }

    private void requestPhoneStatePermission() {
        // saveAuthCode runs here only when READ_PHONE_STATE is already granted; otherwise
        // PhoneStatePermissionCallback handles the result.
        if (!PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, new PhoneStatePermissionCallback(this));
        } else {
            saveAuthCode();
        }
    }

    /**
     * Package access lets same-package classes call this method.
     */
    final void saveAuthCode() {
        String auth_code = SystemUtil.getDeviceUniqueId(this);
        LogUtil.log("auth_code updated");
        PrefsUtil.put("auth_code", auth_code);
        // The value is read back from preferences, so the request parameter matches what was just
        // stored.
        RequestUtil.getInstance().putParam("auth_code", PrefsUtil.get("auth_code", ""));
    }

    @Override
    public void onClick(View v) {

    }


}
