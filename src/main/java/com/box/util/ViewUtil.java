/*
 * Wires listeners onto views. Each method installs an anonymous listener that captures its
 * arguments, so the view keeps references to the hint, reminder view or container it was set up
 * with for as long as the listener stays installed.
 */
package com.box.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {

    /** 获得焦点时隐藏提示文字, 失去焦点时恢复 */
    public static void addHintToggleOnFocus(final EditText editText) {
        // The hint is read once at setup, so losing focus restores this value even if the hint is
        // changed later.
        final CharSequence hint = editText.getHint();
        // Replaces any focus listener already set on the field.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setHint(hasFocus ? null : hint);
            }
        });
    }

    /** 输入超过 maxLength 时在 remindView 显示 msgRes, 不截断输入 */
    public static void limitInputLength(EditText editText, final int maxLength, final TextView remindView,
            final int msgRes) {
        // addTextChangedListener adds rather than replaces, so calling this twice on one field
        // installs two watchers.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with maxLength 10, typing the eleventh character shows the message, and
                // deleting it again clears remindView.
                if (s.length() > maxLength) {
                    remindView.setText(msgRes);
                } else {
                    remindView.setText(null);
                }
            }
        });
    }

    /** 在容器上盖一层引导图, 点击后移除 */
    public static void showOverlayImage(Activity activity, int containerId, int drawableRes) {
        // The container must be a ViewGroup present in the activity's current layout; otherwise
        // the cast or addView fails.
        final ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        final ImageView overlay = new ImageView(activity);
        overlay.setImageResource(drawableRes);
        // FIT_XY stretches the image to fill the container without keeping its aspect ratio.
        overlay.setScaleType(ImageView.ScaleType.FIT_XY);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each overlay removes only itself, so stacked overlays are dismissed one tap at a
                // time, topmost first.
                container.removeView(overlay);
            }
        });
        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
