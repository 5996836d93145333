/*
 * Runs a caller-built task whose data is a TextResponse and delivers its text. Because
 * TextResponse starts as an empty string, a finished task that received nothing still delivers ""
 * as a success.
 */
package com.box.llgj.android.action;

import android.content.Context;
import android.os.Handler;

import com.box.external.download.TextResponse;

import common.base.async.task.Task;
import common.base.async.task.TaskData;

/**
 * 执行给定任务，把它的文本结果转交 Handler
 */
public class ResultForwardAction extends BaseAction {

	public ResultForwardAction(Context context, Handler handler) {
		super(context, handler);
	}

	public void startRequest(Task task) {
		start(null, task);
	}

	@Override
	public void onSignal(TaskData data, Task.Signal signal) {
		reply = ((TextResponse) data).getText();
	}
}
