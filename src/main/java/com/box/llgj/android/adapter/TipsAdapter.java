/*
 * Shows each Tips entry as a row holding its title and one shared arrow image, reusing inflated
 * rows through TipsViewHolder.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.entity.Tips;

import java.util.List;

/**
 * 提示信息列表
 */
public class TipsAdapter extends ArrayAdapter<Tips>
{
	private final LayoutInflater inflater;
	/**
	 * Decoded once in the constructor and handed to every row, so binding a row does no bitmap
	 * decoding.
	 */
	private final BitmapDrawable arrowDrawable;

	private final int verticalPadding;
	private final int horizontalPadding;

	public TipsAdapter(Context context, List<Tips> objects)
	{
		super(context, 0, objects);
		this.inflater = LayoutInflater.from(context);
        this.arrowDrawable = new BitmapDrawable(context.getResources(), BitmapUtil.decodeBitmap(context, R.drawable.ts_jt));

		// Both paddings come from BitmapUtil.scaleDimen, not raw pixels, with 48 used for
		// horizontal and 24 for vertical.
		this.verticalPadding = BitmapUtil.scaleWidth(context, 24);
		this.horizontalPadding = BitmapUtil.scaleWidth(context, 48);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TipsViewHolder holder;

		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.item_tips, null);
			// Padding is applied only when a row is first inflated; recycled rows keep what they
			// already have, so binding never sets it again.
			convertView.setPadding(horizontalPadding, verticalPadding, verticalPadding, verticalPadding);

			holder = new TipsViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (TipsViewHolder) convertView.getTag();
		}

		Tips tips = getItem(position);
		holder.titleView.setText(tips.getTitle());
		holder.arrowView.setImageDrawable(this.arrowDrawable);

		return convertView;
	}

	/**
	 * Caches the two child views found once per inflated row, so later binds skip findViewById.
	 */
	private final class TipsViewHolder
	{
		TextView titleView;
		ImageView arrowView;

		public TipsViewHolder(View v)
		{
			this.titleView = (TextView) v.findViewById(R.id.tips_title);
			this.arrowView = (ImageView) v.findViewById(R.id.tips_arrow);
		}
	}
}
