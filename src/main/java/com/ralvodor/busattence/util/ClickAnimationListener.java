/*
 * Click listener for the cancel button when scaling is off. It plays the zoom-out animation on the
 * dialog root, and when that ends the dialog is closed and the wrapped listener is called.
 */
package com.ralvodor.busattence.util;

import android.view.View;
import android.view.animation.Animation;

final class ClickAnimationListener implements View.OnClickListener {

    final View.OnClickListener listener;

    final Animation animation;

    final View view;

    ClickAnimationListener(View.OnClickListener listener, Animation animation, View root) {
        this.listener = listener;
        this.animation = animation;
        this.view = root;
    }

    @Override
    public void onClick(View v) {
        // The tapped button v becomes the view the wrapped listener later receives.
        DialogHelper.startDismissAnimation(v, listener, animation, view);
    }
}
