/*
 * Handles the answer to binding a kindergarten from KindergartenSelectAct. On success it saves the
 * chosen name and id, then replaces the selection screen with BindSucessActivity; otherwise it
 * shows the server message or a load-failure toast.
 */
package com.ralvodor.busattence.activity;

import android.content.Intent;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.bean.BaseBean;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.http.EmptyRequestListener;
import com.ralvodor.log.JsonUtil;
import app.common.util.PrefsUtil;

/**
 * 幼儿园绑定回调
 */
final class KindergartenBindCallback extends EmptyRequestListener {

    final KindergartenSelectAct activity;

    KindergartenBindCallback(KindergartenSelectAct activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(int tag, String response) {
        switch (tag) {
            case R.string.url_bind_school:
                BaseBean baseBean = JsonUtil.fromJson(response, BaseBean.class);
                if (baseBean != null) {
                    if (baseBean.errcode == 0) {
                        SystemUtil.showToast(activity, R.string.bind_kindergarten_success);
                        // The name and id are read from the activity's current selection when the
                        // answer arrives.
                        PrefsUtil.put("KNAME", activity.selectedName);
                        PrefsUtil.put("KID", activity.selectedId);
                        Intent intent = new Intent(activity, BindSucessActivity.class);
                        activity.startActivity(intent);
                        // Finishing removes the selection screen from the back stack.
                        activity.finish();
                    } else {
                        SystemUtil.showToast(activity, baseBean.errmsg);
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int tag, Throwable t) {
        // Any request error on this listener shows the same toast, whatever its tag.
        SystemUtil.showToast(activity, R.string.load_fail);
    }

}
