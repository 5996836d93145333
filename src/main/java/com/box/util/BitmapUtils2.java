package com.box.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * 按 768x1280 设计稿换算尺寸、解码图片资源。
 * 尺寸参数为设计稿像素, 负值(MATCH_PARENT/WRAP_CONTENT)原样保留。
 */
public class BitmapUtils2 {

    /** 宽度方向换算 */
    public static int scaleWidth(Context context, int size) {
        return size < 0 ? size : Math.round(size * DimenUtil.scale);
    }

    /** 高度方向换算 */
    public static int scaleHeight(Context context, int size) {
        return size < 0 ? size : Math.round(size * DimenUtil.scaleHeight);
    }

    /** dp 转 px */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** 按资源密度解码 */
    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** scaleToScreen 为 true 时把图片原始像素当作设计稿像素换算到屏幕, 否则同 decodeBitmap */
    public static Bitmap loadBitmap(Context context, int resId, boolean scaleToScreen) {
        if (!scaleToScreen)
            return decodeBitmap(context, resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        return Bitmap.createScaledBitmap(bitmap, scaleWidth(context, bitmap.getWidth()),
                scaleWidth(context, bitmap.getHeight()), true);
    }

    public static Drawable getDrawable(Context context, int resId, boolean scaleToScreen) {
        return new BitmapDrawable(context.getResources(), loadBitmap(context, resId, scaleToScreen));
    }

    /** 解码并缩放到设计稿尺寸 width x height */
    public static Bitmap decodeScaledBitmap(Context context, int resId, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(decodeBitmap(context, resId), scaleWidth(context, width),
                scaleHeight(context, height), filter);
    }

    /** 按设计稿尺寸设置 View 的宽高并应用到 View */
    public static void setLayoutSize(View view, LayoutParams params, int width, int height) {
        params.width = scaleWidth(view.getContext(), width);
        params.height = scaleHeight(view.getContext(), height);
        view.setLayoutParams(params);
    }

    /** 设置图片并按设计稿尺寸设置宽高 */
    public static void setImageAndSize(ImageView view, LayoutParams params, int resId, int width, int height) {
        view.setImageResource(resId);
        setLayoutSize(view, params, width, height);
    }

    /** 设置背景并按设计稿尺寸设置宽高 */
    public static void setBackgroundAndSize(View view, LayoutParams params, int resId, int width, int height) {
        view.setBackgroundResource(resId);
        setLayoutSize(view, params, width, height);
    }
}
