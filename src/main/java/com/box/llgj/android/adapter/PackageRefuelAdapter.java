/*
 * Binds each PackageRefuel in the current order to a row with a generated title, a discounted
 * price and a delete button. getView reuses rows through RefuelViewHolder. It builds the title
 * with buildDiscountTitle, which relies on formatFlowSize, and it stores the row position in the
 * delete button's tag. onClick reads that tag back, removes the item from the adapter's list, and
 * then reports the same position to the DetailsDeleteListener when one was given.
 */
package com.box.llgj.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.callback.DetailsDeleteListener;
import com.box.llgj.android.entity.PackageRefuel;

import java.util.List;

/**
 * 用于列举当前订单中的流量包列表
 */
public class PackageRefuelAdapter extends ArrayAdapter<PackageRefuel> implements View.OnClickListener
{
	private final int listMode;

	/**
	 * May be null; onClick then only removes the row and tells no one.
	 */
	private final DetailsDeleteListener listener;
	
	public PackageRefuelAdapter(Context context, List<PackageRefuel> objects, int listMode, DetailsDeleteListener listener)
	{
		// Resource id 0 is passed because getView inflates item_order_confirm itself and never
		// uses the ArrayAdapter default layout.
		super(context, 0, objects);
		this.listMode = listMode;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RefuelViewHolder holder;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order_confirm, null);
			holder = new RefuelViewHolder(convertView);
			convertView.setTag(holder);
			
			AbsListView.LayoutParams params;
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			BitmapUtil.setLayoutSize(convertView, params, -1, 100);
		}
		else
		{
			holder = (RefuelViewHolder) convertView.getTag();
		}

		PackageRefuel refuel = getItem(position);

		holder.typeText.setText(buildDiscountTitle(refuel));
		BitmapUtil.setLayoutSize(holder.typeText, holder.typeText.getLayoutParams(), 350, -2);
		
		BitmapUtil.setLayoutSize(holder.sizeText, holder.sizeText.getLayoutParams(), 112, -2);
		
		holder.priceText.setText("￥" + refuel.getDiscountPrice());
		BitmapUtil.setLayoutSize(holder.priceText, holder.priceText.getLayoutParams(), 174, -2);

		holder.deleteButton.setImageBitmap(BitmapUtil.decodeBitmap(getContext(), R.drawable.dg_sc));
		// The position tag is how onClick finds the item to delete. It is rewritten on every bind
		// because a recycled button still carries an earlier row's position.
		holder.deleteButton.setTag(position);
		holder.deleteButton.setOnClickListener(this);
		BitmapUtil.setLayoutSize(holder.deleteButton, holder.deleteButton.getLayoutParams(), 110, -2);
		
		return convertView;
	}
	
	public String buildDiscountTitle(PackageRefuel refuel)
	{
		String title;
		
		// The discount id is a numeric string, and Integer.parseInt throws NumberFormatException
		// if it is null or not a whole number. Ids 4 to 10 get a size-prefixed scope and period
		// label, and any other number falls through to the generic title.
		switch (Integer.parseInt(refuel.getDiscountId())) {
		case 4:			
			title = formatFlowSize(refuel.getFlow3gSize()) + "国内全时段(包月)";
			break;
		case 5:
			
			title = formatFlowSize(refuel.getFlow3gSize()) + "国内全时段(一次性)";
			break;
		case 6:
		
			title = formatFlowSize(refuel.getFlow3gSize()) + "省内全时段(包月)";
			break;
		case 7:
			
			title = formatFlowSize(refuel.getFlow3gSize()) + "省内夜间(包月)";
			break;
		case 8:
			
			title = formatFlowSize(refuel.getFlow3gSize()) + "省内夜间(一次性)";
			break;
		case 9:
			
			title = formatFlowSize(refuel.getFlow3gSize()) + "本地全时段(包月)";
			break;
		case 10:
			title = formatFlowSize(refuel.getFlow3gSize()) + "本地全时段(一次性)";
			break;
		default:
			title="最新流量包";
			break;
		}
		return title;
	}
	
	
	/**
	 * Truncates the size to whole megabytes and switches to whole gigabytes at 1024: 512.7 gives
	 * 512MB, 2048.0 gives 2G, and 1536 gives 1G because integer division drops the remainder.
	 */
	public String formatFlowSize(double flowSize)
	{
		String sizeText=String.valueOf((int)(flowSize)).replace(".0", "");
		int size=Integer.parseInt(sizeText);
		if(size>=1024)
		{
			return (size/1024)+"G";
		}
		else
		{
			return sizeText+"MB";
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// The tag was set in getView, so this is the row's position as of its last bind.
		final int position = (Integer) v.getTag();
		
		PackageRefuel refuel = getItem(position);
		// ArrayAdapter.remove takes the item out of the backing list and refreshes the list view,
		// so the listener is told only after the row is already gone.
		remove(refuel);

		if (this.listener != null)
		{
			this.listener.onDeleteDetails(position);
		}
	}
	
	private final class RefuelViewHolder
	{
		TextView typeText;
		TextView sizeText;
		TextView priceText;
		ImageButton deleteButton;

		public RefuelViewHolder(View convertView)
		{
			this.typeText = (TextView) convertView.findViewById(R.id.flow_type);
			this.sizeText = (TextView) convertView.findViewById(R.id.flow_size);
			this.priceText = (TextView) convertView.findViewById(R.id.flow_price);
			this.deleteButton = (ImageButton) convertView.findViewById(R.id.flow_delete_image);
		}
	}
}
