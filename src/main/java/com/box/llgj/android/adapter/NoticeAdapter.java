/*
 * Lists notices, each with a selection checkbox and a read or unread marker. Instead of recycling
 * convertView, getView builds one row view per position and keeps it in viewCache for the
 * adapter's lifetime, rebinding the current item each time. Checked states come from an external
 * map keyed by notice id, while checkbox clicks report the row position to the
 * DetailsSelectListener. setSelectMode and setCheckedStates both refresh the list.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.callback.DetailsSelectListener;
import com.box.llgj.android.entity.Notice;

import java.util.ArrayList;

public class NoticeAdapter extends ArrayAdapter<Notice> {
	/**
	 * Holds one inflated row per position and never evicts it; if the data changes, the row cached
	 * at a position is rebound to whichever item is now there.
	 */
	private final SparseArray<View> viewCache = new SparseArray<View>();
	private final Resources resources;
	private final Drawable checkedDrawable;
	private final Drawable uncheckedDrawable;
	/**
	 * Keyed by notice id, not by position; while it is null, getView leaves each box's checked
	 * state as it is.
	 */
	private SparseBooleanArray checkedStates;
	private final DetailsSelectListener listener;

	public boolean selectMode;

	public NoticeAdapter(Context context, ArrayList<Notice> data,
			DetailsSelectListener listener) {
		super(context, 0, data);
		this.listener = listener;
		resources = context.getResources();
		uncheckedDrawable = new BitmapDrawable(BitmapUtil.decodeBitmap(context,
				R.drawable.xx_wx));
		checkedDrawable = new BitmapDrawable(BitmapUtil.decodeBitmap(context,
				R.drawable.xx_yx));
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		super.notifyDataSetChanged();
	}

	public void setCheckedStates(SparseBooleanArray checkedStates) {
		this.checkedStates = checkedStates;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoticeViewHolder viewHolder;
		if (viewCache.get(position) == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_notice, null);
			BitmapUtil.setLayoutSize(convertView,
					new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT), AbsListView.LayoutParams.MATCH_PARENT,
					95);
			viewHolder = new NoticeViewHolder(convertView);
			convertView.setTag(viewHolder);
			viewCache.put(position, convertView);
		} else {

			convertView = viewCache.get(position);
			viewHolder = (NoticeViewHolder) convertView.getTag();
		}
		Notice item = getItem(position);
		viewHolder.contentView.setText(item.getContent());

		if (checkedStates != null) {
			// SparseBooleanArray.get returns false for an absent id, so notices missing from the
			// map show unchecked.
			Boolean select = checkedStates.get(item.getId());
			if (select != null && select.booleanValue()) {
				viewHolder.selectBox.setChecked(true);
			} else {
				viewHolder.selectBox.setChecked(false);
			}
		}

		// Must follow setChecked so that the custom button drawable matches the state just set.
		updateCheckBox(viewHolder.selectBox);

		// A new listener is attached on every bind so that it captures the current position. The
		// box has already toggled when onClick runs, so isChecked gives the new state, which is
		// drawn and then reported.
		viewHolder.selectBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox box = (CheckBox) v;
				updateCheckBox(box);
				listener.onSeletedDetails(position, box.isChecked());
			}
		});
		// INVISIBLE rather than GONE keeps the box's space, so the content does not shift when
		// select mode toggles.
		if (selectMode) {
			viewHolder.selectBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectBox.setVisibility(View.INVISIBLE);
		}

		// isRead 0 means unread; only the read branch changes the marker background and the
		// content colour.
		if (item.getIsRead() == 0) {
			viewHolder.readView.setText("未读");
		} else {
			viewHolder.readView.setText("已读");
			viewHolder.readView.setBackgroundDrawable(resources
					.getDrawable(R.drawable.notice_read));
			viewHolder.contentView.setTextColor(resources
					.getColor(R.color.color_606366));
		}
		return convertView;
	}

	private void updateCheckBox(CheckBox box) {
		if (box.isChecked()) {
			box.setButtonDrawable(checkedDrawable);
		} else {
			box.setButtonDrawable(uncheckedDrawable);
		}
	}

	public final class NoticeViewHolder {
		public CheckBox selectBox;
		public TextView contentView;
		public TextView readView;

		public NoticeViewHolder(View convertView) {
			selectBox = (CheckBox) convertView.findViewById(R.id.select);
			contentView = (TextView) convertView.findViewById(R.id.content);
			readView = (TextView) convertView.findViewById(R.id.read);
			applyLayout();
		}

		/**
		 * Gives the checkbox 50×50 and fixed widths of 500 and 82 to the content and the marker,
		 * whose heights wrap their content.
		 */
		private void applyLayout() {
			BitmapUtil.setLayoutSize(selectBox,
					selectBox.getLayoutParams(), 50,  50);
			BitmapUtil.setLayoutSize(contentView,
					contentView.getLayoutParams(), 500,
					AbsListView.LayoutParams.WRAP_CONTENT);
			BitmapUtil.setLayoutSize(readView, readView.getLayoutParams(), 82,
					AbsListView.LayoutParams.WRAP_CONTENT);
		}
	}
}
