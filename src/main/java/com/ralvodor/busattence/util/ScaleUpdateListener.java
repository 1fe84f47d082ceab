/*
 * Applies a rebound spring's value to a view's scale on both axes. setView must be called before
 * the spring moves, otherwise view is null.
 */
package com.ralvodor.busattence.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

class ScaleUpdateListener extends com.facebook.rebound.SimpleSpringListener {

    View view;

    public ScaleUpdateListener() {
        super();
    }

    public void setView(View v) {
        view = v;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onSpringUpdate(com.facebook.rebound.Spring spring) {
        // Maps 0..1 linearly onto 1..0.5, so scale = 1 - 0.5 × value: 0.2 gives 0.9 and 0 gives
        // 1.0.
        float mappedValue = (float) com.facebook.rebound.SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
        view.setScaleX(mappedValue);
        view.setScaleY(mappedValue);
    }
}
