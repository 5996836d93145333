/*
 * Feeds a grid of purchasable traffic packages. Each cell shows size, price, and either a buyer
 * count or a limit text, with badges for new or already bought packages. The constructor pads an
 * odd-length page list with a placeholder so the count is always even, and getView shows that
 * placeholder as a grey coming-soon cell. For a real package, getView searches the purchased
 * TrafficInfo list by discount code. Bought packages are greyed and badged with no click action.
 * The others get a listener that checks the bound phone and the user's 3G unit before calling the
 * activity's startIntent.
 */
package com.box.llgj.android.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.activity.PackageRefuelActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.NewTrafficePageInfo;
import com.box.llgj.android.entity.TrafficInfo;
import com.box.llgj.android.entity.UserFlow;

import java.util.List;

public class TrafficGridAdapter extends BaseAdapter {
	private PackageRefuelActivity activity;
	private List<NewTrafficePageInfo> pages;
	private ApplicationEx app;

	/**
	 * Supplies the bound account phone, which is read only when a cell is clicked.
	 */
	private AppPreferences bindingProvider;
	private LayoutInflater inflater;
	private Typeface typeface;

	/**
	 * May be null or empty, in which case no package counts as bought.
	 */
	private List<TrafficInfo> purchasedFlows;

	public TrafficGridAdapter(PackageRefuelActivity activity,List<NewTrafficePageInfo> pages,List<TrafficInfo> trafficInfos, AppPreferences bindingProvider) {
		this.activity = activity;
		this.pages = pages;
		this.bindingProvider = bindingProvider;
		inflater = LayoutInflater.from(activity);
		typeface = Typeface.createFromAsset(this.activity.getAssets(), "font/m.TTF");
		this.purchasedFlows = trafficInfos;
		// 数量为奇数时补一个占位项
		if(pages.size() % 2 !=0){
			NewTrafficePageInfo pageinfo = new NewTrafficePageInfo();
			pageinfo.setV_ISTRUE("1");
			pages.add(pageinfo);
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		return pages.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes whenever items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		final NewTrafficePageInfo pageinfo = pages.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.taffice_grid_item, null);
			holder = new GridViewHolder(convertView);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
			BitmapUtil.setLayoutSize(convertView, params, -1, 178);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		holder.sizeView.setTypeface(typeface);
		// A recycled cell drops the order listener of the package it showed before
		convertView.setOnClickListener(null);
			
		// equals is called on V_ISTRUE, so a page with a null value throws NullPointerException;
		// the constructor's placeholder is the page set to 1.
		if (pageinfo.getV_ISTRUE().equals("1")) {//占位数据
			holder.sizeView.setText("更多优惠流量包\n即将上架");
			holder.sizeView.setTextColor(Color.parseColor("#d3d3d3"));
			holder.sizeView.setTextSize(14);
			RelativeLayout.LayoutParams sizeParams = (RelativeLayout.LayoutParams) holder.sizeView.getLayoutParams();
			sizeParams.setMargins(BitmapUtil.scaleWidth(activity, 65), BitmapUtil.scaleWidth(activity, 60), 0, 0);
		} else {
			boolean isOrdered = false;
			// The loop does not stop at the first match and skips null entries. Any entry whose
			// discount code equals V_CODE marks the package as bought.
			if (purchasedFlows != null && purchasedFlows.size() > 0) {
				for (int i = 0; i < purchasedFlows.size(); i++) {
					if (purchasedFlows.get(i) != null && purchasedFlows.get(i).getDiscountCoding().equals(pageinfo.getV_CODE())) {
						isOrdered = true;
					}
				}
			}
			holder.sizeView.setText(formatSize(pageinfo.getV_SIZE()));	
			holder.costView.setText("/" + pageinfo.getV_COST() + "元");
			// A null V_ORDERLIMIT means there is no limit text, so the buyer count is shown
			// instead; 120 gives 120人已购买.
			if (pageinfo.getV_ORDERLIMIT() == null) {
				holder.orderCountView.setText(pageinfo.getV_ORDERCOUNT() + "人已购买");
			} else {
				holder.orderCountView.setText(pageinfo.getV_ORDERLIMIT());
			}
			if (pageinfo.getV_ISNEW().equals("1")) {
				BitmapUtil.setImageAndSize(holder.newBadgeView, holder.newBadgeView.getLayoutParams(),R.drawable.llb_icon03, 67, 67);
			}
			// A bought package clears the buyer count and hides the new badge. It moves the size
			// and cost text from the 40 and 50 set in GridViewHolder down to 60 and 70, and it
			// gets no click listener.
			if (isOrdered) {
				BitmapUtil.setImageAndSize(holder.trueBadgeView, holder.trueBadgeView.getLayoutParams(), R.drawable.llb_icon05, 121, 48);
				holder.orderCountView.setText("");
				holder.sizeView.setTextColor(Color.parseColor("#d3d3d3"));
				holder.newBadgeView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.sizeView
						.getLayoutParams();
				params.setMargins(BitmapUtil.scaleWidth(activity, 65), BitmapUtil.scaleWidth(activity, 60), 0, 0);
				RelativeLayout.LayoutParams costParams = (RelativeLayout.LayoutParams) holder.costView.getLayoutParams();
				costParams.setMargins(0, BitmapUtil.scaleWidth(activity, 70), 0, 0);

			} else {
				/* 单击事件调用 */
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The application state is read at click time, so the user flow current at
						// that moment is checked.
						app = ApplicationEx.getInstance();
						UserFlow mUserFlow = app.getUserFlow();
						String phoneString = bindingProvider.getAccountPhone();
						// The phone check runs first. Only a user with a bound phone whose 3G unit
						// does not contain 分 reaches startIntent with this cell's page.
						if (phoneString.isEmpty() ) {
							// 没有绑定号码
							Toast.makeText(activity, "请先绑定号码！", Toast.LENGTH_SHORT).show();
						} else {
						if (mUserFlow.unit3g.contains("分")) {
							// 时长用户
							Toast.makeText(activity, "您是时长用户 暂时无法订购流量包",
									Toast.LENGTH_LONG).show();
						} else {
							activity.startIntent(pageinfo);
						}
					}
					}
				});
			}
		}
		return convertView;
	}
	/**
	 * Built once per inflated cell. It applies the typeface and sets the default top margins, 40
	 * for size and 50 for cost, each scaled by BitmapUtil.scaleWidth.
	 */
	class GridViewHolder {
		private TextView sizeView;//流量总计：
		private TextView orderCountView;//已购单数：
		private TextView costView;//实际花费：
		private ImageView newBadgeView;
		private ImageView trueBadgeView;

		public GridViewHolder(View view) {
			this.sizeView = ((TextView) view.findViewById(R.id.size_tv));//流量总计
			this.sizeView.setTypeface(typeface);
			RelativeLayout.LayoutParams sizeParams = (RelativeLayout.LayoutParams) this.sizeView.getLayoutParams();
			sizeParams.setMargins(BitmapUtil.scaleWidth(activity,65), BitmapUtil.scaleWidth(activity, 40), 0, 0);
			this.orderCountView = ((TextView) view.findViewById(R.id.ordercount_tv));//已购单数
			this.costView = ((TextView) view.findViewById(R.id.cost_tv));//实际花费
			RelativeLayout.LayoutParams costParams = (RelativeLayout.LayoutParams) this.costView.getLayoutParams();
			costParams.setMargins(0, BitmapUtil.scaleWidth(activity, 50), 0, 0);
			this.newBadgeView = ((ImageView) view.findViewById(R.id.isnew_iv));
			this.trueBadgeView = ((ImageView) view.findViewById(R.id.istrue_iv));
		}
	}
	
	/**
	 * Values below 1024 are kept as given; larger ones become whole gigabytes by integer division.
	 * For example, 500 gives 500MB, 2048 gives 2G, and 1536 gives 1G. A non-integer string such as
	 * 1.5 makes Integer.parseInt throw.
	 */
	public  String formatSize(String size){
		int i=Integer.parseInt(size);
		if(i>=1024)
		{
			return (i/1024)+"G";
		}
		else
		{
			return size+"MB";
		}
	}

}
