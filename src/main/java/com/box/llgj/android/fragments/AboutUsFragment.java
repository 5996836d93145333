/*
 * Builds the about page: it inflates the layout, logs an analytics event, puts the app logo above
 * a text view, and shows the installed version name taken from the application's package info. The
 * service agreement text is made clickable with this fragment as its listener, so taps reach
 * onClick, which opens ServiceAgreementActivity. onResume and onPause report page start and end to
 * the analytics agent under one fixed page name.
 */
package com.box.llgj.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.activity.ServiceAgreementActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于流量更客户端
 * 
 */
public class AboutUsFragment extends BaseFragment {
	/**
	 * Root of the inflated layout. It is set in onCreateView before initView runs, because
	 * initView finds every child view through it.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_layout_aboutus, container,
				false);
		MobclickAgent.onEvent(getActivity(), "v3_gywm_jm");
		// Must come after view is assigned, since initView calls view.findViewById.
		initView();
		return view;
	}

	private void initView() {
		// The logo bitmap is decoded and wrapped as a Drawable so it can be set as the top
		// compound drawable of the logo text view.
		Bitmap logo = BitmapUtil.decodeBitmap(getActivity(),
				R.drawable.qd_logo);
		Drawable logoDrawable = BitmapUtil
				.toDrawable(getActivity(), logo);
		String vName = ApplicationEx.getInstance().getPackageInfo().versionName;
		TextView logoView = (TextView) view.findViewById(R.id.about_llgj_Logo);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) logoView
				.getLayoutParams();
		// The top margin is given in dp and converted to pixels through BitmapUtil.dpToPx, so the
		// spacing is set from code rather than taken from the layout.
		rp.topMargin = BitmapUtil.dpToPx(getActivity(), 210);
		logoView.setCompoundDrawablesWithIntrinsicBounds(null, logoDrawable,
				null, null);
		// The params object was changed in place. Setting it again makes the view request a new
		// layout so the new margin takes effect.
		logoView.setLayoutParams(rp);

		final TextView about_us_version = (TextView) view
				.findViewById(R.id.about_us_version);
		about_us_version.setText("版本：" + vName);
		final TextView Service_Agreement = (TextView) view
				.findViewById(R.id.Service_Agreement);
		// The fragment is the listener (BaseFragment implements View.OnClickListener), so this tap
		// is routed to onClick below.
		Service_Agreement.setOnClickListener(this);
		RelativeLayout.LayoutParams rp2 = (RelativeLayout.LayoutParams) Service_Agreement
				.getLayoutParams();
		// The agreement text gets a 142dp top margin, a 20dp bottom margin and a 62dp height,
		// overriding whatever the layout declares.
		rp2.setMargins(0, BitmapUtil.dpToPx(getActivity(), 142), 0,
				BitmapUtil.dpToPx(getActivity(), 20));
		rp2.height = BitmapUtil.dpToPx(getActivity(), 62);
		Service_Agreement.setLayoutParams(rp2);
	}

	/**
	 * The page sends no requests through mBaseHandler, so there are no replies to handle.
	 */
	@Override
	protected void updateUI(String str, int requestId, boolean isNetError) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause, or the analytics agent
		// cannot pair the start with its end.
		MobclickAgent.onPageStart("AboutUsFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUsFragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Only the agreement view is handled; any other id falls through to the default and does
		// nothing.
		switch (v.getId()) {
		case R.id.Service_Agreement:
			Intent intent = new Intent(getActivity(),
					ServiceAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
