/*
 * When the logout broadcast arrives, sets the static loggedOut flag and passes the context to
 * MessageUtil.handleLogout.
 */
package com.box.llgj.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.box.llgj.util.MessageUtil;

public class LoginOutReceiver extends BroadcastReceiver{

	/**
	 * Static, so the flag is shared process-wide; nothing in this class sets it back to false.
	 */
	public static boolean loggedOut=false;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.box.llgj.recerver.loginoutReceiver")){
			loggedOut=true;
			MessageUtil.handleLogout(context);
		}
	}

}
