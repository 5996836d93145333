/*
 * Draws a square percentage gauge: a grey background and a water bitmap clipped to an inset
 * square, a base bitmap overlay drawn over them, then the percent text. updateLevel stores the
 * number, derives the water's vertical offset, swaps the water bitmap when the style changes, and
 * starts or restarts an AnimationThread. The thread posts falling horizontal offsets to the view's
 * handler, and each message moves the shared matrix and invalidates, so onDraw repaints the water
 * sliding left. The fields degree, waterY, matrix and waterBitmap are shared by these paths.
 */
package com.box.llgj.canvas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.box.common.util.BitmapLoader;
import com.box.common.util.BitmapUtil;
import com.box.common.util.Logger;
import com.box.llgj.R;

/**
 * 带水位动画的百分比视图
 */
public class WaterView extends View {

    private final String tag = "WaterView";
    private Bitmap baseBitmap;
    private Bitmap waterBitmap;
    private Drawable overlay;

    /**
     * Inset of the clip square, 61 design units scaled, e.g. 61 px when scale is 1.
     */
    Float clipInset;
    private Context context;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    /**
     * Side length in pixels, 30% of the screen height, used for both measured width and height.
     */
    private int size;
    private Float baseY;          //水底层的高度
    private Float waterY = baseY;  // 水高度
    /**
     * Shown until updateLevel runs; being three digits, it takes the left-shifted text position.
     */
    private int degree = 105;
    /**
     * Starts at 0 because the constructor loads the style-0 resource, so updateLevel with style 0
     * does not decode it again.
     */
    private int styleIndex = 0;
    private AnimationThread animThread;
    /**
     * Layout constants assume a 420-unit square; e.g. a 1600 px tall screen gives size 480 and
     * scale about 1.143, so baseY is 400.
     */
    private float scale;

    public WaterView(Context context) {
        this(context, null);
    }


    public WaterView(Context context,
                     AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterView(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Decoded at about 52% of the screen width and also wrapped as the overlay drawn on top of
        // the water.
        this.baseBitmap = decodeResource(context, R.drawable.sy_llq);
        this.size = Math.round(BitmapUtil.screenHeight * 0.30f);

        scale = size / 420f;
        clipInset = 61f * scale;
        baseY = 350f * scale;
        overlay = BitmapLoader.toDrawable(context, baseBitmap);
        this.waterBitmap = BitmapUtil.loadBitmap(context, R.drawable.sy_llb_btn);
        // Starts with the water bitmap's right edge on the view's right edge.
        this.matrix.setTranslate(getEnd(), baseY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always reports a size-by-size square.
        setMeasuredDimension(size, size);

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the thread's current offset, applied as the water's x translation.
            setDegree(msg.what);
        }

        ;
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Confines background and water to the inset square; restore comes before the overlay so
        // the overlay is drawn at full size.
        canvas.clipRect(clipInset, clipInset, size - clipInset, size - clipInset);
        canvas.drawColor(Color.parseColor("#ececec"));
        // waterBitmap is null after decoding hit an OutOfMemoryError; the water is not drawn then.
        if (waterBitmap != null) {
            canvas.drawBitmap(waterBitmap, matrix, null);
        }
        canvas.restore();
        overlay.setBounds(0, 0, size, size);
        overlay.draw(canvas);

        paint.setTextSize(Math.round(80 * BitmapUtil.scaleY));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FFFFFF"));

        // With scale 1, x is 145; degree 100 moves it to 120 and degree 5 moves it to 170, roughly
        // centring the digits.
        float x = (size - 130f * scale) / 2f;
        if (degree > 99)
            x -= scale * 25f;      //三位数左移
        else if (degree < 10)
            x += scale * 25f;     //一位数右移
        float y = 300f * scale;
        float digitalWidth = paint.measureText(degree + "");
        canvas.drawText(degree + "", x, y, paint);
        paint.setTextSize(Math.round(48 * BitmapUtil.scaleY));
        // The percent sign starts where the digits end, using the width measured at the larger
        // text size.
        canvas.drawText("%", x + digitalWidth, y, paint);
    }

    private void translateTo(float x) {
        // Only the horizontal part comes from the thread; the vertical part is the waterY set in
        // updateLevel.
        matrix.setTranslate(x, waterY);
    }

    private void setDegree(float degree) {
        translateTo(degree);
        invalidate();
    }

    // 水图片右边与视图右边对齐时的横坐标
    private int getEnd() {
        // Negative when the bitmap is wider than the view, e.g. size 480 and width 1327 give -847,
        // which is where the animation stops.
        return Float.valueOf(size - waterBitmap.getWidth()).intValue();
    }

    public void updateLevel(int degree, int style) {
        this.degree = degree;

        float temp = 1f - Float.valueOf(this.degree) / 100;
        // 100% gives 46*scale, the top, and 0% gives 341*scale; 50% gives 193.5*scale, so a higher
        // percentage raises the water.
        waterY = (295f * temp + 46f) * scale;
        // A negative degree still updates the text and waterY, but changes no bitmap and starts no
        // animation.
        if (this.degree >= 0) {
            if (this.styleIndex != style) {
                if (waterBitmap != null) {
                    Logger.log("WaterView", "回收旧的图片");
                    // The old bitmap is recycled before the new one is decoded, so both are not
                    // held at once.
                    waterBitmap.recycle();
                    waterBitmap = null;
                }
                waterBitmap = decodeScaled(getStyleRes(style), 1327f * BitmapUtil.scaleX, 380f * BitmapUtil.scaleY);
                styleIndex = style;
            }
            if (waterBitmap != null) {
                // A running thread is rewound to offset 0 with a new end instead of starting a
                // second thread.
                if (animThread != null && animThread.running) {
                    Logger.log("WaterView", "让线程重新开始");
                    animThread.progress = 0;
                    animThread.end = getEnd();
                } else {
                    Logger.log("WaterView", "重新初始化线程");
                    animThread = new AnimationThread();
                    animThread.start();
                }
            }
        }
    }

    private int getStyleRes(int style) {
        int res = R.drawable.sy_llb_btn;
        // Styles 1 and 2 select alternate bitmaps; any other value falls back to the default.
        switch (style) {
            case 1:
                res = R.drawable.sy_llb_btnh;
                break;
            case 2:
                res = R.drawable.sy_llb_btnye;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Returns null if decoding runs out of memory, after requesting a garbage collection; callers
     * test for null.
     */
    private Bitmap decodeScaled(int resId, Float swidth, Float sheight) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapLoader.decodeSampledBitmap(context.getResources(), resId, Math.round(swidth), Math.round(sheight));

        } catch (OutOfMemoryError oom) {
            System.gc();
        }
        return bitmap;
    }

    public Bitmap decodeResource(Context context, int resId) {
        Bitmap bitmap = null;

        try {
            float baseSize = BitmapUtil.screenWidth * 0.52f;
            bitmap = BitmapLoader.decodeSampledBitmap(context.getResources(), resId, Math.round(baseSize), Math.round(baseSize));
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    private class AnimationThread extends Thread {
        boolean running = true;
        /**
         * Offset 0 places the bitmap's left edge on the view's left edge.
         */
        int progress = 0;
        // Taken while waterBitmap is set, so the loop never reads the bitmap, which updateLevel
        // may null while swapping styles.
        int end = getEnd();

        @Override
        public void run() {

            try {
                // The loop steps one pixel left every 5 ms and posts each offset to the handler.
                // If end is -200, that is about 200 steps.
                while (running && progress != end) {
                    sleep(5);
                    Message message = new Message();
                    message.what = progress;
                    handler.sendMessage(message);
                    progress--;
                }
                // Lets the next updateLevel start a fresh thread instead of rewinding this one.
                running = false;

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
;};
