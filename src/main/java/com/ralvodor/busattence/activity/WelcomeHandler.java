package com.ralvodor.busattence.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.util.PrefsUtil;

/**
 * Leaves the splash: to the card screen when a kindergarten is bound (KID stored), else to login.
 */
class WelcomeHandler extends Handler {

    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != WelcomeActivity.MSG_LEAVE_SPLASH || activity.isFinishing()) {
            return;
        }
        boolean bound = PrefsUtil.get("KID", 0) != 0;
        activity.startActivity(new Intent(activity, bound ? KickCardActivity.class : LoginActivity.class));
        activity.finish();
    }
}
