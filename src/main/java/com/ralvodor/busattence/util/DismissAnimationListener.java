/*
 * Default listener on the zoom-out animation. When the animation ends, it closes the shared dialog
 * if that is still showing, without calling any click listener.
 */
package com.ralvodor.busattence.util;

import android.view.animation.Animation;

final class DismissAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (null != DialogHelper.dialog && DialogHelper.dialog.isShowing()) {
            DialogHelper.dismissDialog();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
