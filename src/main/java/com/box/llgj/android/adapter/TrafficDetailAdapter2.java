/*
 * Renders each TrafficInfo as a detail row: a two-part coloured size or duration figure, the
 * package name, and either a validity period or a next-month note. getView picks which amount to
 * show, formats it with TrafficFormatter, and hands the resulting value and unit to buildPriceSpan
 * for styling. The discount type then decides whether start and end times or a
 * getNextMonthDescription text are filled in. All four texts are set on every bind, so a recycled
 * row keeps no stale words.
 */
package com.box.llgj.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.box.util.DateUtils;
import com.box.llgj.R;
import com.box.llgj.android.entity.TrafficInfo;
import com.box.llgj.android.traffic.TrafficFormatter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 用于套餐流量详情列表
 */
public class TrafficDetailAdapter2 extends ArrayAdapter<TrafficInfo>
{
	
	private final Context context;

	public TrafficDetailAdapter2(Context context, List<TrafficInfo> objects)
	{
		// The layout id given to ArrayAdapter is the same one getView inflates itself.
		super(context, R.layout.item_pkg_detial, objects);
		this.context = context;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DetailViewHolder holder;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_pkg_detial, null);
			holder = new DetailViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (DetailViewHolder) convertView.getTag();
		}

		TrafficInfo info = getItem(position);
		
		String[] sizeParts;
		
		// The first positive amount wins, in the order 3G flow, 3G time, Wi-Fi flow, Wi-Fi time.
		// If none of the first three is positive, the Wi-Fi time is used even when it is zero.
		// Flow amounts go to TrafficFormatter with first argument 1 and the flag false; time
		// amounts go with 2 and true.
		if (info.getFlow3gSize() > 0) {
			sizeParts = TrafficFormatter.formatTraffic(1, (float)info.getFlow3gSize(), 0, false, BigDecimal.ROUND_HALF_UP);
		} else if (info.getTime3gSize() > 0) {
			sizeParts = TrafficFormatter.formatTraffic(2, (float)info.getTime3gSize(), 0, true, BigDecimal.ROUND_HALF_UP);
		} else if (info.getFlowWifiSize() > 0) {
			sizeParts = TrafficFormatter.formatTraffic(1, (float)info.getFlowWifiSize(), 0, false, BigDecimal.ROUND_HALF_UP);
		} else {
			sizeParts = TrafficFormatter.formatTraffic(2, (float)info.getTimeWifiSize(), 0, true, BigDecimal.ROUND_HALF_UP);
		}

		// sizeParts[0] is the number and sizeParts[1] its unit, matching the order of
		// buildPriceSpan's parameters.
		SpannableStringBuilder priceSpanText = buildPriceSpan(sizeParts[0], sizeParts[1]);
		holder.priceView.setText(priceSpanText);

		String startTimeText = "";
		String endTimeText = "";
		String descriptionText ="";
		// Types 1 and 3 show the validity period and make both time views visible. Types 2 and 5
		// show only the next-month note. Type 4 and any other type leave all three texts empty.
		switch (info.getDiscountType()) {
		case 1:
			startTimeText = "生效时间："+info.getValidStartTime();
			endTimeText = "失效时间："+info.getValidEndTime();
			holder.startTimeView.setVisibility(View.VISIBLE);
			holder.endTimeView.setVisibility(View.VISIBLE);
			break;
		case 2:
			descriptionText = getNextMonthDescription(info.getValidStartTime(),info.getStatus());
			break;
		case 3:
			startTimeText = "生效时间："+info.getValidStartTime();
			endTimeText = "失效时间："+info.getValidEndTime();
			holder.startTimeView.setVisibility(View.VISIBLE);
			holder.endTimeView.setVisibility(View.VISIBLE);
			break;
		case 4:
			break;
		case 5:
			descriptionText = getNextMonthDescription(info.getValidStartTime(),info.getStatus());
			break;

		default:
			break;
		}
		holder.descriptionView.setText(descriptionText);
		holder.nameView.setText(info.getDiscountName());
		holder.startTimeView.setText(startTimeText);
		holder.endTimeView.setText(endTimeText);
		
		return convertView;
	}
	
	/*
	 * 根据生效时间和状态返回次月描述
	 */
	private String getNextMonthDescription(String start,String status){
		// The start time must be in MM/dd/yyyy form for this parse.
		Date ySDate=DateUtils.parseDate(start, "MM/dd/yyyy");
		Long sdDate = ySDate.getTime();// 开始时间
		long currentTime = System.currentTimeMillis();// 现在时间
		String temp="";
		// A null status throws NullPointerException here. A valid package whose start is still
		// ahead of now gives 次月生效, one that has already started gives 次月续包, and any other status
		// gives 次月失效.
		if(status.equals("有效")){ 
			temp = (sdDate > currentTime) ? "次月生效" : "次月续包";
		}else{
			temp = "次月失效";
		}
		return temp;
	}

	/**
	 * Returns the value followed by the unit, both coloured color_42B000. The value is sized
	 * font_size_20 and the unit font_size_12, with the dip flag set on both size spans. For 500
	 * and MB, the spans cover characters 0 to 3 and 3 to 5.
	 */
	private SpannableStringBuilder buildPriceSpan(String valueText, String unitText)
	{
		int valueLength = valueText.length();
		int unitLength = unitText.length();

		Resources resources = this.context.getResources();
		String priceText = valueText + unitText;
		SpannableStringBuilder spanText = new SpannableStringBuilder(priceText);
		// 设置流量值的颜色及尺寸
		spanText.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_42B000)), 0, valueLength,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.font_size_20), true), 0, valueLength,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置流量单位的颜色及尺寸
		spanText.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_42B000)), valueLength, valueLength
				+ unitLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.font_size_12), true), valueLength,
				valueLength + unitLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanText;
	}

	/**
	 * Holds the row's five text views so binding skips repeated findViewById calls.
	 */
	private final class DetailViewHolder
	{
		TextView descriptionView;//次月生效、续包或失效的描述
		TextView nameView;//流量名称
		TextView startTimeView;
		TextView endTimeView;
		TextView priceView;//流量大小及单位

		public DetailViewHolder(View v)
		{
			
			 this.descriptionView = (TextView) v.findViewById(R.id.pkg_month_description);
			 this.nameView = (TextView) v.findViewById(R.id.item_pkg_name);
			 this.endTimeView= (TextView) v.findViewById(R.id.sx_time);
			 this.startTimeView= (TextView) v.findViewById(R.id.shengx_time);
			 this.priceView = (TextView) v.findViewById(R.id.tc);
		}
	}
}
