/*
 * Shows a five-page swipeable guide with one indicator dot per page, or goes straight to
 * GridTabActivity when the guide was already shown and the screen was not opened with the
 * from_more extra. Pages are inflated once in onCreate and handed to the pager adapter by
 * position. The page listener moves the focused dot and, on the first page change, may start one
 * traffic query whose reply arrives in updateUI and is saved to flowPrefs. The start button, or a
 * further swipe past the last page, ends in goToMain, which records the guide as shown.
 */
package com.box.llgj.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.android.view.ui.BaseActivity;
import com.box.base.util.BitmapLoader;
import com.box.base.util.Logger;
import com.box.llgj.R;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.entity.TrafficChecked;
import com.box.llgj.request.RequestHelper;
import com.box.llgj.request.TrafficRequest;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 欢迎：引导页
 * 
 */
public class WelComeGuideActivity extends BaseActivity implements View.OnClickListener {

	// 指示器控件容器
	private ViewGroup indicatorContainer;

	private ImageView startButton, indicatorView;

	private ImageView[] indicatorViews;

	/**
	 * Set from the from_more intent extra; when true the guide is shown even if it was already
	 * seen, and the value is passed on to GridTabActivity.
	 */
	private boolean fromMore;

	BitmapDrawable indicatorNormal;

	BitmapDrawable indicatorFocused;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fromMore = getIntent().getBooleanExtra("from_more", false);
		if (flowPrefs.isGuideShown() && !fromMore) {
			Intent it = new Intent(this, GridTabActivity.class);
			startActivity(it);
			// On this path no layout is built, so indicatorContainer stays null, which
			// exitActivity checks.
			PublicApplication.getPublicApplication(this).getActivityHelper().finishActivity(this);
		} else {
			LayoutInflater layoutInflater = getLayoutInflater();
			guideViews = new ArrayList<View>();
			// The last page holds the start button, so it is inflated separately to attach the
			// click listener before it is added at the end of the list.
			View enterView = layoutInflater.inflate(R.layout.item_guide06, null);
			startButton = (ImageView) enterView.findViewById(R.id.start_use);
			startButton.setOnClickListener(this);
			guideViews.add(layoutInflater.inflate(R.layout.item_guide01, null));
			guideViews.add(layoutInflater.inflate(R.layout.item_guide02, null));
			guideViews.add(layoutInflater.inflate(R.layout.item_guide03, null));
			guideViews.add(layoutInflater.inflate(R.layout.item_guide05, null));
			guideViews.add(enterView);

			// One indicator per page, so each array index matches the pager position used in
			// onPageSelected.
			indicatorViews = new ImageView[guideViews.size()];

			guideLayout = (ViewGroup) layoutInflater.inflate(R.layout.layout_welcome_guide, null);
			indicatorContainer = (ViewGroup) guideLayout.findViewById(R.id.viewGroup);

			guidePager = (ViewPager) guideLayout.findViewById(R.id.guidePages);

			// 加载指示点和正在位置图片
			loadIndicatorDrawables();
			for (int i = 0; i < guideViews.size(); i++) {
				indicatorView = new ImageView(this);
				// Each dot is 20 by 20 pixels, with 100 pixels of horizontal padding on either
				// side.
				indicatorView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				// 为了让指示点分开，做了位移处理
				indicatorView.setPadding(100, 0, 100, 0);
				indicatorViews[i] = indicatorView;
				// 默认选中的是第一张图片,此时第一个小圆点是选中状态
				if (i == 0) {
					indicatorViews[i].setBackgroundDrawable(indicatorFocused);
				} else {
					indicatorViews[i].setBackgroundDrawable(indicatorNormal);
				}
				indicatorContainer.addView(indicatorViews[i]);
			}

			setContentView(guideLayout);

			// The adapter reads guideViews and the listener reads indicatorViews, so both are
			// filled before they are attached.
			guidePager.setAdapter(new GuidePagerAdapter());
			guidePager.setOnPageChangeListener(new PageChangeListener());
		}
	};

	private ViewGroup guideLayout;

	private ViewPager guidePager;

	private ArrayList<View> guideViews;

	private TrafficRequest trafficRequest;

	/**
	 * Holds 4 only while the pager rests exactly on the last page, and 0 otherwise; onPageScrolled
	 * sets it.
	 */
	private int lastPage;

	/**
	 * -1 means no drag is pending on the last page; onPageScrollStateChanged counts from here.
	 */
	private int swipeCount = -1;

	private void queryTraffic() {
		// Sends only when flowPrefs allows it; the reply reaches updateUI through baseHandler and
		// is matched by the request id.
		if (flowPrefs.canQueryTraffic(this)) {
			trafficRequest = new TrafficRequest(this, 2,
					"http://203.0.113.54:8100/flow-service-assets-query/services/flow", baseHandler, 0);
			trafficRequest.send(RequestHelper.buildParams(this));
		}
	}

	/**
	 * Limits onPageSelected to one query per screen; updateUI clears it when the request fails, so
	 * a later page change tries again.
	 */
	private boolean trafficQueried = false;

	private void loadIndicatorDrawables() {
		this.indicatorNormal = BitmapLoader.loadDrawable(this, R.drawable.page_indicator);
		this.indicatorFocused = BitmapLoader.loadDrawable(this, R.drawable.page_indicator_focused);
	}

	@Override
	protected void updateUI(String result, int id, boolean isError) {
		try {
			if (isError) {
				trafficQueried = false;
			} else {
				// Replies to other requests are ignored; only the one whose id matches the traffic
				// request is parsed and stored.
				if (trafficRequest != null && trafficRequest.getRequestId() == id) {
					TrafficChecked checked = TrafficChecked.jsonToObject(result);
					flowPrefs.saveTrafficChecked(checked);
				}
			}
		} catch (JSONException e) {
			Logger.error(WelComeGuideActivity.class.getSimpleName(), e.getMessage(), e);
		} finally {
			// Runs on success, on error and on a parse failure alike.
			cancelProgressDialog();
		}
	}

	/**
	 * Serves the pre-inflated pages: instantiateItem adds the view at that position to the pager
	 * and returns the view itself, so isViewFromObject is an identity check and destroyItem only
	 * detaches the view for later reuse.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(guideViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(guideViews.get(position));
			return guideViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {

		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Scroll states are 0 idle, 1 dragging and 2 settling. While resting on the last page,
			// a drag that cannot move the pager gives 1 then 0: swipeCount goes from -1 to 0 and
			// stays 0, so the idle event opens the main screen. A drag back to page 3 makes
			// onPageScrolled clear lastPage, so the settling event resets the count to -1.
			if (lastPage == 4) {
				swipeCount += state;
				if (swipeCount == 0 && state == 0) {
					goToMain();
				}
			} else {
				swipeCount = -1;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Only an exact rest on the last page, with zero offset, arms the swipe-out check; any
			// other scroll position disarms it.
			if (position == 4 && positionOffset == 0 && positionOffsetPixels == 0) {
				lastPage = position;
			} else {
				lastPage = 0;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// 判断当前是哪一页，将其余页反显
			for (int i = 0; i < indicatorViews.length; i++) {
				indicatorViews[position].setBackgroundResource(R.drawable.page_indicator_focused);

				if (position != i) {
					indicatorViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}

			// isQueryEnabled gates the first query, and queryTraffic then checks canQueryTraffic
			// before it sends.
			if (flowPrefs.isQueryEnabled(getBaseContext()) && !trafficQueried) {
				queryTraffic();
				trafficQueried = true;
			}
		}

	}

	@Override
	public void onClick(View v) {
		goToMain();
	}

	private void goToMain() {
		// Stored so that the next launch takes the skip path in onCreate, unless the screen is
		// opened with from_more.
		flowPrefs.setGuideShown(true);
		Intent it = new Intent(this, GridTabActivity.class);
		it.putExtra("from_more", fromMore);
		// CLEAR_TOP finishes the activities above an existing GridTabActivity in the task instead
		// of stacking another one.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		exitActivity();
	}

	@Override
	public void exitActivity() {
		// Only the guide path builds these views; on the skip path they are null.
		if (indicatorContainer != null) {
			indicatorContainer.removeAllViews();
			guideLayout.removeAllViews();
		}
		PublicApplication.getPublicApplication(this).getActivityHelper().finishActivity(this);
	}
}
