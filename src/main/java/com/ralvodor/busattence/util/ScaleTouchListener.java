/*
 * Gives a dialog button a spring press effect and turns a short tap into the dialog's
 * dismiss-then-callback sequence. Each instance owns its own rebound SpringSystem and Spring, and
 * ScaleUpdateListener applies the spring's updates to the button's scale. Touch coordinates are
 * kept in package-visible fields, which TapRunnable reads 300 ms after release to decide whether
 * the touch was a click.
 */
package com.ralvodor.busattence.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

class ScaleTouchListener implements View.OnTouchListener {
    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;

    /**
     * Delay in milliseconds between the release and the click check.
     */
    final int clickDelay = 300;

    /**
     * Spring targets: 0.2 while pressed, which ScaleUpdateListener maps to scale 0.9, and 0.0 on
     * release, which maps back to 1.0.
     */
    final double scaleDown = 0.2;
    final double scaleUp = 0.0;
    private View view;
    ScaleUpdateListener scaleListener;
    com.facebook.rebound.SpringSystem springSystem;
    com.facebook.rebound.Spring spring;
    View.OnClickListener clickListener;
    View dialogView;
    private boolean isPrimary;
    Animation animation;

    public ScaleTouchListener(View v, boolean isPrimary, View.OnClickListener listener, View dialogView, Animation animation) {

        view = v;
        this.isPrimary = isPrimary;
        clickListener = listener;

        this.animation = animation;
        this.dialogView = dialogView;

        springSystem = com.facebook.rebound.SpringSystem.create();
        scaleListener = new ScaleUpdateListener();
        spring = springSystem.createSpring();
        spring.addListener(scaleListener);
        scaleListener.setView(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the press started, for TapRunnable's distance check.
                downX = (int) event.getX();
                downY = (int) event.getY();
                spring.setEndValue(scaleDown);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release, so it also schedules the click check.
            case MotionEvent.ACTION_CANCEL:
                upX = (int) event.getX();
                upY = (int) event.getY();
                spring.setEndValue(scaleUp);
                view.postDelayed(new TapRunnable(this, v), clickDelay);
                break;
        }
        // Returning true consumes every event, so the button's own click listener never fires.
        // Clicks arrive only through TapRunnable.
        return true;
    }
}
