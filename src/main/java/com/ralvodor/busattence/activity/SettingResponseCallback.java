/*
 * Handles the settings screen's answers, told apart by tag. Each answer is parsed as JSON first.
 * Unparseable text or a failed request shows load_fail, and a missing or non-zero errcode shows
 * errmsg. For url_get_settings the web link and kid labels are filled in. For url_logout and
 * url_change_kid the stored binding and login are cleared, every listed screen is finished and
 * login opens.
 */
package com.ralvodor.busattence.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.http.EmptyRequestListener;

import org.json.JSONObject;

import java.util.ArrayList;

import app.common.util.ActivityStack;
import app.common.util.PrefsUtil;

/**
 * Answers of the settings screen: the settings, logout and change kid.
 */
class SettingResponseCallback extends EmptyRequestListener {

    final SettingActivity activity;

    SettingResponseCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int tag, String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            SystemUtil.showToast(activity, R.string.load_fail);
            return;
        }
        // The default -1 makes an answer without errcode count as a failure, not as success.
        if (json.optInt("errcode", -1) != 0) {
            SystemUtil.showToast(activity, json.optString("errmsg"));
            return;
        }
        switch (tag) {
            case R.string.url_get_settings:
                activity.webUrl = json.optString("webUrl");
                // optString gives an empty string for a missing webUrl, so hasWebUrl is false both
                // when the link is absent and when it is empty.
                activity.hasWebUrl = !TextUtils.isEmpty(activity.webUrl);
                activity.kidNameView.setText(json.optString("kidName"));
                activity.kidDetailView.setText(json.optString("kidDetail"));
                break;
            case R.string.url_logout:
            case R.string.url_change_kid:
                // The device is no longer bound: forget the binding and the login, close every
                // screen and start again at login.
                PrefsUtil.put("KNAME", "");
                // KID 0 is the value WelcomeHandler reads as unbound, so the next start goes to
                // login.
                PrefsUtil.put("KID", 0);
                PrefsUtil.put("accesstoken", "");
                PrefsUtil.put("openid", "");
                PrefsUtil.put("machineToken", "");
                // The loop walks a copy, so the list can change while screens are finished without
                // breaking the iteration.
                for (Activity screen : new ArrayList<Activity>(ActivityStack.activities)) {
                    screen.finish();
                }
                activity.startActivity(new Intent(activity, LoginActivity.class));
                break;
        }
    }

    @Override
    public void onError(int tag, Throwable t) {
        // Every failure, whatever its tag, shows the same load_fail toast.
        SystemUtil.showToast(activity, R.string.load_fail);
    }
}
