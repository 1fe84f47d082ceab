/*
 * Animation listener for KickCardActivity that does nothing on start or repeat and reveals the
 * activity's hint text once the animation ends.
 */
package com.ralvodor.busattence.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * 划卡动画监听器
 */
class KickCardAnimationListener implements Animation.AnimationListener {

    final KickCardActivity activity;

    KickCardAnimationListener(KickCardActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * 动画结束
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // The hint stays hidden until the animation has fully run.
        activity.hintText.setVisibility(View.VISIBLE);
    }

}
