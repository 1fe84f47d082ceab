/*
 * A click on OK in the unbind dialog calls the settings screen's unbindCard; the click's view is
 * not used.
 */
package com.ralvodor.busattence.activity;

import android.view.View;

/**
 * OK of the unbind dialog.
 */
class SettingConfirmListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unbindCard();
    }
}
