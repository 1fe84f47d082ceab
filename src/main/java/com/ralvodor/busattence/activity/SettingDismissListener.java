package com.ralvodor.busattence.activity;

import android.view.View;

/**
 * OK of the clear-data dialog.
 */
class SettingDismissListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unbindKid();
    }
}
