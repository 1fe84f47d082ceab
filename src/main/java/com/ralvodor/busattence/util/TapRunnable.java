/*
 * Runs after a delayed release to decide whether the press on a dialog button was a click, using
 * the coordinates ScaleTouchListener recorded.
 */
package com.ralvodor.busattence.util;

import android.view.View;

class TapRunnable implements Runnable {
    final ScaleTouchListener touchHandler;
    final View view;

    TapRunnable(ScaleTouchListener touchHandler, View view) {
        this.touchHandler = touchHandler;
        this.view = view;
    }

    @Override
    public void run() {
        // Each axis may move at most 150 px. A press at (10, 10) released at (140, 200) fails on
        // Y, and nothing happens.
        boolean isInVisualClick = (Math.abs(touchHandler.upX - touchHandler.downX) <= 150)
                && (Math.abs(touchHandler.upY - touchHandler.downY) <= 150);
        if (isInVisualClick) {
            // Starts the zoom-out, which dismisses the dialog and then calls the button's listener
            // if there is one. Removing the scale listener stops later scale updates on this
            // button.
            DialogHelper.startDismissAnimation(view, touchHandler.clickListener, touchHandler.animation, touchHandler.dialogView);
            if (null != touchHandler.spring) {
                touchHandler.spring.removeListener(touchHandler.scaleListener);
            }
        }
    }
}
