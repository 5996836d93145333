/*
 * Holds screen metrics in public static fields, which keep their defaults of 1 and 0 until init
 * runs. dpToPx and spToPx read the densities captured there, so calling them earlier treats every
 * unit as one pixel.
 */
package com.box.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与设计稿换算。init 之后 screenWidth/screenHeight 为真实像素, scale 为屏宽与设计稿宽之比,
 * scaleHeight 为高度比例(autoScale 为 false 时与 scale 相同, 保持宽高比)。
 */
public class DimenUtil {

    public static float density = 1f;
    public static float scaledDensity = 1f;
    public static float scale = 1f;
    public static float scaleHeight = 1f;
    public static Integer screenWidth = 0;
    public static Integer screenHeight = 0;

    public static void init(Context context, int designWidth, int designHeight, boolean autoScale) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Example: a 1080 px wide screen with designWidth 720 gives scale 1.5.
        scale = (float) dm.widthPixels / designWidth;
        scaleHeight = autoScale ? (float) dm.heightPixels / designHeight : scale;
    }

    public static int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel, so 1.5 dp at density 1.5 gives 2.
        return Math.round(dp * density);
    }

    public static float spToPx(float sp) {
        return sp * scaledDensity;
    }
}
