/*
 * Countdown that hides KickCardActivity's card info panel as the time runs out.
 */
package com.ralvodor.busattence.activity;

import android.os.CountDownTimer;
import android.view.View;

/**
 * 划卡计时器
 */
class KickCardTimer extends CountDownTimer {

    final KickCardActivity activity;

    KickCardTimer(KickCardActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;

    }

    @Override
    public void onFinish() {
        // The panel may already be hidden by the last tick, so it is hidden here only if still
        // shown.
        if (activity.cardInfoLayout.isShown()) {
            activity.cardInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Hides the panel on the last tick, up to a second before onFinish, for example at 900 ms
        // left.
        if (millisUntilFinished <= 1000) {
            activity.cardInfoLayout.setVisibility(View.GONE);
        }
    }
}
