/*
 * A square percentage gauge: a background bitmap, shifted by a Matrix, sits under a day or night
 * water mask, with degree drawn on top as a large number and a "%" sign. setLevel sets the
 * vertical offset from the level and starts or restarts a WaveThread. Every 5 ms the thread posts
 * a decreasing offset to handler, which runs on the thread that created the view. There each
 * offset becomes the matrix's x translation, and the view is invalidated, so the background slides
 * left until offset reaches endOffset. offset and running are volatile because the worker and
 * handler threads share them.
 */
package com.box.llgj.android.view;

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

import com.box.util.Logger;
import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.llgj.R;

import java.util.Date;

public class WaterView extends View {

	private final String tag = "WaterView";

	private final Matrix matrix = new Matrix();

	private final Paint paint = new Paint();

	private final Drawable maskDrawable;

	private Bitmap backgroundBitmap;

	private final Bitmap waterBitmap;

	private final int waveSize;

	private final int endOffset;
	private       int offsetY = 0;
	private       int degree = 100;
	private       int backgroundType = 1 ;
	private       WaveThread waveThread;

	private final Context context;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setOffsetX(msg.what);
		}
	};

	public WaterView(Context context) {
		this(context, null);
	}

	public WaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		Date date = new Date();
        int hour = date.getHours();
        if (hour >= 6 && hour < 18){
        	waterBitmap = BitmapUtil.decodeBitmap(context, R.drawable.sy_sl);
        }else{
        	waterBitmap = BitmapUtil.decodeBitmap(context, R.drawable.sy_sl_night);
        }
		
		// The view is a square whose side is the mask bitmap width minus 10 px.
		waveSize = waterBitmap.getWidth() - 10;
		maskDrawable = BitmapUtil.toDrawable(context, waterBitmap);
		
		 backgroundBitmap  = BitmapUtil.decodeBitmap(context, R.drawable.sy_slbj03);
		 
		 // The slide stops here; with waveSize 500, a background 1000 wide and 16 dp = 32 px, it
		 // is -532, so the animation takes 532 one-pixel steps of at least 5 ms each.
		 endOffset = waveSize - backgroundBitmap.getWidth() - BitmapUtil.dpToPx(context, 16);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(waveSize, waveSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.parseColor("#ececec"));
		// The background is drawn through the matrix so the translation moves it, and the mask is
		// painted over it.
		canvas.drawBitmap(backgroundBitmap, matrix, null);
		maskDrawable.setBounds(0, 0, waveSize, waveSize);
		maskDrawable.draw(canvas);
		
		paint.setTextSize(Math.round(80 * DimenUtil.scale));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true); 
		paint.setColor(Color.parseColor("#FFFFFF"));
		// Three-digit values shift left by 26 dp and single digits shift right, keeping the number
		// roughly centred.
		float percentNumX = (waveSize - BitmapUtil.dpToPx(context, 118))/2.0F;
		int textMargin = BitmapUtil.dpToPx(context, 26); 
		if(degree > 99){
			percentNumX = percentNumX - textMargin;
		}else if (degree < 10){
			percentNumX = percentNumX + textMargin;
		}
		float percentNumY = BitmapUtil.dpToPx(context, 230);
		float degreewidth = paint.measureText(degree + "");
		canvas.drawText(degree + "", percentNumX, percentNumY, paint);
		
		paint.setTextSize(Math.round(48 * DimenUtil.scale));
		// The "%" sign follows the width of the number, measured at the larger text size before
		// the size changes.
		canvas.drawText("%", percentNumX + degreewidth, percentNumY, paint);

	}

	private void translate(float translateX) {
		matrix.setTranslate(translateX, offsetY);
	}

	private void setOffsetX(float offsetX) {
		translate(offsetX);
		invalidate();
	}

	public void setLevel(int level, int type) {
		degree = level;
		// The offset drops the background as the level falls: level 100 gives 0, level 50 gives
		// 172 dp and level 0 gives 344 dp.
		offsetY =BitmapUtil.dpToPx(context, (int) (344 * (1 - Float.valueOf(degree) / 100)));
		if (degree >= 0) {
			// A new background is decoded only when the type changes, and the old bitmap is
			// recycled first.
			if (backgroundType != type) {
				if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
					Logger.logInfo(tag, "回收旧的图片");
					backgroundBitmap.recycle();
					backgroundBitmap = null;
				}
				backgroundBitmap = BitmapUtil.decodeBitmap(context, getBackgroundRes(type));
				backgroundType = type;
			}
			if (backgroundBitmap != null) {
				// A thread that is still running is rewound to offset 0 instead of being replaced.
				if (waveThread != null && waveThread.running) {
					Logger.logInfo(tag, "让线程重新开始");
					waveThread.offset = 0;
				} else {
					Logger.logInfo(tag, "重新初始化线程");
					waveThread = new WaveThread();
					waveThread.start();
				}
			}
		}
	}

	/**
	 * Type 1 and type 2 have their own images; any other type falls back to sy_slbj.
	 */
	private int getBackgroundRes(int type) {
		int res = R.drawable.sy_slbj;
		switch (type) {
		case 1:
			res = R.drawable.sy_slbj03;
			break;
		case 2:
			res = R.drawable.sy_slbj02;
			break;
		}
		return res;
	}

	private class WaveThread extends Thread {

		volatile boolean running = true;

		volatile int offset = 0;

		@Override
		public void run() {
			try {
				// Each loop sends the current offset as msg.what, and the worker clears running
				// when offset reaches endOffset or running is cleared.
				while (running && offset != endOffset) {
					sleep(5);
					Message msg = new Message();
					msg.what = offset;
					handler.sendMessage(msg);
					offset--;
				}
				running = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}
}
