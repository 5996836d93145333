/*
 * Lists stored notices and lets the user open one or delete several. onCreate tints the title bar
 * by hour, sizes the views, wires the click listeners, loads the list and cancels the status-bar
 * notification. The clear button drives a selection mode: the first tap turns it on, and later
 * taps select or clear every row. Row checks arrive through onSeletedDetails. Both paths share the
 * removes set, which deleteChecked turns into an id string for the DAO before reloading. Opening
 * or deleting notices recomputes the unread count and refreshes the traffic notification.
 */
package com.box.llgj.android.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.llgj.R;
import com.box.llgj.android.adapter.NoticeAdapter;
import com.box.llgj.android.callback.DetailsSelectListener;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.entity.Notice;
import com.box.llgj.android.helper.TrafficNotification;
import com.box.llgj.android.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * 通知中心
 * 
 */
public class NoticeCenterActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DetailsSelectListener {
	private final static String TAG = "NoticeCenterActivity";
	@ViewInject(id = R.id.title_rl)
	private RelativeLayout rlTitle;
	@ViewInject(id = R.id.app_back)
	private ImageButton appBackBtn;
	@ViewInject(id = R.id.notice_clear)
	private TextView clearBtn;
	@ViewInject(id = R.id.notices_lv)
	private ListView noticesLv;
	@ViewInject(id = R.id.NoDta_layout)
	private LinearLayout NoDta_layout;
	@ViewInject(id = R.id.nodata)
	private TextView noData;
	@ViewInject(id = R.id.delete_rl)
	private RelativeLayout deleteRl;
	@ViewInject(id = R.id.cancel_text)
	private TextView cancelText;
	@ViewInject(id = R.id.sure_text)
	private TextView sureText;
	private Drawable cancelDrawable;
	private Drawable sureDrawable;
	private Resources resources;

	private NoticeDao noticeDao;
	private NoticeAdapter adapter;
	private ArrayList<Notice> list;
	/**
	 * Checked notices, keyed by notice id rather than row position. Every stored value is true, so
	 * size() is the checked count, which is compared with list.size() to pick the select-all
	 * label.
	 */
	private final SparseBooleanArray removes = new SparseBooleanArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notice_center);
		ViewUtils.inject(this);
		MobclickAgent.onEvent(mContext, "v3_xxzx_jm");
		Date d = new Date();
		// Hours 6 through 17 get the day colour; for example 18:00 already falls to the night
		// colour.
		if ((d.getHours() >= 6) && (d.getHours() < 18))
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_4394EB));
		else
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_071A3A));

		resources = getResources();
		noticeDao = NoticeDao.getInstance(this);
		initView();
		initViewsListener();
		initViewData();
		clearNotification();
	}

	private void initView(){
		ViewUtils.inject(this);
		appBackBtn.setImageBitmap(BitmapUtil.decodeBitmap(NoticeCenterActivity.this, R.drawable.app_fh));
		RelativeLayout.LayoutParams clearBtnLp = (RelativeLayout.LayoutParams) clearBtn.getLayoutParams();
		clearBtnLp.width = BitmapUtil.scaleWidth(this, 120);
		// Height is the 44dp bar minus 6dp above and below, so 32dp expressed in pixels.
		clearBtnLp.height = DimenUtil.dpToPx(44.0F) - 2 * DimenUtil.dpToPx(6.0F);
		clearBtnLp.setMargins(0, 0, BitmapUtil.scaleWidth(this, 31), 0);
		clearBtn.setLayoutParams(clearBtnLp);

		int paddingLeft = BitmapUtil.scaleWidth(this, 226);
		deleteRl.setPadding(paddingLeft, BitmapUtil.scaleHeight(this, 20), paddingLeft, BitmapUtil.scaleHeight(this, 15));
		cancelDrawable = BitmapUtil.toDrawable(mContext, BitmapUtil.decodeBitmap(mContext, R.drawable.xx_qx));
		sureDrawable = BitmapUtil.toDrawable(mContext, BitmapUtil.decodeBitmap(mContext, R.drawable.xx_qd));
		sureText.setCompoundDrawablesWithIntrinsicBounds(null, sureDrawable, null, null);
		cancelText.setCompoundDrawablesWithIntrinsicBounds(null, cancelDrawable, null, null);
		
		Drawable drawable = BitmapUtil.toDrawable(mContext, BitmapUtil.decodeBitmap(mContext, R.drawable.syxq_icon_logo));
		noData.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		noData.setCompoundDrawablePadding(BitmapUtil.scaleHeight(mContext, 30));
	}
	
	private void initViewsListener() {
		appBackBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		sureText.setOnClickListener(this);
	}

	private void initViewData() {
		// Runs again after every deletion. When nothing comes back, the empty layout is shown and
		// the method returns before any adapter is built or the item listener is set.
		list = noticeDao.queryNotices(2);
		if (list == null || list.size() == 0) {
			NoDta_layout.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.GONE);
			noticesLv.setVisibility(View.GONE);
			return;
		}
		adapter = new NoticeAdapter(this, list, this);
		noticesLv.setAdapter(adapter);
		noticesLv.setOnItemClickListener(this);

	}

	@Override
	protected void updateUI(String result, int requestCode, boolean isError) {

	}

	@Override
	public void onSeletedDetails(int position, boolean isChecked) {
		// Positions past the end of the list are ignored. The full-set check runs after put when
		// checking but before delete when unchecking. With 2 notices both checked the label is 取消;
		// unchecking one sees 2 == 2 and sets 全选 before its id is removed.
		if (list.size() <= position)
			return;
		int id = list.get(position).getId();
		if (isChecked) {
			removes.put(id, isChecked);
			if (list.size() == removes.size())
				clearBtn.setText("取消");
		} else {
			if (list.size() == removes.size())
				clearBtn.setText("全选");
			removes.delete(id);
		}
		Log.i("NoticeCenterActivity", position + "/" + isChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			recycleAndFinish();
			break;
		case R.id.notice_clear:
			if(list!=null && list.size()>0){
				clickClearButton();
			}else{
				ToastUtil.show(mContext, "您不需要清除消息");
				
			}
			break;
		case R.id.cancel_text: // 取消清除
			MobclickAgent.onEvent(mContext, "v3_xxzx_qxqc_btn");
			adapter.setSelectMode(false);
			deleteRl.setVisibility(View.GONE);
			clearBtn.setText("清除");
			break;
		case R.id.sure_text:
			MobclickAgent.onEvent(mContext, "v3_xxzx_qrqc_btn");
			deleteChecked();
			break;
		}
	}

	private void clickClearButton() {
		if (adapter.selectMode) {
			MobclickAgent.onEvent(mContext, "v3_xxzx_qc_btn");
			// rCount is read once before the loop, so every row follows the same decision. With 3
			// notices and 1 checked, 1 < 3 puts all 3 ids. With all 3 checked, every id is deleted
			// and the label goes back to 全选.
			int count = list.size();
			int rCount = removes.size();
			for (int i = 0; i < count; i++) {
				int id = list.get(i).getId();
				if (rCount < count)
					removes.put(id, true);
				else
					removes.delete(id);
			}
			if (removes.size() == 0) {
				clearBtn.setText("全选");
			} else {
				clearBtn.setText("取消");
			}
			// The adapter receives the same set, so its checkboxes follow removes.
			adapter.setCheckedStates(removes);
			return;
		}
		// Outside select mode the tap only enters it: the button becomes 全选 and the confirm/cancel
		// bar appears.
		MobclickAgent.onEvent(mContext, "v3_xxzx_qx_btn");
		clearBtn.setText("全选");
		adapter.setSelectMode(true);
		deleteRl.setVisibility(View.VISIBLE);
	}

	private void deleteChecked() {
		// Builds a comma list of checked ids that ends in "0" instead of a trailing comma. With
		// ids 4 and 9 checked the DAO gets "4,9,0"; with none checked it gets just "0".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < removes.size(); i++) {
			int id = removes.keyAt(i);
			sb.append(id);
			sb.append(",");
		}
		sb.append("0");
		noticeDao.deleteNotices(sb.toString());
		removes.clear();
		// After deletion the unread count is recomputed, stored through spu, and pushed to the
		// traffic notification.
		spu.setNotiNum(noticeDao.countUnread());
		TrafficNotification.updateFromFlow(spu, application);
		
		//删除后重新查询数据源
		initViewData();
		deleteRl.setVisibility(View.GONE);
		clearBtn.setText("清除");
		
		if(list == null || list.size()==0){
			NoDta_layout.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.GONE);
			noticesLv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter at the clicked position. It is marked read (state 1) in
		// the DAO before the unread count and the notification are refreshed.
		Notice item = (Notice) parent.getItemAtPosition(position);
		int itemId = item.getId();
		noticeDao.updateReadState(itemId, 1);
		spu.setNotiNum(noticeDao.countUnread());
		TrafficNotification.updateFromFlow(spu, application);
		// The visible row is restyled through its view holder, so it shows as read without
		// reloading the list.
		NoticeAdapter.NoticeViewHolder holder = (NoticeAdapter.NoticeViewHolder) view.getTag();
		holder.readView.setText("已读");
		holder.readView.setBackgroundDrawable(resources.getDrawable(R.drawable.notice_read));
		holder.contentView.setTextColor(resources.getColor(R.color.color_606366));
		
		Intent i = new Intent(this, NoticeDetailsActivity.class);
		Bundle b = new Bundle();
		// The whole Notice is serialized under "item", the key NoticeDetailsActivity reads back.
		b.putSerializable("item", item);
		i.putExtras(b);
		startActivity(i);

	}

	/**
	 * 清除通知栏
	 */
	private void clearNotification() {
		NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Only a notification posted with the resource id of R.string.trafficPush as its id is
		// removed here.
		nm.cancel(R.string.trafficPush);
	}

	@Override
	public void recycleAndFinish() {
		// Going back reopens MainFragmentActivity with CLEAR_TOP, which finishes the activities
		// above an existing instance in the task, before the base class finishes this one.
		Intent i = new Intent(this, MainFragmentActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		super.recycleAndFinish();
	}

}
