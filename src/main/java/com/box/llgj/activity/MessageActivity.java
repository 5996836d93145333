/*
 * Shows stored push messages in a list, lets the user expand items and mark them read, and clears
 * them all after confirmation. onCreate loads the list from PushMessageDao before initViews, which
 * shows either the list or an empty-state tip. The pushes list is shared with PushListAdapter. An
 * item click writes the read state to the DAO, reloads the list and hands it to the adapter, while
 * clearing empties the in-memory list first and then the stored rows. When no unread item remains,
 * or after clearing, the notification posted under the R.string.trafficPush id is cancelled.
 */
package com.box.llgj.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.llgj.R;
import com.box.llgj.adapter.PushListAdapter;
import com.box.llgj.db.dao.push.PushMessageDao;
import com.box.llgj.entity.Push;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.tips.MessageUtil;
import com.box.llgj.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private List<Push> pushes = new ArrayList<Push>();
	private TextView tipText;
	PushMessageDao pushDao;
	private ListView messageList;
	private PushListAdapter messageAdapter;
	private Dialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_center);
		pushDao = new PushMessageDao(this);
		// The query must run before initViews, which decides from this list whether to show the
		// list or the tip.
		pushes = pushDao.queryPushes(2);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
		Button deleteBtn = (Button) findViewById(R.id.btn_delete);
		messageList = (ListView) findViewById(R.id.message_list);
		tipText = (TextView) findViewById(R.id.msg_tip);
		deleteBtn.setOnClickListener(this);
		// A null or empty result leaves messageAdapter unset and shows the tip instead, and the
		// list gets no item listener in that case.
		if(pushes!=null&&pushes.size()>0){
			messageAdapter = new PushListAdapter(this, pushes);
			messageList.setAdapter(messageAdapter);
			messageList.setOnItemClickListener(this);
		}else{
			tipText.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.GONE);
		}
	}

	@Override
	protected void updateUI(String result, int requestCode, boolean isException) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			// The confirm dialog is offered only when there are messages; otherwise a message is
			// shown and nothing is deleted.
			if(pushes!=null&&pushes.size()>0){
				showConfirmDialog("您确定要清除消息吗？");
			}else{
				MessageUtil.showMessage(this, "您的消息提醒已经是空的，无需清理");
			}
			break;
		}

	}
	
	/**
	 * btn_one and btn_three only dismiss the dialog; btn_two clears everything.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_one:
				confirmDialog.dismiss();
				break;
			case R.id.btn_two:
				MobclickAgent.onEvent(getApplicationContext(), "home_message_clear");
				// messageAdapter is non-null here because the dialog opens only while pushes is
				// non-empty, which is also the case in which the adapter was created. The shared
				// list is emptied before notifying the adapter, then the list is swapped for the
				// tip and the stored rows are removed.
				pushes.clear();
				messageAdapter.notifyDataSetChanged();
				messageList.setVisibility(View.GONE);
				tipText.setVisibility(View.VISIBLE);
				tipText.setText("您的消息提醒已清空");
				pushDao.clearAll();
				confirmDialog.dismiss();
				cancelNotification();
				break;
			case R.id.btn_three:
				confirmDialog.dismiss();
				break;
			}

		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		MobclickAgent.onEvent(getApplicationContext(), "home_message_read");
		// The position indexes pushes directly because the adapter was given this same list.
		Push pushItem = pushes.get(index);
		// toggle the opened state of the clicked item
		if(messageAdapter.getOpenedPositions().contains(index)){
			messageAdapter.removeOpenedPosition(index);
		}else{
			messageAdapter.addOpenedPosition(index);
		}
		// An unread item (read 0) is stored as 1 and the list is reloaded so the adapter gets
		// fresh rows. An already read item only needs a redraw for its toggled opened state.
		if(pushItem.getRead()==0){
			pushDao.updateRead(pushItem.getId(), 1);
			pushes = pushDao.queryPushes(2);
			messageAdapter.setPushes(pushes);
		}else{
			messageAdapter.notifyDataSetChanged();
		}
		// once every message is read, the notification is removed
		boolean allDone = true;
		// The scan stops at the first unread row, and an empty list counts as all read.
		for(Push push:pushes){
			if(push.getRead()==0){
				allDone=false;
				break;
			}
		}
		if(allDone){
			cancelNotification();
		}
	}
	
	
	/**
	 * The dialog is kept in confirmDialog so that dialogClickListener can dismiss it.
	 */
	public void showConfirmDialog(String content){
		confirmDialog = DialogUtil.createDialog(this, null, content, new String[]{"取消", "确定"},
				new int[]{R.drawable.dialog_btn_white, R.drawable.dialog_btn_greens}, 
				new int[]{R.color.pkg_refuel_once,R.color.pkg_refuel_once}, dialogClickListener);
	}
	/**
	 * The cancel uses the id R.string.trafficPush, so it removes only a notification posted under
	 * that same id.
	 */
	private void cancelNotification(){
		 NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		  notificationManager.cancel(R.string.trafficPush);
	}

}
