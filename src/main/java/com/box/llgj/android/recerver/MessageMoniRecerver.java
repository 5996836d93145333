/*
 * Polls the server for push notices on an alarm and stretches the polling interval. Each
 * message-monitoring broadcast starts a push request if the user is logged in. The handler parses
 * the reply, stores new notices, updates the unread count and shows a notification for the newest
 * notice, then starts an assets query whose reply caches the package list. Requests and replies
 * meet only through the request codes held in noticeRequest and discountRequest.
 */
package com.box.llgj.android.recerver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.box.util.Logger;
import com.box.llgj.R;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.action.UrlRequestAction;
import com.box.llgj.android.activity.DoingAreaActivity;
import com.box.llgj.android.activity.NoticeCenterActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.entity.Notice;
import com.box.llgj.android.helper.AlarmHelper;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.TrafficNotification;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息监听
 */
public class MessageMoniRecerver extends BroadcastReceiver {

	private AppPreferences settings;
	private SignedPostAction noticeRequest;// 从服务端拉取消息
	UrlRequestAction discountRequest;// 用于获取套餐的信息
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context; 
		if (intent.getAction() != null && intent.getAction().equals("com.box.llgj.recerver.messagemonitoring")) { 
			loadRequests();
			//动态监听接口读取时间
			Long timeSpace = CacheStore.getInstance(context).getPushAlarmIntervalMillis();
			Logger.logInfo("MessageMoniRecerver","接口读取时间："+new Date()+"/"+timeSpace);
			// Backoff: an interval of 60000 ms reschedules the alarm at 180000 ms, 180000 ms moves
			// it to 900000 ms, and any other value, such as 900000, leaves the alarm alone, so
			// polling settles at fifteen minutes. The cached interval is updated alongside so the
			// next tick sees the new step.
			if (timeSpace ==60000L) {
				AlarmHelper.scheduleDefaultAlarm(context, AlarmHelper.createMessageMonitorIntent(context), 0, 180000L);
				CacheStore.getInstance(context).setPushAlarmIntervalMillis(180000l); 
			}else if (timeSpace ==180000l) {  
				AlarmHelper.scheduleDefaultAlarm(context, AlarmHelper.createMessageMonitorIntent(context), 0, 900000L);
				CacheStore.getInstance(context).setPushAlarmIntervalMillis(900000L); 
			}
		} else if(intent.getAction() != null && intent.getAction().equals("com.box.llgj.recerver.messagemonitoring.cancel")){
			Logger.logInfo("MessageMoniRecerver","接口读取时间：取消");  
		}
	}
 
	/**
	 * 加载推送消息请求
	 */
	private void loadRequests() { 
		settings = AppPreferences.getInstance(context);
		// Only a logged-in user starts the push request; otherwise nothing is fetched on this
		// tick.
		if (settings.checkLogin(context)) { 
			noticeRequest = ApiRequests.buildPush(context, handler, 3,settings );
		}  
	}

	// 主线程
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				boolean isError = false;
				// An arg1 of -1 marks a failed request, and both branches below skip such replies.
				if (msg.arg1 == -1)
					isError = true;
				// 从服务端拉取/加载推送消息
				if (noticeRequest != null && noticeRequest.getRequestCode() == msg.what && !isError) {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					int code=jsonObj.optInt("code",-1);
					NoticeDao nd=NoticeDao.getInstance(context);
					if(code==0){ 
						List<Notice> notices=Notice.jsonArrayTolist(jsonObj.optJSONArray("resultSet"),  nd.getMaxPushId());
						if (notices!=null&&notices.size()>0) {
							long insert=nd.insertNotices(notices);
							long pushId=0;
							String ticker=null;
							int noticeType = 0;
							String jumpUrl=null;
							// The notice with the largest push id is the one shown; for example,
							// ids 5, 9 and 7 pick 9, and its content, type and jump url are used.
							for (Notice theNotice : notices) {
								if (theNotice.getPushId()>pushId) {
									pushId=theNotice.getPushId();
									ticker=theNotice.getContent();
									noticeType = theNotice.getType();
									jumpUrl = theNotice.getJumpUrl();
								}
							}
							// The saved push id moves only when rows were inserted and a positive
							// id was seen, and the new value is read back from the store rather
							// than taken from the loop.
							if (insert>0&&pushId>0) {  
								settings.setNewPushId(nd.getMaxPushId());
							}
							// The unread count is refreshed for every non-empty batch, whether or
							// not any rows were inserted.
							settings.setNotiNum(nd.countUnread());
							 
							if (!TextUtils.isEmpty(ticker)){  
								Intent intent;
								// Type 23 opens DoingAreaActivity at the notice's jump url; every
								// other type opens the notice center.
								if (noticeType == 23) {
									intent = new Intent(context,DoingAreaActivity.class);
									intent.putExtra("url", jumpUrl);
								}else {
									intent = new Intent(context,NoticeCenterActivity.class);
								}
								showNotification(ticker,intent,"点击查看详情！",R.string.trafficPush); 
							}  
							//更新计算流量的通知栏
							TrafficNotification.updateFromFlow(settings, ApplicationEx.getInstanceCompat(context)); 
							// The assets query starts only after a non-empty notice batch, and its
							// reply returns to this handler through the discountRequest branch.
							discountRequest = ApiRequests.buildAssetsQuery(context, handler); 
						}
					}
				}else if (discountRequest != null && discountRequest.getRequestCode() == msg.what && !isError) {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					int code = jsonObj.optInt("code", -1);
					if (code == 0) {
						// 与服务端交涉成功
						String packageInfo =(String) msg.obj;
						JSONArray discountList=jsonObj.optJSONArray("discountList");
						CacheStore.getInstance(context).setMyPackagesInfo(discountList);
						Logger.logInfo("MessageMoniRecerver", "获取套餐："+packageInfo);
					}
				}
			} catch (Exception e) {
				// Parse and cast failures are reported instead of thrown, so a bad reply is
				// dropped without any sign to the user.
				com.umeng.analytics.MobclickAgent.reportError(context, e);
			}
		};
	};

	/**
	 * 通知栏展示泡泡
	 * @param ticker
	 */ 
	private void showNotification(String ticker,Intent intent,CharSequence noticeTitle,int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher; 
		notification.tickerText = ticker;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent pi = null;
		if (intent != null) {
			// FLAG_UPDATE_CURRENT with request code 0 makes the pending intent carry the latest
			// extras, such as a new url.
			pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notification.setLatestEventInfo(context, ticker, noticeTitle, pi);
		// Reusing the same id replaces the earlier bubble instead of adding another one.
		notificationManager.notify(notificationId, notification);
	} 
}
