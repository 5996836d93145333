/*
 * Circular progress view. It draws a full white ring, then a blue arc running clockwise from 12
 * o'clock for progress/maxProgress of the circle, then the progress number with a percent sign in
 * the middle. setProgress redraws from the UI thread. animate starts a ProgressThread that counts
 * from 0 to a target and writes progress through setProgressNotInUiThread. Starting a new
 * animation tells the previous thread to stop.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class NumberProgressBar extends View {

    private int maxProgress = 100;
    private int progress = 30;
    private int strokeWidth = 4;

    RectF arcBounds = new RectF();
    Paint paint = new Paint();
    private ProgressThread worker;
    

    
    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int progressWidth = getWidth();
        int progressHeight = getHeight();
        int arcWidth;
        int arcHeight;

        // The smaller side is used for both dimensions so the arc stays circular within a square
        // area.
        if (progressWidth != progressHeight) {
            int minValue = Math.min(progressWidth, progressHeight);
            arcWidth = minValue;
            arcHeight = minValue;
        } else {
            arcWidth = progressWidth;
            arcHeight = progressHeight;
        }

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        canvas.drawColor(Color.TRANSPARENT);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // The bounds are inset by half the stroke width so the stroke is not clipped at the view's
        // edges.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = arcWidth - strokeWidth / 2;
        arcBounds.bottom = arcHeight - strokeWidth / 2;

        canvas.drawArc(arcBounds, -90, 360, false, paint);

        paint.setColor(Color.rgb( 87,135, 182 ));
        // For example, progress 30 of 100 gives a 108-degree arc.
        canvas.drawArc(arcBounds, -90, 360.0f * ((float) progress / maxProgress), false, paint);

        paint.setStrokeWidth(1);
        // The text is the raw progress value, so with a maxProgress other than 100 it does not
        // match the arc's fraction.
        String progressString =  new StringBuilder().append(progress).append("%").toString();
        
        int absoluteTextSize = arcHeight/4;
        paint.setTextSize(absoluteTextSize);
        int textWidth = (int)paint.measureText(progressString,0,progressString.length());
        paint.setStyle(Paint.Style.FILL);
        // Text size is a quarter of the arc height. Putting the baseline half a text size below
        // the centre roughly centres the digits vertically.
        canvas.drawText(progressString, arcWidth/2-textWidth/2  , arcHeight/2  + absoluteTextSize/2 , paint);

    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Nothing is redrawn here; the new maximum applies on the next draw.
        this.maxProgress = maxProgress;
    }

    

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate is used because this runs on the worker thread, where invalidate cannot
        // be called.
        postInvalidate();
    }

    public void animate(int value, int animationDuration) {
        
        // The target of 0 is guarded against division by zero. Integer division truncates, so
        // value 300 over 1000 ms gives 3 ms per step.
        long sleepTime = animationDuration / (value == 0 ? 1 : value);
        // The old thread is not interrupted; it stops at its next check of running, so it may post
        // one more value before it stops.
        if(worker!=null) worker.running=false;
        worker = new ProgressThread(value, sleepTime);
        worker.start();
    }

    public class ProgressThread extends Thread {

        private int maxValue;
        private long delayMillis;
        /**
         * volatile so that the stop request written on the UI thread is seen by this thread.
         */
        public volatile boolean running=true;
       
        public ProgressThread(int maxValue, long delayMillis) {
            this.maxValue = maxValue;
            this.delayMillis = delayMillis;
        }
        
        @Override
        public void run() {

            // The bound is inclusive, so the loop runs maxValue + 1 steps and sleeps after each
            // one, including the last.
            for (int counter = 0; counter <= maxValue; counter ++) {
                if(running){
                    setProgressNotInUiThread(counter);
                } else {
                    return;
                }

                try {
                    sleep(delayMillis);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and counting goes on.
                    e.printStackTrace();
                }
            }
        }
        
    }
}
