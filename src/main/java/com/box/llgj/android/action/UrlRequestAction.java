/*
 * Posts a caller's parameter map as a form to the fixed URL given at construction and delivers the
 * reply text.
 */
package com.box.llgj.android.action;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 向指定地址以表单 POST 发送参数，返回文本交给 Handler
 */
public class UrlRequestAction extends BaseAction {
	private final String url;

	public UrlRequestAction(Context context, String url, Handler handler) {
		super(context, handler);
		this.url = url;
	}

	public void postParams(Map<String, String> params) {
		post(url, params);
	}
}
