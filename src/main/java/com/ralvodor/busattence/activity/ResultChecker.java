package com.ralvodor.busattence.activity;

import android.content.Intent;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.http.StringCallback;
import com.ralvodor.log.LogUtil;

import org.json.JSONObject;

import app.common.util.PrefsUtil;

/**
 * Sees every answer. An answer saying the login is no longer valid clears the stored login and
 * opens the login screen.
 */
class ResultChecker implements StringCallback {
    /** The server's errcode for an access token it does not know. */
    static final int LOGIN_EXPIRED = 40001;

    final MyApplication application;

    ResultChecker(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onResult(String result) {
        try {
            if (new JSONObject(result).optInt("errcode") != LOGIN_EXPIRED) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        LogUtil.warn("login expired");
        PrefsUtil.put("accesstoken", "");
        PrefsUtil.put("openid", "");
        PrefsUtil.put("machineToken", "");
        SystemUtil.showToast(application, R.string.login_expired);
        Intent intent = new Intent(application, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }
}
