/*
 * Builds the loading dialog for a request. It also stores the dialog in the application's
 * loadingDialog field, so code that holds the application can reach the dialog that is showing.
 */
package com.ralvodor.busattence.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.ralvodor.busattence.R;
import com.ralvodor.http.DialogFactory;
import com.ralvodor.http.RequestParams;

/**
 * The loading dialog RequestUtil shows for a request that asks for one.
 */
class ProgressDialogProvider implements DialogFactory {

    final MyApplication application;

    ProgressDialogProvider(MyApplication application) {
        this.application = application;
    }

    @Override
    public Dialog createDialog(Activity activity, RequestParams params) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        // The dialog cannot be cancelled, so the back key does not dismiss it; only code can close
        // it.
        dialog.setCancelable(false);
        application.loadingDialog = dialog;
        return dialog;
    }
}
