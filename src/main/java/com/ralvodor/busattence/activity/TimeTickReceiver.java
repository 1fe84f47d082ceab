/*
 * On every broadcast it receives, it calls the card screen's updateDateTime and ignores the
 * intent, so the clock and date refresh on each tick it is registered for.
 */
package com.ralvodor.busattence.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the card screen's clock and date each minute.
 */
class TimeTickReceiver extends BroadcastReceiver {

    final KickCardActivity activity;

    TimeTickReceiver(KickCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateDateTime();
    }
}
