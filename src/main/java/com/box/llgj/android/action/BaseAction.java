/*
 * Shared base of the request actions: each one gets a unique request code from a process-wide
 * counter, picks an executor, runs one task and acts as that task's listener. The task's onSignal
 * stores the reply text, then onFinish runs onReply for subclass side effects and posts the result
 * to the handler. cancel only stops delivery and asks the task to stop.
 */
package com.box.llgj.android.action;

import android.content.Context;
import android.os.Handler;

import com.box.external.android.service.AsyncIoService;
import com.box.external.download.HttpDownloadTask;
import com.box.external.download.ResultBuffer;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.helper.ApiParams;
import com.box.llgj.android.helper.ApiRequests;

import common.base.async.task.Task;
import common.base.async.task.TaskData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求动作的公共部分：每个动作一个请求码，任务结束后向 Handler 投递一条消息
 * （what 为请求码，obj 为返回文本；出错时 arg1 为 -1，obj 为错误提示）
 */
abstract class BaseAction implements Task.Listener {
	private static final String SQL_URL = "http://service.example/llgjdse/sql/execute.shtml";
	private static final AtomicInteger CODES = new AtomicInteger(1);
	/**
	 * Created once, under the class lock, the first time neither a service nor the application's
	 * executor is available.
	 */
	private static AsyncIoService fallback;

	protected final Context context;
	protected Handler handler;
	protected String reply;
	private final int requestCode = CODES.getAndIncrement();
	/**
	 * volatile because cancel runs on the caller's thread while deliver may run on a worker
	 * thread.
	 */
	private volatile boolean cancelled;
	private AsyncIoService service;
	private Task task;

	BaseAction(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void cancel() {
		cancelled = true;
		// Before start there is no task, so only the flag is set and later deliveries are dropped.
		if (task != null) {
			service.cancel(task);
		}
	}

	/** 在执行者上运行任务；service 为 null 时用应用的执行者，没有时（非主进程）建一个 */
	protected void start(AsyncIoService service, Task task) {
		synchronized (BaseAction.class) {
			if (service == null) {
				service = ApplicationEx.getInstance().ioService;
			}
			if (service == null) {
				if (fallback == null) {
					fallback = new AsyncIoService();
					fallback.init(context);
				}
				service = fallback;
			}
		}
		this.service = service;
		this.task = task;
		service.submit(task, this);
	}

	/** 表单 POST */
	protected void post(String url, Map<String, String> params) {
		ResultBuffer rb = new ResultBuffer(url);
		rb.setParams(new HashMap<String, String>(params));
		start(null, new HttpDownloadTask(rb));
	}

	/** 带签名的业务请求，发往 SQL 服务 */
	protected void postSigned(String busiCode, List<String> datas) {
		try {
			post(ApiParams.server(SQL_URL), ApiParams.buildSignedParams(datas, busiCode));
		} catch (Exception e) {
			// Failures while building the parameters are reported at once, on the calling thread,
			// through the normal error path.
			onFinish(e);
		}
	}

	protected String phone() {
		return ApplicationEx.getInstanceCompat(context).getPhoneNumber();
	}

	@Override
	public void onSignal(TaskData data, Task.Signal signal) {
		reply = ((ResultBuffer) data).result;
	}

	@Override
	public void onFinish(Throwable error) {
		if (error == null && reply != null) {
			try {
				onReply(reply);
			} catch (Exception e) {
				e.printStackTrace();
			}
			deliver(reply, 0);
		} else {
			deliver(ApiRequests.getErrorMessage(error), -1);
		}
	}

	/** 投递前处理返回文本（如写缓存） */
	protected void onReply(String reply) throws Exception {
	}

	protected void deliver(String text, int arg1) {
		if (!cancelled && handler != null) {
			handler.obtainMessage(requestCode, arg1, 0, text).sendToTarget();
		}
	}
}
