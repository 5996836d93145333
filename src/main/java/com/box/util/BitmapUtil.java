/*
 * Provides bitmap and view-size helpers. drawBadge paints a red numbered circle onto a copy of a
 * bitmap. The decode helpers load resources with sampling, density handling or screen scaling. The
 * remaining methods convert sizes drawn for a 768x1280 design to screen pixels through the
 * DimenUtil factors. They then apply those sizes to views through setLayoutSize.
 */
package com.box.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

public class BitmapUtil {

    public static Bitmap drawBadge(Bitmap bitmap, String number) {

        // 获取原始图片的宽与高
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The radius is 23% of the width, rounded up. The centre sits one radius in from the
        // top-right corner, so the circle touches the top and right edges; for w=100 the centre is
        // (77,23) with radius 23.
        int radius = (int) Math.ceil(w * 0.23);
        int offsetH = radius;
        int offsetW = w - radius;

        // 创建新的空的图片
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);

        cv.drawBitmap(bitmap, 0, 0, null);// 在0，0坐标开始画入原始图片

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setColor(Color.WHITE);
        cv.drawCircle(offsetW, offsetH, radius, p);

        p.setColor(Color.parseColor("#ff3000"));
        // Drawing a red circle 2px smaller over the white one leaves a 2px white ring.
        cv.drawCircle(offsetW, offsetH, radius - 2, p);

        // Text size is 18 scaled by DimenUtil.density, falling back to 16 when that product is not
        // positive.
        int size = (int) Math.ceil(DimenUtil.density * 18);
        p.setTextSize(size > 0 ? size : 16);
        p.setColor(Color.WHITE);
        p.setTypeface(Typeface.MONOSPACE);
        Rect rect = new Rect();
        p.getTextBounds(number, 0, number.length(), rect);

        // x moves 2px left for each extra character, and y adds half the text height to centre the
        // digits. For w=100 and "3": x = 100-46+3+3 = 60.
        cv.drawText(number, w - radius * 2 + 3 + (5 - number.length() * 2), rect.height() / 2 + offsetH, p);

        // A save followed at once by restore leaves the canvas state unchanged.
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 恢复

        return newb;
    }

    /**
     * 根据宽高缩略图
     */
    public static Bitmap decodeSampledThumbnail(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so the sample size is chosen before
        // any pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // extractThumbnail then scales and centre-crops the sampled bitmap to exactly reqWidth x
        // reqHeight.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // 根据bitmap宽高显示图片
        return ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight);
    }

    /**
     * 计算缩放比
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The ratio comes from the shorter side. For 2000x1000 with a 500x500 request it is
        // 1000/500 = 2. A ratio under 0.5 rounds to 0, which BitmapFactory treats like 1.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }
            else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

        }
        return inSampleSize;
    }

    /**
     * Bitmap转Drawable
     * 
     * @param bitmap 源
     * @return 生成的Drawable
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 固定写法。
     */
    public static Bitmap decodeDensityScaled(Resources r, int resId) {
        TypedValue value = new TypedValue();
        // openRawResource fills value with the resource's density. Using it as inTargetDensity
        // sets the target density equal to the source density, so the decode does no density
        // scaling.
        r.openRawResource(resId, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(r, resId, opts);
    }

    /*
     * 按 768x1280 设计稿换算尺寸、解码图片资源。
     * 尺寸参数为设计稿像素, 负值(MATCH_PARENT/WRAP_CONTENT)原样保留。
     */

    /** 宽度方向换算 */
    public static int scaleWidth(Context context, int size) {
        // With DimenUtil.scale 1.5, a design width of 100 becomes 150.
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
        // inScaled false keeps the resource's raw pixel size whatever its density folder. Both
        // dimensions are then scaled by the width factor, so the aspect ratio is kept.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        return Bitmap.createScaledBitmap(bitmap, scaleWidth(context, bitmap.getWidth()),
                scaleWidth(context, bitmap.getHeight()), true);
    }

    public static Drawable getDrawable(Context context, int resId, boolean scaleToScreen) {
        return toDrawable(context, loadBitmap(context, resId, scaleToScreen));
    }

    /** 解码并缩放到设计稿尺寸 width x height */
    public static Bitmap decodeScaledBitmap(Context context, int resId, int width, int height, boolean filter) {
        // Width and height are scaled by separate factors, so the aspect ratio can change; the
        // decoded bitmap is density-scaled first.
        return Bitmap.createScaledBitmap(decodeBitmap(context, resId), scaleWidth(context, width),
                scaleHeight(context, height), filter);
    }

    /** 按设计稿尺寸设置 View 的宽高并应用到 View */
    public static void setLayoutSize(View view, LayoutParams params, int width, int height) {
        // params is changed in place and set again on the view so the new size takes effect.
        params.width = scaleWidth(view.getContext(), width);
        params.height = scaleHeight(view.getContext(), height);
        view.setLayoutParams(params);
    }

    /** 设置图片并按设计稿尺寸设置宽高 */
    public static void setImageAndSize(ImageView view, LayoutParams params, int resId, int width, int height) {
        // The image or background is applied first, then the scaled size.
        view.setImageResource(resId);
        setLayoutSize(view, params, width, height);
    }

    /** 设置背景并按设计稿尺寸设置宽高 */
    public static void setBackgroundAndSize(View view, LayoutParams params, int resId, int width, int height) {
        view.setBackgroundResource(resId);
        setLayoutSize(view, params, width, height);
    }
}
