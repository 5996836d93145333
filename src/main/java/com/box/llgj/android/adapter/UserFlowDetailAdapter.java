/*
 * Renders flow entries as one of two row kinds. When total3g is positive, it builds a gallery row
 * with a NumberProgressBar animated to the entry's scale and its scope text; otherwise it builds
 * an empty-state row through createEmptyView. Only gallery rows carry a holder tag, so a
 * convertView is reused only when it is a tagged gallery row, and empty-state rows are inflated
 * anew on every call.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.entity.UserFlowDetail;
import com.box.llgj.android.view.NumberProgressBar;

import java.util.List;

public class UserFlowDetailAdapter extends ArrayAdapter<UserFlowDetail> {
	private final Context context;

	public UserFlowDetailAdapter(Context context, List<UserFlowDetail> data) {
		super(context, 0, data);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserFlowDetail userFlowDetail = getItem(position);
		View view = null;
		if (userFlowDetail.total3g > 0) {
			FlowViewHolder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_flows_gallery, null);
				// Gallery rows get full width and a height of 402 through BitmapUtil and a white
				// background, and are tagged with their holder for later reuse.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				BitmapUtil.setLayoutSize(view, layoutParams,
						AbsListView.LayoutParams.MATCH_PARENT, 402);
				view.setBackgroundColor(context.getResources().getColor(
						R.color.color_FFFFFF));
				holder = new FlowViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (FlowViewHolder) convertView.getTag();
			}
			// A recycled empty view has no tag, so a gallery row is inflated in its place above.
			if (holder != null && holder.progressBar != null) {
				// Size, animation, text and padding are reapplied on every bind, so a reused row
				// calls animate again with this entry's scale and 1000.
				BitmapUtil.setLayoutSize(holder.progressBar,
						holder.progressBar.getLayoutParams(), 226, 226);
				holder.progressBar.animate(userFlowDetail.scale, 1000);
				holder.scopeView.setText(userFlowDetail.scope);

				holder.scopeView.setPadding(0, BitmapUtil.scaleHeight(context, 16), 0, 0);
			}
		} else {
			view = createEmptyView(userFlowDetail);
		}

		return view;
	}

	public final class FlowViewHolder {
		public NumberProgressBar progressBar;
		public TextView scopeView;

		public FlowViewHolder(View view) {
			progressBar = (NumberProgressBar) view.findViewById(R.id.ItemImage);
			scopeView = (TextView) view.findViewById(R.id.ItemText);
		}
	}

	/**
	 * Inflates a fresh empty-state row on every call, 410 high, with its icon area sized 226×226;
	 * no tag is set, so getView never reuses it as a gallery row. A flowClass of 0 selects the
	 * message for a missing package flow pack, and any other value selects the one for a missing
	 * night flow pack.
	 */
	private View createEmptyView(UserFlowDetail userFlowDetail) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_no_night,
				null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		BitmapUtil.setLayoutSize(view, layoutParams,
				AbsListView.LayoutParams.MATCH_PARENT, 410);
		view.setBackgroundColor(context.getResources().getColor(
				R.color.color_FFFFFF));
		LinearLayout yq_ll = (LinearLayout) view.findViewById(R.id.yq_ll);
		BitmapUtil.setLayoutSize(yq_ll,
				yq_ll.getLayoutParams(), 226,  226);
		ImageView yjtp_img = (ImageView) view.findViewById(R.id.yjtp_img);
		yjtp_img.setImageBitmap(BitmapUtil.decodeBitmap(context,
				R.drawable.sy_yjb));
		TextView no_pack_tv = (TextView) view.findViewById(R.id.no_pack_tv);
		if(userFlowDetail.flowClass == 0){
			no_pack_tv.setText("我还没有套餐流量包");
		}else{
			no_pack_tv.setText("我还没有夜间流量包");
		}
		TextView itemText = (TextView) view.findViewById(R.id.ItemText);
		itemText.setText(userFlowDetail.scope);

		// Uses the same scaled top padding of 16 as the scope text of gallery rows.
		itemText.setPadding(0, BitmapUtil.scaleHeight(context, 16), 0, 0);
		return view;
	}
}
