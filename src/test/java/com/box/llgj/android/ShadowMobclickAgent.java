package com.box.llgj.android;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: the analytics SDK's common jar has class files without stack maps, which a JVM's verifier
 * refuses (Android's dex doesn't need them), so under Robolectric the calls the program makes do nothing.
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
	@Implementation
	protected static void onEvent(Context context, String event) {
	}

	@Implementation
	protected static void onPageStart(String page) {
	}

	@Implementation
	protected static void onPageEnd(String page) {
	}

	@Implementation
	protected static void onResume(Context context) {
	}

	@Implementation
	protected static void onPause(Context context) {
	}

	@Implementation
	protected static void reportError(Context context, String error) {
	}

	@Implementation
	protected static void reportError(Context context, Throwable error) {
	}

	@Implementation
	protected static void setDebugMode(boolean debug) {
	}

	@Implementation
	protected static void setPageCollectionMode(MobclickAgent.PageMode mode) {
	}
}
