/*
 * Draws a month of traffic as a line chart over a radial-gradient background, and lets the user
 * touch it to read one day's value or, with two fingers, the total for a range. setWindowsWH must
 * run first: it takes the view size from the display width and a dimension, and loadResources then
 * derives the margins, the chart size and the scaled bitmaps that buildPoints and every draw step
 * read. setTrafficData builds the item list through DetailTrafficItem.trafficList, maps each item
 * to a screen point and invalidates. onTouch records finger positions and a show flag, and onDraw
 * reads them to choose between drawLabel and drawRangeSelection.
 */
package com.box.llgj.canvas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.box.common.image.BitmapLoader;
import com.box.llgj.R;
import com.box.llgj.format.FlowFormatter;
import com.box.llgj.entity.DetailTrafficItem;
import com.box.llgj.util.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流量明细绘制图表
 */
public class TrafficDetialView extends View implements View.OnTouchListener {
	
	float viewWidth,viewHeight;
	/**
	 * Static, like topPadding and sidePadding, so every instance shares whatever values the latest
	 * loadResources call wrote.
	 */
	private static float  leftMargin;
	/**
	 * Starts at 1 and only loadResources resizes it; the chart baseline sits at chartHeight +
	 * sidePadding in all the drawing code.
	 */
	private float chartHeight = 1f;
	private static float topPadding;
	private static float sidePadding;
	private float yScale;
	private float pointSpacing;
	private float labelHeight;
	private float chartWidth=1f;
	/**
	 * Parallel to trafficItems: points.get(i) is the screen position of trafficItems.get(i),
	 * because setTrafficData passes trafficItems to buildPoints.
	 */
	private List<PointF> points = new ArrayList<PointF>();
	private List<DetailTrafficItem> trafficItems = new ArrayList<DetailTrafficItem>();
	private DisplayMetrics displayMetrics;
	private Bitmap gradientLine, lastPoint, trendLine, movePoint;
	private Drawable tooltipBackground;
	private DetailTrafficItem maxItem;
	/**
	 * Toggled on every ACTION_DOWN and on every single-pointer ACTION_UP, so a tap shows the
	 * selection while the finger is down and hides it on release.
	 */
	private boolean showSelection = false;
	/**
	 * touchX2 equals touchX unless a second pointer is down, and the draw methods overwrite both
	 * fields with clamped values.
	 */
	private float touchX,touchX2;
	private int pointerCount;
	/**
	 * A value of 2 switches the unit suffix to minutes; a value of 1 changes one FlowFormatter
	 * argument.
	 */
	private int timeUnit;

	public TrafficDetialView(Context context) {
		super(context);
	}

	public TrafficDetialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Only this constructor registers the touch listener.
		this.setOnTouchListener(this);
	}

	public TrafficDetialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	private void buildPoints(List<DetailTrafficItem> data) {
		// Scaling runs first because each y below uses yScale and each x uses pointSpacing.
		updateScale(data);
		if (points != null && points.size() > 0) {
			points.clear();
		}
		for (int i = 0; i < data.size(); i++) {
			// Screen y grows downward, so the flow is subtracted from the baseline: with a
			// baseline of 221 and yScale 2, a flow of 80 lands at y 61.
			float y = (chartHeight + sidePadding-data.get(i)
					.getFlow() * yScale);

			// With pointSpacing 21 and leftMargin 14, item 3 lands at x 77.
			float x = i * pointSpacing + leftMargin;
			PointF pointF = new PointF(x, y);
			points.add(pointF);
		}

	}
	
	/**
	 * pointSpacing is chartWidth / count + 1, so 30 items on a 600 px chart are 21 px apart.
	 * yScale puts the maximum flow at 4/5 of chartHeight - 5: with max 80 and chartHeight 205 it
	 * is 200 / 100 = 2, so the peak sits 160 px above the baseline. When every flow is 0, yScale is
	 * 0 and all points sit on the baseline.
	 */
	private void updateScale(List<DetailTrafficItem> data) {
		maxItem = findMaxItem(data);
		pointSpacing =  (chartWidth / (data.size()))+1;
		yScale = maxItem.getFlow() == 0 ? 0 : (chartHeight - 5) / (maxItem.getFlow() + maxItem.getFlow() / 4);
	}
	/**
	 * The strict test returns the first of several equal maxima; if no item's flow exceeds that of
	 * a freshly made DetailTrafficItem, that fresh item comes back, so the result is never null.
	 */
	private  static DetailTrafficItem findMaxItem(List<DetailTrafficItem> data) {
		DetailTrafficItem item = new DetailTrafficItem();
		for(int i =0;i<data.size();i++){
			if (data.get(i).getFlow() > item.getFlow()){
				item = data.get(i);
			}
		}
		return item;
	}
	/**
	 * The month's first day goes to trafficList as an integer of the form yyyyMM01, together with
	 * the given date's value; setWindowsWH must already have run, or the points are laid out
	 * against the 1-pixel default sizes.
	 */
	public void setTrafficData(Date date,List<DetailTrafficItem> data,int type) {
		DetailTrafficItem item=new DetailTrafficItem();
		this.timeUnit = type;
		trafficItems = item.trafficList(Integer.parseInt(DateParser.format(
				date, "yyyyMM") + "01"), DateParser.toDateValue(date), data);
		buildPoints(trafficItems);
		invalidate();
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Kept for onDraw, which picks the range view when two or more pointers were down at the
		// last event.
		pointerCount = event.getPointerCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX(0);
			showSelection = showSelection ? false : true;
			// With one finger, touchX2 equals touchX, so the range starts out empty.
			touchX2 = touchX;
			if(pointerCount >= 2){
				touchX2 = event.getX(1);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pointerCount < 2) {
				showSelection = showSelection ? false : true;
				break;
			}
			// lifting during a multi-touch gesture does not redraw
			return true;
		case MotionEvent.ACTION_MOVE:
			// A one-finger drag moves only touchX; touchX2 keeps its last value.
			touchX = event.getX(0);
			if (pointerCount >= 2) {
				touchX2 = event.getX(1);
			}
			break;
		}
		// Every event, including actions not matched above, ends in a redraw.
		invalidate();
		return true;
	}

	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Draw background
		int[] chartColors = { Color.parseColor("#0073b3"),
				Color.parseColor("#001a27") };
		Paint paint = new Paint();
		// The gradient is centred on the view with a radius of half its width; MIRROR reflects the
		// colours beyond that radius.
		paint.setShader(new RadialGradient(viewWidth / 2, viewHeight/2, viewWidth/2,
				chartColors, null, Shader.TileMode.MIRROR));
		canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

		
		Paint mPaint=new Paint();
		// The same paint is passed on to the selection drawing, so the text size that drawChart
		// sets is still in effect when the labels are measured.
		drawChart(canvas, mPaint);

		// Drawn after the chart so the marker and tooltip sit on top of it. Two or more pointers
		// select a range; one shows a single day. Nothing is selected before data has been set.
		if (showSelection && points.size() > 0) {
			if (pointerCount >= 2) {
				drawRangeSelection(canvas, mPaint);
			} else {
				drawLabel(canvas, mPaint);
			}
		}
	}
	
	
	private void drawLabel(Canvas canvas, Paint paint) {
		
		// Clamping writes back into touchX, so later draws start from the clamped value.
		if (touchX <points.get(0).x){
			touchX = points.get(0).x;
		}
		if (touchX > points.get(points.size()-1).x){
			touchX = points.get(points.size()-1).x;
		}
		// Draw Vertical Line
		drawMarker(canvas, paint, touchX, showSelection);
		
		// Label
		DetailTrafficItem data = findItemAt(touchX );
		String timestamp = null;
		String[] dayuseFlow = null;
		if(data!=null) {
			
			float flow = data.getFlow();
			
			if (timeUnit == 1) {
				dayuseFlow = FlowFormatter.format(timeUnit, flow,1,true,0);
			} else {
				dayuseFlow = FlowFormatter.format(timeUnit, flow,0,true,0);
			}
			
			// Keeps the characters after the first six of the date value; they become the day
			// number shown before "日".
			timestamp = String.valueOf(data.getDate()).substring(6);
		}
		String unit=timeUnit==2? "分钟" : "M";
		
		String labelText = timestamp + "日" + dayuseFlow[0]+unit;
		// Measured with the text size drawChart left on this paint, before the size is set again
		// below.
		float textWidth = paint.measureText(labelText) + sidePadding;
		float labelWidth = sidePadding / 2.5f + textWidth;
		float y = sidePadding;

		float labelX;
		// Three placements keep the box on screen; with labelWidth 100 on a 720 px view, touchX 30
		// gives labelX 0, touchX 700 gives 600 + sidePadding, and touchX 300 centres the box at
		// 250.
		if (touchX < labelWidth / 2) {
			labelX = 0;
		} else if (touchX > viewWidth - labelWidth / 2) {
			labelX = touchX - labelWidth + sidePadding;
		} else {
			labelX = touchX - labelWidth / 2;
		}

		float lableRightSize = labelWidth + labelX;
		
		tooltipBackground.setBounds((int) labelX, (int) y,
				(int) lableRightSize, (int) (y + this.labelHeight));
		tooltipBackground.draw(canvas);

		paint.setTextSize(getResources().getDimension(
				R.dimen.font_size_12sp));
		paint.setColor(Color.BLACK);
		
		// trendLine was scaled to chartHeight, so the first terms nearly cancel and the baseline
		// of the text falls near sidePadding + (labelHeight + sidePadding) / 2, inside the box
		// that starts at y = sidePadding.
		float labelY = chartHeight - trendLine.getHeight() + sidePadding
				+ (this.labelHeight + sidePadding) / 2;
		
		labelX = labelX + sidePadding / 1.5f;

		canvas.drawText(labelText, labelX, labelY, paint);
	}

	/**
	 * Scans from index 0 and returns the first item whose point lies within chartWidth / count - 1
	 * of x, which is not always the nearest one: with 600 px and 30 points the window is 19 px but
	 * points are 21 px apart, so a touch 15 px right of point 3 returns item 3 even though point 4
	 * is 6 px away.
	 */
	private DetailTrafficItem findItemAt(float x) {
		for (int i = 0; i < points.size(); i++) {
			if ((x - points.get(i).x) <= chartWidth / points.size() - 1
					&& (x - points.get(i).x) >= -(chartWidth / points.size() - 1)) {
				return trafficItems.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Redraws the curve between the two touches in orange, puts markers on them, and shows a box
	 * with the summed flow of the covered days.
	 */
	private void drawRangeSelection(Canvas canvas,Paint paint) {
		paint.setColor(Color.rgb(240, 150, 40));
		paint.setStrokeWidth(4);
		
		if (touchX <points.get(0).x){
			touchX = points.get(0).x;
		}
		if (touchX > points.get(points.size()-1).x){
			touchX = points.get(points.size()-1).x;
		}
		if (touchX2 <points.get(0).x){
			touchX2 = points.get(0).x;
		}
		if (touchX2 > points.get(points.size()-1).x){
			touchX2 = points.get(points.size()-1).x;
		}
		
		// Each index is either the point at x or the right end of the segment that x falls in, so
		// the line from the interpolated touch position to that point continues the curve without
		// a gap.
		int rangeSelectionStartIndex = findNearestIndex(touchX);
		int rangeSelectionStopIndex = findNearestIndex(touchX2);
		if(rangeSelectionStartIndex < rangeSelectionStopIndex){
			float y = interpolateY(touchX);
			canvas.drawLine(touchX, y, points.get(rangeSelectionStartIndex).x, points.get(rangeSelectionStartIndex).y,
						paint);
			for(int i = rangeSelectionStartIndex ; i < rangeSelectionStopIndex ; i++){
				PointF summery = points.get(i);
				if(i +1 == points.size()){
					canvas.drawBitmap(lastPoint, summery.x - lastPoint.getWidth() / 2,
							summery.y - lastPoint.getHeight() / 2, paint);
					break;
				}
				PointF next = points.get(i + 1);
				canvas.drawLine(summery.x, summery.y, next.x, next.y, paint);
				canvas.drawPoint(summery.x, summery.y, paint);
			}
			y = interpolateY(touchX2);
			canvas.drawLine(points.get(rangeSelectionStopIndex).x, points.get(rangeSelectionStopIndex).y, touchX2, y,
					paint);
			
		}
		if(rangeSelectionStartIndex > rangeSelectionStopIndex){
			float y = interpolateY(touchX2);
			canvas.drawLine(touchX2, y, points.get(rangeSelectionStopIndex).x, points.get(rangeSelectionStopIndex).y,
					paint);
			for (int i = rangeSelectionStopIndex; i < rangeSelectionStartIndex; i++) {
				PointF summery = points.get(i);
				if (i + 1 == points.size()) {
					canvas.drawBitmap(lastPoint,
							summery.x - lastPoint.getWidth() / 2, summery.y
									- lastPoint.getHeight() / 2, paint);
					break;
				}
				PointF next = points.get(i + 1);
				canvas.drawLine(summery.x, summery.y, next.x, next.y, paint);
				canvas.drawPoint(summery.x, summery.y, paint);
			}
			y = interpolateY(touchX);
			canvas.drawLine(
					points.get(rangeSelectionStartIndex).x,
					points.get(rangeSelectionStartIndex).y, touchX, y, paint);
		}
		// Two touches in the same segment have no point between them, so they are joined directly.
		if(findSegmentIndex(touchX) == findSegmentIndex(touchX2)){
			canvas.drawLine(touchX, interpolateY(touchX), touchX2, interpolateY(touchX2),
						paint);
		}
		float startX = 0;
		
		float rangeLabelCenterX = 0;
		
		float dayuseFlow = 0;
		String timestamp1 = "";
		String timestamp2 = "";
		String[] dayuseFlowStr = {"0"};
		
		// With points at x 10, 31, 52 and 73, touches at 40 and 60 give indices 2 and 3, so items
		// 1 to 3 are summed and labelled from item 1's day to item 3's day.
		if(touchX<touchX2){
			rangeLabelCenterX = Math.abs(touchX2-touchX)/2+touchX;
			// Index 0 is raised to 1 so that start - 1 stays a valid index.
			if(rangeSelectionStartIndex == 0 )
				rangeSelectionStartIndex = 1;
			for(int i = rangeSelectionStartIndex - 1; i <= rangeSelectionStopIndex ; i++){
				dayuseFlow += trafficItems.get(i).getFlow();
			}
			timestamp1 = String.valueOf(trafficItems.get(rangeSelectionStartIndex - 1).getDate()).substring(6);
			timestamp2 = String.valueOf(trafficItems.get(rangeSelectionStopIndex).getDate()).substring(6);
			
		}
		if(touchX > touchX2){
			rangeLabelCenterX = Math.abs(touchX-touchX2)/2+touchX2;
			if(rangeSelectionStopIndex == 0 )
				rangeSelectionStopIndex = 1;
			for(int i = rangeSelectionStopIndex - 1; i <= rangeSelectionStartIndex ; i++){
				dayuseFlow += trafficItems.get(i).getFlow();
			}
			timestamp1 =  String.valueOf(trafficItems.get(rangeSelectionStopIndex - 1).getDate()).substring(6);
			timestamp2 = String.valueOf(trafficItems.get(rangeSelectionStartIndex).getDate()).substring(6);
		}
		// Equal touches leave the sum at 0 and both day strings empty.
		if(touchX == touchX2){
			rangeLabelCenterX = Math.abs(touchX);
		}
		
		drawMarker(canvas, paint,touchX, showSelection);
		if(pointerCount >= 2){
			drawMarker(canvas, paint,touchX2, showSelection);
		}
		
		if (timeUnit == 1) {
			dayuseFlowStr = FlowFormatter.format(timeUnit, dayuseFlow,1,true,0);
			
		} else {
			dayuseFlowStr = FlowFormatter.format(timeUnit, dayuseFlow,0,true,0);
		}
		
		String unit=timeUnit==2? "分钟" : "M";
		
		String labelText = timestamp1 + "-" + timestamp2 + "日使用" + dayuseFlowStr[0]
		 		+ unit;
		int labelWidth = (int) (paint.measureText(labelText) + sidePadding);
		int labelHalfWidth = labelWidth / 2;
		// This box is sidePadding taller than the single-day box.
		float labelHeight = this.labelHeight + sidePadding;
		float y = sidePadding;
		float x = rangeLabelCenterX - labelHalfWidth + sidePadding;
		float labelRightX = x + labelWidth + sidePadding / 2.0f;
		tooltipBackground.setBounds((int) x, (int) y, (int) labelRightX, (int) (y + labelHeight));
		tooltipBackground.draw(canvas);
		paint.setTextSize(getResources().getDimension(R.dimen.font_size_12sp));
		paint.setColor(Color.BLACK);

		float labelY = chartHeight + sidePadding - trendLine.getHeight()
				+ (this.labelHeight + sidePadding) / 2;
		startX = x + sidePadding / 1.5f;
		canvas.drawText(labelText, startX, labelY, paint);
	}
	
	/**
	 * Returns the index of a point exactly at x, otherwise the right end of the segment that
	 * strictly contains x, otherwise 0; with points at 10, 31 and 52, x 40 gives 2 and x 31 gives
	 * 1.
	 */
	private int findNearestIndex(float currentX) {
		for (int i = 0; i < points.size() - 1; i++) {
			PointF current = points.get(i);
			PointF next = points.get(i + 1);
			if (current.x < currentX && next.x > currentX) {
				return i + 1;
			} else if (current.x == currentX) {
				return i;
			} else if (next.x == currentX) {
				return i + 1;
			}
		}

		return 0;
	}
	/**
	 * Interpolates linearly on the first segment whose ends bracket x, ends included: with ends
	 * (100, 200) and (121, 160), x 110.5 gives 200 - 40/21 × 10.5 = 180.
	 */
	private float interpolateY(float x) {
		// This baseline value is the result when no segment brackets x or there are fewer than two
		// points.
		float y = chartHeight + sidePadding;

		PointF current = null;
		PointF next = null;
		for (int i = 0; i < points.size() - 1; i++) {
			if (points.get(i).x <= x && points.get(i + 1).x >= x) {
				current = points.get(i);
				next = points.get(i + 1);
				break;
			}
		}

		if (current != null || next != null) {
			float segmentWidth = next.x - current.x;
			float segmentHeight = next.y - current.y;
			float segmentSlope = segmentHeight / segmentWidth;
			float segmentY = segmentSlope * (x - current.x);
			y = current.y + segmentY;
			y = Math.abs(y);
		}
		return y;
	}
	
	
	/**
	 * Like findNearestIndex but with inclusive bounds, so a point shared by two segments counts as
	 * the right end of the earlier one; returns 0 when no segment holds x.
	 */
	private int findSegmentIndex(float x) {
		int index = 0;
		for (int i = 0; i < points.size() - 1; i++) {
			PointF current = points.get(i);
			PointF next = points.get(i + 1);
			if (current.x <= x&& next.x >= x) {
				index = i + 1;
				break;
			}
		}

		return index;
	}
	
	/**
	 * Draws the trend-line bitmap as a vertical bar centred at x, reaching from about sidePadding
	 * + 5 down to 5 px below the baseline, and the move-point bitmap on the curve at x.
	 */
	private void drawMarker(Canvas canvas, Paint paint, float x,boolean showSelection) {
		if (showSelection) {

			if (x < leftMargin) {
				x = leftMargin - trendLine.getWidth() / 2;
			}
			if (x > points.get(points.size()-1).x) {
				x = points.get(points.size()-1).x - trendLine.getWidth() / 2;
			}
			float y = chartHeight + sidePadding - trendLine.getHeight() + 5f;
			float trendLineX = (x - trendLine.getWidth() / 2);

			canvas.drawBitmap(trendLine, trendLineX, y, paint);

			float pointY = interpolateY(x);
			float pointX = x - movePoint.getWidth() / 2;
			canvas.drawBitmap(movePoint, pointX, pointY - movePoint.getWidth()
					/ 2, paint);
		}
	}
	
	/**
	 * Draws, each over the previous, the baseline, the day guides and labels, the dashed value
	 * grid and ruler, the gradient fill, the curve and the unit text.
	 */
	private void drawChart(Canvas canvas, Paint paint) {
		
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		
		Path path = new Path();
		PointF summary = new PointF();
		// Path y values are shifted up by sidePadding because the clipped bitmap is later drawn at
		// y = sidePadding; the closing edges lie below the bitmap's bottom edge, so the fill runs
		// down to the baseline.
		float top = sidePadding*2;
		
		path.moveTo(leftMargin , this.chartHeight + top);
		for (int i = 0; i < points.size(); i++) {
			summary = points.get(i);
			float summeryTop = summary.y-sidePadding;
			path.lineTo(summary.x, summeryTop);
		}
		path.lineTo(summary.x, chartHeight + sidePadding);
		path.lineTo(leftMargin, chartHeight + sidePadding);
		path.close();

		// chartHeight tall, matching the scaled gradient, so when it is drawn at y = sidePadding
		// its bottom edge is the baseline.
		Bitmap backeground = Bitmap.createBitmap((int) viewWidth,
				(int) chartHeight, Bitmap.Config.ARGB_8888);
		
		backeground = renderClipped(paint, path, backeground);
		
		
		canvas.drawLine(leftMargin, this.chartHeight + sidePadding,
					viewWidth - leftMargin, this.chartHeight + sidePadding,
					paint);
		
		paint.setTextSize(getResources().getDimension(
				R.dimen.font_size_12sp));
		float bottomPadding = getResources().getDimension(
				R.dimen.teaffic_day_padding_top);
		
		// Relies on points and trafficItems having the same length.
		for (int i = 0; i < trafficItems.size(); i++) {
			DetailTrafficItem item = trafficItems.get(i);
			PointF point = points.get(i);
			paint.setColor(Color.parseColor("#258cc9"));
			paint.setStrokeWidth(1);
			// A thin vertical guide per day, from the baseline up to sidePadding + 8.
			canvas.drawLine(point.x,
					chartHeight + sidePadding, point.x,
					sidePadding +5+3, paint);
			paint.setColor(Color.WHITE);
			String dataStr = String.valueOf(item.getDate()).substring(6);
			// The first and last labels always show, the others only on multiples of five, and the
			// second-to-last is blanked; days 1 to 31 show 1, 5, 10, 15, 20, 25 and 31.
			if(i>0 && i < trafficItems.size()-1){
				if (Integer.parseInt(dataStr) % 5 != 0||i==trafficItems.size()-2) {
					dataStr = "";
				}
			}
			canvas.drawText(dataStr, point.x,
					chartHeight + sidePadding+bottomPadding , paint);
		}
		
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The dash pattern is 3 px on and 3 px off, starting 3 px into the pattern.
		DashPathEffect effects = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 3);
		// 设置线条效果
		p.setStyle(Paint.Style.STROKE);
		// 设置抗锯齿
		p.setAntiAlias(true);
		// 设置线的宽度
		p.setStrokeWidth(1);
		// 设置轮廓的效果
		p.setPathEffect(effects);

		// Four equal bands up to chartHeight - 5 above the baseline; the largest flow reaches 4/5
		// of that height, between the third and fourth gridlines.
		float gridStep = (chartHeight - 5) /4;
		float  tickStep= gridStep / 10;
		
		for(int i =1 ;i <=4 ;i++){
			Path mPath =  new Path();
			p.setColor(Color.parseColor("#146ea2"));
			mPath.moveTo(leftMargin, chartHeight+ sidePadding-i*gridStep);
			mPath.lineTo(viewWidth - leftMargin,   chartHeight + sidePadding-i*gridStep);
			canvas.drawPath(mPath,p);
		}
		
		// Each band gets a ruler: a 10 px tick at its gridline, then 11 ticks a tenth of a band
		// apart below it, the middle one 10 px long and the rest 5 px, drawn in the white left by
		// the label loop.
		for(int i=1;i<=4;i++){
			paint.setStrokeWidth(1);
			canvas.drawLine(leftMargin, chartHeight + sidePadding -i*gridStep,
					leftMargin + 10,  chartHeight + sidePadding -i*gridStep,paint);
			for(int j=0;j<=10;j++){
				if(j==5){
					canvas.drawLine(leftMargin, j*tickStep + ( chartHeight + sidePadding -i*gridStep), leftMargin + 10, j*tickStep + (  chartHeight + sidePadding -i*gridStep), paint);
				}else{
					canvas.drawLine(leftMargin, j*tickStep + ( chartHeight + sidePadding -i*gridStep), leftMargin + 5, j*tickStep + (  chartHeight + sidePadding -i*gridStep), paint);
				}
			}
		}
		
		
		// Drawn after the grid, so the fill covers the grid under the curve, and the curve goes on
		// top of the fill.
		canvas.drawBitmap(backeground, 0,sidePadding, paint);
		for (int ix = 0; ix < points.size(); ix++) {
			paint.setStrokeWidth(3);
			PointF summery = points.get(ix);
			// Only the last point gets a drop line to the baseline and the end-point bitmap.
			if (ix +1== points.size()) {
				paint.setStrokeWidth(1);
				canvas.drawLine(summery.x, summery.y, summery.x, chartHeight + sidePadding,
						paint);
				canvas.drawBitmap(lastPoint, summery.x - lastPoint.getWidth() / 2,
						summery.y - lastPoint.getHeight() / 2, paint);
				break;
			}

			PointF next = points.get(ix + 1);
			canvas.drawLine(summery.x, summery.y, next.x, next.y, paint);
			canvas.drawPoint(summery.x, summery.y, paint);
		}
	
		String unit=timeUnit==2? "分钟" : "M";
		canvas.drawText(unit, leftMargin/2+3, sidePadding + sidePadding/8, paint);
		
	}

	/**
	 * Draws the pre-scaled gradient into the given bitmap through the curve's clip path, so only
	 * the area under the curve is coloured; the draw filter adds anti-aliasing and bitmap
	 * filtering to draws on that canvas, and the same bitmap is returned.
	 */
	private Bitmap renderClipped(Paint paint, Path clipPath,
			Bitmap backeground) {
		Canvas clipCanvas = new Canvas(backeground);
		clipCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		clipCanvas.clipPath(clipPath, Region.Op.INTERSECT);
		clipCanvas.drawBitmap(gradientLine, 0, 0, paint);
		return backeground;
	}

	/**
	 * Must run before setTrafficData and before the first draw, because the sizes and bitmaps both
	 * of them use are set here.
	 */
	public void setWindowsWH(DisplayMetrics displayMetrics){
		this.displayMetrics = displayMetrics;
		
		viewHeight =getResources().getDimension(R.dimen.flow_detail_canvas_hight);
		viewWidth = displayMetrics.widthPixels;
		loadResources();
	}
	
	/**
	 * A view 720 px wide and 270 px high gives leftMargin 14.4, sidePadding 21.6, topPadding 36
	 * and chartHeight 205.2; at density 2, chartWidth is 720 - 36 × 1.35 = 671.4.
	 */
	public void loadResources() {
		leftMargin = viewWidth * 0.02f;
		sidePadding = viewHeight * 0.08f;
		topPadding = viewWidth * 0.05f;
		labelHeight = getResources().getDimension(R.dimen.traffic_dreeg_height);
		
		gradientLine = BitmapLoader.load(getContext(),
				R.drawable.energy_gradient_line);
		chartWidth = viewWidth - topPadding * (2.7f / displayMetrics.density);
		chartHeight = viewHeight - sidePadding * 3;

		int gradientLineW = gradientLine.getWidth();
	
		// Stretches the gradient to exactly the chart bitmap's size so that renderClipped can draw
		// it at the origin.
		float gradientLineScaleX = viewWidth / gradientLineW;
		float gradientLineScaleY = (chartHeight / gradientLine
				.getHeight());
		gradientLine = scaleBitmap(gradientLine, gradientLineScaleX,
				gradientLineScaleY);

		trendLine = BitmapLoader.load(getContext(),
				R.drawable.energy_trendline);
		int trendLineH = trendLine.getHeight();
		float trendLineScaleX = 1;
		// Only the height changes, to chartHeight, which drawMarker and the label positions rely
		// on.
		float trendLineScaleY = chartHeight / trendLineH;
		trendLine = scaleBitmap(trendLine, trendLineScaleX, trendLineScaleY);

		lastPoint = BitmapLoader.load(getContext(),
				R.drawable.energy_trendpoint_last);
		lastPoint = scaleBitmap(lastPoint, 0.8f, 0.8f);

		movePoint = BitmapLoader.load(getContext(),
				R.drawable.energy_trendpoint_move);
		movePoint = scaleBitmap(movePoint, 0.8f, 0.8f);

		tooltipBackground = getResources().getDrawable(R.drawable.btn_white);

	}
	
	 /**
	  * Recycles the input after building the scaled bitmap, so callers must replace their
	  * reference with the result, as loadResources does; a scale of 0.8 turns 50 × 50 into 40 ×
	  * 40.
	  */
	 public Bitmap scaleBitmap(Bitmap bitmap, float scaleX,
				float scaleY) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			Bitmap results = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, false);
			bitmap.recycle();
			return results;
		}
}
