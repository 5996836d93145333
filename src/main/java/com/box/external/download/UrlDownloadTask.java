/*
 * Downloads a URL with an HttpURLConnection GET and streams the body into a DownloadSink,
 * dispatching WAKE_UP with the sink to report progress. The sink is reset first and then gets a
 * write for each 8192-byte read. It finishes with complete on a 200 response, or with abort on any
 * other code or on cancellation.
 */
package com.box.external.download;

import common.base.async.task.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件辅助类  
 *  
 */
public class UrlDownloadTask extends Task {

	private String url;
	private DownloadSink sink;
	
	public UrlDownloadTask(String url, DownloadSink sink) {
		super(-4864);
		this.url = url;
		this.sink = sink;
	}
	
	@Override
	public void execute() throws Exception {
		sink.reset();
        
		dispatch(sink, Task.Signal.WAKE_UP);  
		
		HttpURLConnection connection = null;  
        URL url = new URL(this.url);  
    	
        int count = 0;
        int notifyProgress = 0;
        int current = 0;
        connection = (HttpURLConnection) url.openConnection();  
        // Identity encoding asks the server not to compress, so the content length counts the same
        // bytes that are read.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setConnectTimeout(5 * 1000);
        connection.setDoOutput(false);  
        connection.setUseCaches(false);  
        connection.setRequestMethod("GET");  
        connection.setRequestProperty("Content-Type","text/xml; charset=UTF-8");  
        connection.connect();

        if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
            int len = connection.getContentLength();
            InputStream inStream = connection.getInputStream();
            
            byte[] buffer = new byte[8192];
            while ((count = inStream.read(buffer)) != -1) {
                current += count;
                // Example: 16384 bytes read of a 65536-byte body gives 25.
                int percent = (int) ((current * 1.0 / len) * 100);
                
                sink.write(buffer, count, percent);
                // notify on the first chunk and then every 5 percent
                if (notifyProgress == 0 || (percent - 5) >= notifyProgress) {
                	notifyProgress += 5;
                	dispatch(sink, Task.Signal.WAKE_UP);
				}
            }

            inStream.close();
            sink.complete(); 
            dispatch(sink, Task.Signal.WAKE_UP);  
        } else {
            // Any non-200 code aborts the sink without reading the body.
            sink.abort(); 
            dispatch(sink, Task.Signal.WAKE_UP);  
        }

        if (connection != null) {
        	connection.disconnect(); 
		}
	}

	@Override
	public boolean isPersistent() {
		return false;
	}
	
	@Override
	protected void onCancel() {
		// Cancellation aborts the sink and wakes listeners so they see the download end.
		super.onCancel();
		
		try {
			sink.abort();
			dispatch(sink, Task.Signal.WAKE_UP);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getType() {
		return -4864;
	}
	
	@Override
	public void abort() {
		super.abort();
		aborted = true;
	}
}
