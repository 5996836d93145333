/*
 * Binds per-app traffic entries into list rows, each showing a shortened label, a formatted
 * traffic amount, a horizontal bar and the app icon. getView reuses row views through a tag-stored
 * holder. The bar width of each row is scaled against baseGprs, the value captured when row 0 is
 * bound, so row 0 must be bound before the others for the widths to be relative to it.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.llgj.R;
import com.box.llgj.android.entity.AppTraffic;
import com.box.llgj.android.traffic.TrafficFormatter;

import java.math.BigDecimal;
import java.util.List;

public class AppTrafficAdapter extends ArrayAdapter<AppTraffic> {
	private final Context context;
	/**
	 * Traffic of the item at position 0, refreshed every time that row is bound, and the divisor
	 * for every bar width.
	 */
	private float baseGprs;

	public AppTrafficAdapter(Context context, List<AppTraffic> appTraffic) {
		super(context, 0, appTraffic);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppTrafficViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_applist, null);
			viewHolder = new AppTrafficViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AppTrafficViewHolder) convertView.getTag();
		}
		AppTraffic appTraffic = getItem(position);
		if (position == 0) {
			baseGprs = appTraffic.getGprs();
		}
		String appLabel = appTraffic.getAppLabel();
		// Labels longer than 14 characters keep their first 13 and get "...", so a 20-character
		// label becomes 16 characters; a 14-character label is shown whole.
		if (appLabel.length() > 14) {
			appLabel = appLabel.substring(0, 13) + "...";
		}
		viewHolder.nameView.setText(appLabel);
		Float gprs = appTraffic.getGprs();
		// The traffic value is divided by 1024 before TrafficFormatter turns it into text with one
		// decimal place, rounded half up.
		viewHolder.sizeView.setText(TrafficFormatter.formatTrafficText(1,
				Float.valueOf(gprs.floatValue() / 1024.0f), 1, false,
				BigDecimal.ROUND_HALF_UP));
		// bar width relative to the first (largest) entry
		int width = (int) (gprs / baseGprs * (DimenUtil.screenWidth.intValue() * 0.54f));
		// Example: gprs 512, baseGprs 2048 and a screen width of 1080 give 0.25 × 583.2 = 145.8,
		// truncated to 145; row 0 itself gets the full 54 percent of the width.
		BitmapUtil.setLayoutSize(viewHolder.trafficView,
				viewHolder.trafficView.getLayoutParams(), width,
				30);
		// The app name is used as a package name to look up the icon; if that package is not
		// found, the stack trace is printed and the icon view is left unchanged.
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo packageInfo = pm.getApplicationInfo(
					appTraffic.getAppName(), 0);
			Drawable icon = packageInfo.loadIcon(pm);
			viewHolder.iconView.setImageDrawable(icon);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private final class AppTrafficViewHolder {

		TextView nameView;
		TextView sizeView;
		ImageView iconView;
		View rightLine;
		View trafficView;

		/**
		 * Fixes the icon at 90×90 and the divider at 1×80 once, when the row view is first
		 * inflated.
		 */
		public AppTrafficViewHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.text_name);
			sizeView = (TextView) convertView.findViewById(R.id.text_size);
			iconView = (ImageView) convertView.findViewById(R.id.image_icon);
			rightLine = convertView.findViewById(R.id.rightLine);
			trafficView = convertView.findViewById(R.id.trafficView);
			BitmapUtil.setLayoutSize(iconView, iconView.getLayoutParams(), 90,
					90);
			BitmapUtil.setLayoutSize(rightLine,
					rightLine.getLayoutParams(), 1,  80);
		}

	}
}
