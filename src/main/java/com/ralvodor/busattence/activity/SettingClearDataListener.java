/*
 * A click on OK in the clear-data dialog calls the settings screen's unbindKid; the click's view
 * is not used.
 */
package com.ralvodor.busattence.activity;

import android.view.View;

/**
 * OK of the clear-data dialog.
 */
class SettingClearDataListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingClearDataListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unbindKid();
    }
}
