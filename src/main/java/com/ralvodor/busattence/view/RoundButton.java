/*
 * Centers a TextView's text and clips what it draws to a rounded rectangle. draw opens a layer and
 * paints the rounded rectangle there as a mask. It then opens a second layer whose paint carries
 * SRC_IN, so when that layer is merged down only the text and background pixels over the mask
 * remain. The radius follows half the height until setRectRadius fixes it.
 */
package com.ralvodor.busattence.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 可设置圆角的控件
 */
public class RoundButton extends TextView {

    /**
     * True until setRectRadius is called; while true, draw recomputes the radius from the current
     * height.
     */
    private boolean autoRadius = true;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Reused by every draw call and reset to the view's full size each time.
     */
    private final RectF rect = new RectF();
    private float radius = 0;
    private final Paint paint = new Paint();

    public RoundButton(Context context) {
        super(context);
        init();
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        rect.set(0, 0, width, height);
        // Integer division: a 45-pixel-high view gets radius 22, not 22.5, which gives
        // near-semicircular ends.
        if (autoRadius)
            radius = height / 2;

        // The mask layer needs a plain paint, because a transfer mode still left from a previous
        // draw would change how the rectangle itself is composited.
        paint.setXfermode(null);
        canvas.saveLayer(rect, paint, Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // From here the shared paint carries SRC_IN, which applies when the second layer is
        // composited onto the mask.
        paint.setXfermode(xfermode);
        canvas.saveLayer(rect, paint, Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.draw(canvas);
    }

    /**
     * An explicit radius turns off the height-based default for good, since nothing in this class
     * sets autoRadius back to true.
     */
    public void setRectRadius(float radius) {
        this.radius = radius;
        autoRadius = false;
        invalidate();
    }

}
