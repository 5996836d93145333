/*
 * On the message-monitoring broadcast, asks for push messages when the user is logged in and steps
 * the polling interval stored in RemoteConfig. Replies arrive on the shared handler, which matches
 * msg.what against each requester's request id. A successful push reply triggers a package
 * request, posts a status-bar notification per push and saves the pushes through PushMessageDao.
 * The package reply is saved to RemoteConfig.
 */
package com.box.llgj.recerver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.box.base.util.Logger;
import com.box.base.util.RemoteConfig;
import com.box.base.util.SettingsStore;
import com.box.llgj.R;
import com.box.llgj.net.PackageRequest;
import com.box.llgj.net.FeedbackRequest;
import com.box.llgj.activity.MessageActivity;
import com.box.llgj.activity.request.ActionFactory;
import com.box.llgj.db.push.dao.PushMessageDao;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.Push;
import com.box.llgj.tools.AlarmScheduler;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MessageMoniRecerver extends BroadcastReceiver {
	private Context context;
	private SettingsStore settings;
	private FeedbackRequest pushRequester;// 推送请求
	PackageRequest packageRequester;// 套餐请求

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because startPushRequest, the handler and showNotification all read it
		// later.
		this.context = context;

		if (null == intent.getAction()) {
			return;
		}

		if (intent.getAction().equals("com.box.llgj.recerver.messagemonitoring")) {
			startPushRequest();

			// The stored interval steps from 60000 to 180000 to 600000; at any other value,
			// including 600000, no alarm is scheduled and the value stays.
			Long interval = RemoteConfig.getInstance(context).getInterval();
			Logger.log("MessageMoniRecerver", "接口读取时间：" + new Date() + "/" + interval);

			if (interval == 60000l) {
				AlarmScheduler.schedule(context, AlarmScheduler.createOperation(context), 0, 60000l);
				RemoteConfig.getInstance(context).setInterval(180000l);
			} else if (interval == 180000l) {
				AlarmScheduler.schedule(context, AlarmScheduler.createOperation(context), 0, 60000l);
				RemoteConfig.getInstance(context).setInterval(600000l);
			}
		} else if (intent.getAction().equals("com.box.llgj.recerver.messagemonitoring.cancel")) {
			Logger.log("MessageMoniRecerver", "接口读取时间：取消");
		}
	}

	/**
	 * 发起推送请求
	 */
	private void startPushRequest() {
		settings = SettingsStore.getInstance(context);
		// Without a login no request is sent, and pushRequester keeps its earlier value, which is
		// null on a new receiver.
		if (settings.isLoggedIn(context)) {
			pushRequester = ActionFactory.requestPush(context, this.handler, 3, settings);
		}
	}

	/**
	 * One handler serves both requests, and the push branch is tested first. A message whose arg1
	 * is -1 is an error and is ignored.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				boolean error = msg.arg1 == -1;
				if (!error) {

					if (pushRequester != null && pushRequester.getRequestId() == msg.what) {
						Data data = Data.jsonToObject((String) msg.obj);
						// A nonzero code reads the code and message but takes no further action.
						if (data.getCode() != 0) {
							int code = data.getCode();
							String str = data.getMsg();

						} else {
							List<Push> pushs = Push.jsonToObject(data.getResultSet());
							// A null or empty list returns early, so no package request,
							// notification or save happens.
							if (pushs == null || pushs.size() <= 0) {
								return;
							}
							packageRequester = ActionFactory.requestPackage(context, handler);
							for (Push push : pushs) {
								// Every push uses the same id, R.string.trafficPush, so each
								// notify replaces the one before and only the last push stays
								// shown.
								showNotification(push, new Intent(context, MessageActivity.class), "点击查看详情！", R.string.trafficPush);
							}
							new PushMessageDao(context).saveAll(pushs);
						}
					} else if (packageRequester != null && packageRequester.getRequestId() == msg.what) {
						RemoteConfig.getInstance(context).savePackage(new JSONObject((String) msg.obj));
						Logger.log("MessageMoniRecerver", "获取套餐：" + msg.obj);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 展示通知（status bar）
	 */
	private void showNotification(Push data, Intent intent, CharSequence ticker, int notificationId) {

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_logo;
		// The push content is both the ticker and the title, while the ticker argument becomes the
		// body text.
		notification.tickerText = data.getContent();
		notification.defaults = Notification.DEFAULT_SOUND;
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		PendingIntent pendingIntent = null;
		// A null intent leaves the notification with no tap action.
		if (null != intent) {
			pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		}
		notification.setLatestEventInfo(context, data.getContent(), ticker, pendingIntent);

		nm.notify(notificationId, notification);
	}

}
