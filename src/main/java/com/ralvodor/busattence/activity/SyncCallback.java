/*
 * Handles the card-list sync answer for KickCardActivity. On success or error it hides the loading
 * view and shows the name text again, then it starts an asynchronous card sync in CardStore, shows
 * the server message, or shows a sync failure.
 */
package com.ralvodor.busattence.activity;

import android.view.View;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.bean.SyncBean;
import com.ralvodor.busattence.util.CardStore;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.http.EmptyRequestListener;
import com.ralvodor.log.JsonUtil;
import com.ralvodor.log.LogUtil;

class SyncCallback extends EmptyRequestListener {

    final KickCardActivity activity;

    SyncCallback(KickCardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(int tag, String response) {
        switch (tag) {
            case R.string.url_sync:
                // Views are restored before parsing, so the screen leaves its loading state even
                // if the body cannot be parsed.
                activity.loadingLayout.setVisibility(View.GONE);
                activity.nameText.setVisibility(View.VISIBLE);
                SyncBean syncBean = JsonUtil.fromJson(response, SyncBean.class);
                LogUtil.log("syncBean=" + syncBean);
                // Only code 200 syncs; any other parsed code shows errmsg, and an unparseable body
                // shows nothing.
                if (syncBean != null && syncBean.respCode == 200) {
                    CardStore.syncCardsAsync(syncBean);
                } else if (syncBean != null) {
                    SystemUtil.showToast(activity, syncBean.errmsg);
                }
                break;
        }
    }

    @Override
    public void onError(int tag, Throwable t) {
        switch (tag) {
            case R.string.url_sync:
                activity.loadingLayout.setVisibility(View.GONE);
                activity.nameText.setVisibility(View.VISIBLE);
                SystemUtil.showToast(activity, R.string.sync_fail);
                break;
        }
    }
}
