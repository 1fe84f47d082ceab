/*
 * Waits for the first layout pass of KickCardActivity's scan line, then starts the scan animation
 * once.
 */
package com.ralvodor.busattence.activity;

import android.view.ViewTreeObserver;

/**
 * 页面Layout监听器
 */
class KickCardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final KickCardActivity activity;

    KickCardLayoutListener(KickCardActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout pass; removing the listener first keeps the
        // animation from restarting each time.
        activity.scanLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.startScanAnimation();
    }
}
