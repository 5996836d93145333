/*
 * Downloads an installer file into the app's external cache directory as llgj.apk and streams
 * progress to the handler. Once BaseAction.onFinish runs, it opens the system installer on the
 * saved file and then delivers the file's path.
 */
package com.box.llgj.android.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.box.external.android.service.AsyncIoService;
import com.box.external.download.UrlDownloadTask;
import com.box.external.download.DownloadSink;

import common.base.async.task.Task;
import common.base.async.task.TaskData;

import java.io.File;

/**
 * 下载安装包，完成后打开安装界面
 */
public class ApkDownloadAction extends BaseAction {
	private final AsyncIoService service;
	private final String url;

	public ApkDownloadAction(Context context, AsyncIoService service, String url) {
		super(context, null);
		this.service = service;
		this.url = url;
	}

	/** handler 不为 null 时收到进度（obj 为百分比文本），结束时收到文件路径或错误 */
	public void startDownload(Handler handler) {
		this.handler = handler;
		start(service, new UrlDownloadTask(url, new DownloadSink(new File(context.getExternalCacheDir(), "llgj.apk"))));
	}

	@Override
	public void onSignal(TaskData data, Task.Signal signal) {
		DownloadSink sink = (DownloadSink) data;
		// COMPLETE sets reply, so onFinish takes the success path; an ABORTED sink leaves reply
		// null, which sends the error message instead. RUNNING signals become progress messages
		// under the same request code, with arg1 0.
		if (sink.state == DownloadSink.COMPLETE) {
			reply = sink.file.getPath();
		} else if (sink.state == DownloadSink.RUNNING) {
			deliver(String.valueOf(sink.progress), 0);
		}
	}

	@Override
	protected void onReply(String reply) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(reply)), "application/vnd.android.package-archive");
		// Lets the installer start even when context is not an Activity, which Android otherwise
		// rejects.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
