/*
 * OK-button listener used when scaling is off. It calls the wrapped listener, if there is one, and
 * then closes the dialog without animation.
 */
package com.ralvodor.busattence.util;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final View.OnClickListener listener;

    DismissClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The callback runs while the dialog is still showing, and both branches end in
        // dismissDialog.
        if (null != listener) {
            listener.onClick(v);
            DialogHelper.dismissDialog();
        } else {
            DialogHelper.dismissDialog();
        }
    }
}
