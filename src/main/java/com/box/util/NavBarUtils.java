/*
 * Sets the decor view's system UI flags, replacing any flags set before, so other visibility flags
 * are cleared.
 */
package com.box.util;

import android.view.View;

public class NavBarUtils {

    /** 隐藏虚拟导航栏(沉浸式, 滑动边缘时临时出现) */
    public static void hideNavigationBar(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
