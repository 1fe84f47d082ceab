/*
 * Builds a full-screen custom dialog from the dialogpage layout and keeps it in one static field;
 * each showDialog call dismisses the previous dialog first. The two convenience methods resolve
 * string resources and delegate to showDialog with type 4. On API 11 and above, button presses go
 * through ScaleTouchListener, which springs the button and, after a delay, plays the zoom-out
 * animation. Otherwise cancel uses ClickAnimationListener and OK uses DismissClickListener.
 * startDismissAnimation is the shared step that attaches the caller's listener to the animation,
 * so the callback runs once the dialog has closed.
 */
package com.ralvodor.busattence.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.view.RoundButton;
import com.ralvodor.log.ServerConfig;

public final class DialogHelper {

    /**
     * The one dialog currently owned by this class. The listener classes read it to decide whether
     * to dismiss.
     */
    public static AlertDialog dialog;

    /**
     * 显示对话框
     *
     * @param context         上下文
     * @param strId           提示语言ID
     * @param subStrId        欢迎语言ID
     * @param onClickListener 确定按钮监听器
     * @param cancelListener  取消按钮监听器
     * @return 对话框
     */
    public static AlertDialog showDialogByResId(Context context, int strId, int subStrId, View.OnClickListener onClickListener, View.OnClickListener cancelListener) {
        // For a finishing Activity no dialog is built and null is returned, so callers must handle
        // null.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        // showDialog takes the cancel listener before the OK listener, so the two are passed in
        // swapped order relative to this method's parameters. Type 4 hides the image, and icon 0
        // is passed.
        return showDialog(context, new SpannableStringBuilder(context.getString(strId)), context.getString(subStrId), 0, cancelListener, onClickListener, context.getString(R.string.common_cancel), context.getString(R.string.common_confirm), 4, false);
    }

    public static AlertDialog showDialogWithMessage(Context context, String message, int okText, int cancelText, View.OnClickListener onClickListener, View.OnClickListener cancelListener, boolean reversePositiveColor) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        return showDialog(context, new SpannableStringBuilder(message), "", 0, cancelListener, onClickListener, context.getString(cancelText), context.getString(okText), 4, reversePositiveColor);
    }

    /**
     * 显示对话框
     *
     * @param context         上下文
     * @param message         提示内容
     * @param subText         附加信息文字
     * @param iconId          图标ID
     * @param cancelListener  取消按钮监听器
     * @param onClickListener 确定按钮监听器
     * @param cancelText      取消按钮文字
     * @param okText          确定按钮文字
     * @param typeId          对话框类型
     * @return AlertDialog
     */
    public static AlertDialog showDialog(Context context, CharSequence message, String subText, int iconId, View.OnClickListener cancelListener, View.OnClickListener onClickListener, String cancelText, String okText, int typeId, boolean reversePositiveColor) {
        // Unlike the wrappers, this method also returns null when the context is not an Activity.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        // On the very first call dialog is still null; the resulting exception is swallowed inside
        // dismissDialog.
        dismissDialog();

        // setScaleX, which ScaleUpdateListener uses for the spring effect, targets API 11. Older
        // versions get plain click listeners instead.
        boolean canScale = ServerConfig.getSdkVersion() >= 11;

        dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        Window window = dialog.getWindow();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The window is stretched to the full display, so on an 800×1280 screen the layout is set
        // to 800 by 1280 pixels.
        window.setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);

        final View root = View.inflate(context, R.layout.dialogpage, null);
        window.setContentView(root);
        root.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_zoomin));
        final ImageView image = (ImageView) window.findViewById(R.id.content_image);
        final RoundButton cancelBtn = (RoundButton) window.findViewById(R.id.content_cacel);
        final RoundButton okBtn = (RoundButton) window.findViewById(R.id.content_ok);
        // reversePositiveColor only changes the OK button's background, to dialog_button_selector.
        if (reversePositiveColor) {
            okBtn.setBackgroundResource(R.drawable.dialog_button_selector);
        }
        final TextView content = ((TextView) window.findViewById(R.id.content));
        final View subPanel = window.findViewById(R.id.sub_panel);
        final TextView subInfo = ((TextView) window.findViewById(R.id.sub_info));

        // typeId chooses which parts are hidden, and any other value keeps the layout's defaults.
        // Types 2 and 8 have the same effect. Only type 7 shows the sub panel, so subText is
        // ignored for every other type.
        switch (typeId) {
            case 1: // 没有cancelBtn
                cancelBtn.setVisibility(View.GONE);
                break;
            case 2: // 没有图片和cancelBtn
                image.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                break;
            case 4: // 没有图片
                image.setVisibility(View.GONE);
                break;
            case 5: // 没有okBtn
                okBtn.setVisibility(View.GONE);
                break;
            case 6: // 没有图片和okBtn
                image.setVisibility(View.GONE);
                okBtn.setVisibility(View.GONE);
                break;
            case 7: // 显示附加信息
                subPanel.setVisibility(View.VISIBLE);
                subInfo.setVisibility(View.VISIBLE);
                subInfo.setText(subText);
                break;
            case 8: // 没有图片和cancelBtn
                image.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Both buttons share one zoom-out animation. Its listener at first only dismisses the
        // dialog, and startDismissAnimation replaces it when a click listener is given.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_zoomout);
        animation.setAnimationListener(new DismissAnimationListener());

        image.setImageResource(iconId);
        content.setText(message);
        cancelBtn.setText(cancelText);
        okBtn.setText(okText);

        if (canScale) {
            cancelBtn.setOnTouchListener(new ScaleTouchListener(cancelBtn, true, cancelListener, root, animation));
        } else {
            cancelBtn.setOnClickListener(new ClickAnimationListener(cancelListener, animation, root));
        }

        if (canScale) {
            okBtn.setOnTouchListener(new ScaleTouchListener(okBtn, false, onClickListener, root, animation));
        } else {
            // Without scaling, OK runs the caller's listener at once and then dismisses without
            // the zoom-out animation. Cancel plays the animation first.
            okBtn.setOnClickListener(new DismissClickListener(onClickListener));
        }

        return dialog;
    }

    /**
     * Package-private so the listener classes can close the dialog. Every exception is ignored,
     * including the one from a null dialog before the first showDialog call.
     */
    static void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * With a listener, the animation's listener becomes a ClickAfterAnimationListener that
     * dismisses the dialog and then calls back with v. With a null listener, whatever listener the
     * animation already has is kept.
     */
    static void startDismissAnimation(View v, View.OnClickListener onClickListener, Animation animation, View root) {
        if (null != onClickListener) {
            animation.setAnimationListener(new ClickAfterAnimationListener(onClickListener, v));
        }
        root.startAnimation(animation);
    }
}
