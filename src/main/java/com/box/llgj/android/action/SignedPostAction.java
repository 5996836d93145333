/*
 * Binds one business code at construction, so callers pass only the data list for each signed
 * request.
 */
package com.box.llgj.android.action;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * 带签名的业务请求（业务代码 busiCode），返回文本交给 Handler
 */
public class SignedPostAction extends BaseAction {
	private final String busiCode;

	public SignedPostAction(Context context, String busiCode, Handler handler) {
		super(context, handler);
		this.busiCode = busiCode;
	}

	public void postSigned(List<String> datas) {
		postSigned(busiCode, datas);
	}
}
