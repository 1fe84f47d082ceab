/*
 * Listener that DialogHelper.startDismissAnimation puts on the dialog's zoom-out animation. When
 * the animation ends, it closes the shared dialog and then runs the caller's click listener with
 * the tapped view.
 */
package com.ralvodor.busattence.util;

import android.view.View;
import android.view.animation.Animation;

final class ClickAfterAnimationListener implements Animation.AnimationListener {

    final View.OnClickListener listener;

    final View view;

    ClickAfterAnimationListener(View.OnClickListener listener, View v) {
        this.listener = listener;
        view = v;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Because the dialog is dismissed first, the callback runs after it is gone. listener is
        // non-null here, because startDismissAnimation creates this class only for a non-null
        // listener.
        if (null != DialogHelper.dialog && DialogHelper.dialog.isShowing()) {
            DialogHelper.dismissDialog();
        }
        listener.onClick(view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
