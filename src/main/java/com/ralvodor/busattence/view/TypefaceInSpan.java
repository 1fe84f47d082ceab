/*
 * Overrides both paint hooks of TypefaceSpan, so measuring and drawing see the same colour and
 * typeface, taken from this span's fields rather than from a family name; the base span gets a
 * null family.
 */
package com.ralvodor.busattence.view;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Spannable中指定字体
 */
public class TypefaceInSpan extends TypefaceSpan {
    private int color;
    private Typeface typeface;


    /**
     * A colour of 0 leaves the paint's colour alone, and a null typeface leaves the paint's
     * typeface alone.
     */
    private void applyStyle(TextPaint paint, String fontName) {
        if (color != 0)
            paint.setColor(color);
        Typeface oldTypeface = paint.getTypeface();
        Typeface newTypeface = typeface;

        if (newTypeface != null) {
            int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
            // Style bits the old typeface had and the new one lacks are simulated. For example,
            // old BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, so only italic is faked, using
            // a -0.25 skew.
            int newStyle = oldStyle & ~newTypeface.getStyle();
            if ((newStyle & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((newStyle & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(newTypeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyStyle(tp, "");
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint, "");
    }

    protected TypefaceInSpan() {
        super((String) null);
    }
}
