/*
 * Handles the login request's answer and ignores answers with any other tag. A parsed answer with
 * errcode 0 stores the phone number and the three tokens in PrefsUtil, passes the kindergarten
 * list to KindergartenSelectAct and closes the login screen. Any other outcome shows a toast.
 * Before any of this the login button is enabled again and the progress bar hidden.
 */
package com.ralvodor.busattence.activity;

import android.content.Intent;
import android.view.View;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.bean.LoginBean;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.http.AbstractRequestListener;
import com.ralvodor.http.RequestParams;
import com.ralvodor.log.JsonUtil;

import app.common.util.PrefsUtil;

/**
 * 登录回调: stores the login and opens the kindergarten choice, or shows why it failed.
 */
class LoginCallback extends AbstractRequestListener {

    final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessParams(int tag, RequestParams params, String response) {
        // Answers with other tags return here, before resetButton, so the button and progress bar
        // stay as they are.
        if (tag != R.string.url_login) {
            return;
        }
        resetButton();
        LoginBean loginBean = JsonUtil.fromJson(response, LoginBean.class);
        // A null bean gives the generic failure text; a parsed bean with a non-zero errcode shows
        // the server's own errmsg instead.
        if (loginBean == null) {
            SystemUtil.showToast(activity, R.string.login_fail);
        } else if (loginBean.errcode != 0) {
            SystemUtil.showToast(activity, loginBean.errmsg);
        } else {
            // The phone number is taken from the request's params, not from the answer, so the
            // stored number is the one sent with the login.
            PrefsUtil.put("PHONE", params.getParams().get("mobile"));
            PrefsUtil.put("accesstoken", loginBean.accesstoken);
            PrefsUtil.put("openid", loginBean.openid);
            PrefsUtil.put("machineToken", loginBean.machineToken);
            Intent intent = new Intent(activity, KindergartenSelectAct.class);
            // klist is an ArrayList of Serializable entries, so it can travel as a Serializable
            // extra.
            intent.putExtra("kindergarten", loginBean.klist);
            activity.startActivity(intent);
            // Finishing the login screen keeps back navigation from returning to it once the
            // kindergarten choice is shown.
            activity.finish();
        }
    }

    @Override
    public void onErrorParams(int tag, RequestParams params, Throwable throwable) {
        if (tag != R.string.url_login) {
            return;
        }
        // A network failure also enables the button again, so the user can retry.
        resetButton();
        SystemUtil.showToast(activity, R.string.login_fail);
    }

    private void resetButton() {
        activity.loginButton.setEnabled(true);
        activity.progressBar.setVisibility(View.GONE);
    }
}
