/*
 * Helpers shared by the fragment tests. open builds the main shell after granting phone-state
 * permission, setting a subscriber id and optionally saving a login. click performs a left-menu
 * item click and drains the main looper, so the chosen page is shown before the caller looks up
 * its views.
 */
package com.box.llgj.android.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.box.llgj.R;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.cache.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: the main shell with a known phone, and its left menu's items clicked. */
public final class LeftMenu {
	/** Binds the phone (null: none) and opens the shell. */
	public static MainFragmentActivity open(String phone) {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and subscriber id are set before the activity is built, so its start
		// already sees them.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030000000001");
		if (phone != null)
			AppPreferences.getInstance(app).saveLogin(app, phone);
		return Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
	}

	/** Clicks the left menu's item at this position. */
	public static void click(MainFragmentActivity a, int position) {
		ListView menu = (ListView) a.findViewById(R.id.leftmenu_listView);
		shadowOf(menu).performItemClick(position);
		// Idling runs posted work such as the fragment change, so the new page's views exist on
		// return.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
