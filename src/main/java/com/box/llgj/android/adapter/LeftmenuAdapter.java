/*
 * Drives a side-menu list whose rows are special-cased by fixed position: row 0 is a header with
 * its own background, icon and headerTitle, row 2 shows stateText, row 7 can show a new-version
 * marker, and row 9 keeps its item title without selection styling. Every other row is coloured as
 * pressed or default depending on selectedPosition. The setters only store values and do not
 * refresh the list, so callers must call notifyDataSetChanged after changing them.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.entity.LeftmenuItem;

import java.util.ArrayList;

public class LeftmenuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LeftmenuItem> items;
	/**
	 * Defaults to 0, which is the header row and is excluded from highlighting, so no row looks
	 * selected until this is set.
	 */
	private int selectedPosition;
	private String headerTitle;
	/**
	 * Shown in row 2 until it is replaced through setStateText.
	 */
	private String stateText = "打开";
	private boolean showNewVersion;

	public LeftmenuAdapter(Context context) {
		this.context = context;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	public void setShowNewVersion(boolean showNewVersion) {
		this.showNewVersion = showNewVersion;
	}

	public void setStateText(String stateText) {
		this.stateText = stateText;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Must be called before the adapter is used, because getCount, getItem and getView read items
	 * without a null check.
	 */
	public void setItems(ArrayList<LeftmenuItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeftmenuViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new LeftmenuViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_leftmenu, null);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.newVersionImg = (ImageView) convertView
					.findViewById(R.id.new_version_img);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LeftmenuViewHolder) convertView.getTag();
		}
		LeftmenuItem item = items.get(position);
		viewHolder.titleView.setText(item.getTitle());
		// Row 0 replaces the item title with headerTitle and sets a drawable background that no
		// other branch sets.
		if (position == 0) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.sz_topbj));
			viewHolder.iconView.setImageResource(R.drawable.sz_tx);
			viewHolder.titleView.setText(headerTitle);
		} else if (position == 9) {
			viewHolder.titleView.setText(item.getTitle());
		} else if (position == 2) {
			viewHolder.stateView.setText(stateText);
		} else if (position == 7) {
			// The marker's visibility is changed only while binding row 7; no other row touches
			// it.
			if (showNewVersion) {
				viewHolder.newVersionImg.setVisibility(View.VISIBLE);
				viewHolder.newVersionImg.setImageBitmap(BitmapUtil.decodeBitmap(context,
						R.drawable.sz_tshd));
			} else {
				viewHolder.newVersionImg.setVisibility(View.INVISIBLE);
			}
		}
		// Rows 0 and 9 keep whatever colours and icon they already have; every other row gets its
		// icon, text colours and background from the selection state.
		if (position != 0 && position != 9) {
			if (position == selectedPosition) {
				// getIcons() must hold at least two ids: index 1 is the selected icon and index 0
				// the default one.
				viewHolder.iconView.setImageResource(item.getIcons()[1]);
				viewHolder.titleView.setTextColor(context.getResources().getColor(
						R.color.leftmenu_text_color_pressed));
				viewHolder.stateView.setTextColor(context.getResources().getColor(
						R.color.leftmenu_text_color_pressed));
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.leftmenu_color_pressed));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.leftmenu_color_default));
				viewHolder.titleView.setTextColor(context.getResources().getColor(
						R.color.leftmenu_text_color_default));
				viewHolder.stateView.setTextColor(context.getResources().getColor(
						R.color.leftmenu_text_color_default));
				viewHolder.iconView.setImageResource(item.getIcons()[0]);
			}
		}
		return convertView;
	}

	static class LeftmenuViewHolder {
		ImageView iconView;
		TextView titleView;
		ImageView newVersionImg;
		TextView stateView;
	}

}
