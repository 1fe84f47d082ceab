/*
 * TextView that applies the asset font from FontManager.getFont in every constructor. The font is
 * skipped in the layout editor, where isInEditMode is true, so previews use the default typeface.
 */
package com.ralvodor.busattence.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextFont extends TextView {
    public TextFont(Context context) {
        super(context);
        applyFont(context);
    }
    public TextFont(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont(context);
    }

    public TextFont(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyFont(context);
    }
    private void applyFont(Context context) {
        if (!isInEditMode())
        {
            setTypeface(FontManager.getFont(context));
        }
    }
}
