/*
 * Fills a card view's name, large label and small label, then hides the in and out icons and the
 * textView3 text. Each missing input is handled separately: the name is cleared, the large label
 * is hidden and the small label falls back to "R".
 */
package com.ralvodor.busattence.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.view.TextFont;

public class CardTextBinder {
    public static void bindCardText(View view, String workNum, String name, String smallName) {
        try {
            if (view != null) {
                // Unlike bigname and smallname, txtName is not checked for null. If it is missing,
                // the exception skips every later step and is only printed.
                TextView txtName = (TextView) view.findViewById(R.id.name); // 名字
                if (!TextUtils.isEmpty(name)) {
                    txtName.setText(name);
                } else {
                    txtName.setText("");
                }
                TextFont bigNameTv = (TextFont) view.findViewById(R.id.bigname);// 卡片上的大名字
                // When workNum is empty, bigname is hidden. When workNum is set, only the text
                // changes and the visibility is left as it was.
                if (!TextUtils.isEmpty(workNum)) {
                    if (bigNameTv != null) {
                        bigNameTv.setText(workNum);
                    }
                } else {
                    if (bigNameTv != null) {
                        bigNameTv.setVisibility(View.GONE);
                    }
                }

                TextFont smallNameTv = (TextFont) view.findViewById(R.id.smallname);// 卡片上的小名字
                if (!TextUtils.isEmpty(smallName)) {
                    if (smallNameTv != null) {
                        smallNameTv.setText(smallName);
                    }
                } else {
                    if (smallNameTv != null) {
                        smallNameTv.setText("R");
                    }
                }

                // These three lookups are not checked for null. A layout without these views
                // throws, and the catch below prints the exception.
                view.findViewById(R.id.icon_in).setVisibility(View.GONE);
                view.findViewById(R.id.icon_out).setVisibility(View.GONE);

                view.findViewById(R.id.textView3).setVisibility(View.GONE);// 文字
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
