/*
 * Handles the continue, pause and cancel actions from a status-bar notification, finding the item
 * by its "urlstr" extra in PublicApplication.fileTasks. When a task is found, each action calls a
 * different method on it, and the pause and cancel actions also record a Umeng analytics event.
 * The continue path replaces the map entry with the object returned by a_2. When no task is found,
 * only cancel acts: it removes the notification whose id comes from the FreeApp matched to the
 * URL.
 */
package com.box.llgj.recerver;

import a.a.a.a_2;
import a.a.a.b.c;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.box.base.util.FileStore;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.db.dao.AppStoreDao;
import com.box.llgj.entity.FreeApp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class NotificationBtnRecerver extends BroadcastReceiver {

	PublicApplication application;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String downUrl = intent.getStringExtra("urlstr");
		String fileName = intent.getStringExtra("appName");
		application = PublicApplication.getPublicApplication(context);
		c task = application.fileTasks.get(downUrl);
		if(null != task){
			if(intent.getAction().equals("com.box.llgj.status_bar_cover_click_action_jx")){//继续
				// Continue goes ahead only when task.e() is true and the name has no path
				// separators, so the ".apk" path built below stays a plain file name.
				if(task.e() && isPlainFileName(fileName)){
					FileStore fileStore = FileStore.getInstance();
					a_2 downloader = new a_2();
					downloader.a(15 * 1000);
					task.f();
					c<File> fileTask = downloader.a(downUrl,fileStore.getFilePath(fileName+".apk"),true,task.d);
					// The entry is removed and then put back, so the key stays the same URL and
					// now maps to the new object.
					application.fileTasks.remove(downUrl);
					application.fileTasks.put(downUrl, fileTask);
				}
			}else if(intent.getAction().equals("com.box.llgj.status_bar_cover_click_action_zt")){//暂停
				MobclickAgent.onEvent(context, "notification_stop_download_apk");
				task.g();
			}else if(intent.getAction().equals("com.box.llgj.status_bar_cover_click_action_qx")){//取消
				MobclickAgent.onEvent(context, "notification_close_download_apk");
				task.h();
			}
		}else{
			if(intent.getAction().equals("com.box.llgj.status_bar_cover_click_action_qx")){//取消
				FreeApp freeApp = AppStoreDao.getInstance(context).findByDownUrl(downUrl);
				if(null != freeApp){
					NotificationManager manager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)); 
					manager.cancel(freeApp.getId());
				}		
			}
		}
	}

	/**
	 * True for null or for a name without '/', '\\' or the platform separator, so "game" passes
	 * and "../game" fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0);
	}

}
