/*
 * Shows one row per TrafficDetail with a date, a mobile-data string and a Wi-Fi string,
 * alternating the row background by position. Rows are recycled through a tag-stored holder, so
 * the background colour is set on every bind.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.entity.TrafficDetail;

import java.util.List;

public class TrafficDetailAdapter extends ArrayAdapter<TrafficDetail> {
	private final LayoutInflater inflater;

	public TrafficDetailAdapter(Context context, List<TrafficDetail> data,
			int gprsType, int wifiType) {
		super(context, 0, data);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_used_detail, null);
			viewHolder = new DetailViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DetailViewHolder) convertView.getTag();
		}
		// Even positions get #FAFAFA and odd positions get #F5F5F5.
		if (position % 2 == 0) {

			convertView.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
		TrafficDetail trafficData = getItem(position);
		// The date is read as a digit string and shown as characters 4–5, a dash, then everything
		// from index 6, so 12345678 shows as "56-78". With six or fewer digits the time text is
		// not set, and a recycled row keeps its earlier text.
		String date = String.valueOf(trafficData.getDate());
		if (date.length() > 6) {
			viewHolder.timeView.setText(date.substring(4, 6) + "-"
					+ date.substring(6, date.length()));
		}
		viewHolder.gprsView.setText(trafficData.getGprsStr());
		viewHolder.wifiView.setText(trafficData.getWifiStr());
		return convertView;
	}

	class DetailViewHolder {
		TextView timeView;
		TextView gprsView;
		TextView wifiView;

		public DetailViewHolder(View convertView) {
			timeView = (TextView) convertView.findViewById(R.id.detail_item_time);
			gprsView = (TextView) convertView.findViewById(R.id.detail_item_gprs);
			wifiView = (TextView) convertView.findViewById(R.id.detail_item_wifi);
		}

	}
}
