/*
 * Holds a task's reply as text, decoded from the received bytes with the platform default charset.
 */
package com.box.external.download;

import common.base.async.task.TaskData;

/**
 * 文本结果，未收到内容时为空串
 */
public class TextResponse extends TaskData {
	private String text = "";

	public void onResponse(byte[] data) {
		text = new String(data);
	}

	public String getText() {
		return text;
	}
}
