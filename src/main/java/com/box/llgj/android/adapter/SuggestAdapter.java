/*
 * Binds Suggest entries to rows that show an icon, a name and a time, recycling row views through
 * a tag-stored holder; the inflater is created once in the constructor.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.entity.Suggest;

import java.util.List;

public class SuggestAdapter extends ArrayAdapter<Suggest> {
	private final LayoutInflater inflater;
	private final Context context;

	public SuggestAdapter(Context context, List<Suggest> data) {
		super(context, 0, data);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_guide, null);
			viewHolder = new SuggestViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SuggestViewHolder) convertView.getTag();
		}
		Suggest suggest = getItem(position);

		// The icon bitmap is decoded again on every bind from the entry's image value, which is
		// passed where other calls pass a drawable resource id.
		viewHolder.iconView.setImageBitmap(BitmapUtil.decodeBitmap(context,
				suggest.getAppImage()));
		viewHolder.nameView.setText(suggest.getSuggestName());
		viewHolder.timeView.setText(suggest.getSuggestTime());
		return convertView;
	}

	class SuggestViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView timeView;

		/**
		 * The icon is sized to 100×100 only once, when the row is first inflated, so rebinding
		 * does not resize it.
		 */
		public SuggestViewHolder(View convertView) {
			iconView = (ImageView) convertView.findViewById(R.id.guide_item_icon);
			BitmapUtil.setLayoutSize(iconView, iconView.getLayoutParams(), 100, 100);
			nameView = (TextView) convertView.findViewById(R.id.guide_item_name);
			timeView = (TextView) convertView.findViewById(R.id.guide_item_time);
		}
	}
}
