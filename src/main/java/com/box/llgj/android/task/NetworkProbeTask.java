/*
 * Fetches a test page with a GET request and passes the body to the callback as bytes, then wakes
 * the callback with dispatch. Any exception or any status other than 200 leaves the response
 * empty, so the callback then receives an empty array.
 */
package com.box.llgj.android.task;

import android.content.Context;
import android.util.Log;

import common.base.async.task.Task;

import com.box.external.download.TextResponse;
import com.box.llgj.android.helper.ApiParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 通过 WAP 代理请求测试页，把返回内容交给回调
 */
public class NetworkProbeTask extends Task {
	private TextResponse callback;

	public NetworkProbeTask(Context context,TextResponse callback) {
		super(-32766);
		this.callback = callback;
	}

	@Override
	public void execute() throws Exception {
		String response="";
		try {
			URL url = new URL(ApiParams.server("http://203.0.113.10/ignore/CtwapMobileTest/proceed"));
			// WAP 代理只用于运营商的测试页，llgj.server 给出时直连
			Proxy proxy = url.getHost().equals("203.0.113.10") ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80)) : Proxy.NO_PROXY;
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
			if (conn == null) {
				throw new IOException("URLConnection instance is null");
			}
			// Only the connect phase has a 5-second limit; no read timeout is set here.
			conn.setConnectTimeout(5000);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			int code = conn.getResponseCode();
			Log.i("IndexActivity", "responseCode is:" + code);
			if (code == HttpURLConnection.HTTP_OK) {
				// This sets a process-wide system property, so HTTP connections opened afterwards
				// stop using keep-alive, not just this one.
				System.setProperty("http.keepAlive", "false");
				response = readStream(conn.getInputStream());
			}
			conn.disconnect();
		} catch (Exception e) {
		}
		// Runs after the try, so the callback is reached whether the request succeeded or threw.
		callback.onResponse(response.getBytes());
		dispatch(callback, Task.Signal.WAKE_UP);
	}

	/**
	 * Reads the stream to its end in 1 KB chunks and closes it even on failure. The bytes are
	 * decoded with the platform default charset.
	 */
	private String readStream(InputStream inStream) throws Exception {  
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();  
		byte[] buffer = new byte[1024];  
		int len = -1;  
		try {
			while ((len = inStream.read(buffer)) != -1) {  
				outSteam.write(buffer, 0, len);  
			}  
		} finally {
			inStream.close();
		}
		return new String(outSteam.toByteArray()); 
	}  

	@Override
	public int getType() {
		return -32766;
	}

	@Override
	public boolean isCancelable() {
		return false;
	}
}
