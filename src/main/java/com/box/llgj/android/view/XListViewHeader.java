/*
 * Header for a pull-to-refresh list whose visible height is set from outside. It starts at height
 * 0 with bottom gravity, so the content stays anchored to the bottom as the height grows. setState
 * switches among normal (0), ready (1) and loading (2), rotating the arrow 180 degrees on entering
 * or leaving ready and swapping the arrow for a progress bar while loading.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.box.llgj.R;

public class XListViewHeader extends LinearLayout {
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	private final int rotateAngle = 180;

	private ProgressBar progressBar;
	private ImageView arrowView;
	private TextView hintView;

	private LinearLayout headerView;
	// 0 = normal, 1 = ready, 2 = loading
	private int state = 0;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(headerView, lp);
		setGravity(Gravity.BOTTOM);

		arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Both animations pivot on the arrow's centre and fill after, so the arrow stays turned
		// once the 180 ms rotation ends; up goes from 0 to -180 and down goes back to 0.
		rotateUpAnimation = new RotateAnimation(0, -rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(180);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-rotateAngle, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(180);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int newState) {
		// A call with the current state does nothing, so running animations don't restart.
		if (newState == state)
			return;

		if (newState == 2) {
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (newState) {
		case 0:
			// Only a change from ready to normal rotates the arrow back; coming from loading, the
			// animation is cleared and the arrow just reappears unrotated.
			if (state == 1) {
				arrowView.startAnimation(rotateDownAnimation);
			}
			if (state == 2) {
				arrowView.clearAnimation();
			}
			hintView.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1:
			if (state != 1) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUpAnimation);
				hintView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2:
			hintView.setText(R.string.xlistview_header_hint_loading);
			break;
		}

		state = newState;
	}

	public void setVisiableHeight(int height) {
		// Negative heights are clamped to 0.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, which can lag a value just passed to setVisiableHeight
		// until the next layout pass.
		return headerView.getHeight();
	}

}
