package com.ralvodor.busattence.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows a field's clear button while the field has text. Tag 102 is the phone field, 103 the
 * password.
 */
class ClearButtonWatcher implements TextWatcher {

    final LoginActivity activity;
    final int tag;

    ClearButtonWatcher(LoginActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        View clearButton = tag == 102 ? activity.clearPhoneButton : activity.clearPasswordButton;
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
