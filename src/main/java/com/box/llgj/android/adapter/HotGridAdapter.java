/*
 * Fills a grid of shortcut cells from HotItem entries, each cell with an image, a text label and
 * an optional badge. Cell views are recycled through a tag-stored holder, so every bind resets the
 * badge, margin, image, size and text rather than relying on earlier state.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;

import java.util.ArrayList;

public class HotGridAdapter extends ArrayAdapter<HotGridAdapter.HotItem> {
	private final Context context;

	public HotGridAdapter(Context context, ArrayList<HotItem> data) {
		super(context, 0, data);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotGridViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hot_gridview, null);
			viewHolder = new HotGridViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HotGridViewHolder) convertView.getTag();
		}
		HotItem item = getItem(position);
		// The badge is set only for the exact label "去除 ", with its trailing space, and cleared
		// for every other cell.
		if (item.label.equals("去除 ")) {
			viewHolder.newBadge.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.sy_new));
		} else {
			viewHolder.newBadge.setImageBitmap(null);
		}
		// The cast requires the item image to sit inside a RelativeLayout; its top margin is
		// recomputed through BitmapUtil.scaleHeight on every bind.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.itemImage
				.getLayoutParams();
		params.topMargin = BitmapUtil.scaleHeight(context, 10);
		viewHolder.itemImage.setLayoutParams(params);
		// A fresh bitmap is loaded from the item's resource id each time a cell is bound, and the
		// view is then sized to 100×101.
		viewHolder.itemImage.setImageBitmap(BitmapUtil.loadBitmap(
				context, item.imageRes, false));
		BitmapUtil.setLayoutSize(viewHolder.itemImage,
				viewHolder.itemImage.getLayoutParams(), 100, 101);
		viewHolder.itemText.setText(item.label);
		return convertView;
	}

	private final class HotGridViewHolder {
		ImageView newBadge;
		ImageView itemImage;
		TextView itemText;

		public HotGridViewHolder(View convertView) {
			newBadge = (ImageView) convertView.findViewById(R.id.ImageNew);
			itemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
			itemText = (TextView) convertView.findViewById(R.id.ItemText);
		}
	}

	/**
	 * Plain data holder: label is shown under the image and compared for the badge, and imageRes
	 * is the drawable resource loaded into the cell.
	 */
	public static class HotItem {
		public String label;
		public int imageRes;
	}
}
