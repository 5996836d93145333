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
	
	/**
	 * The task type -4864 passed here is the same value getType returns.
	 */
	public UrlDownloadTask(String url, DownloadSink listener) {
		super(-4864);
		this.url = url;
		sink = listener;
	}
	
	@Override
	public void execute() throws Exception {
		// The sink is reset before the first wake-up, so listeners never see the state of an
		// earlier download.
		sink.reset();
        
		dispatch(sink, Task.Signal.WAKE_UP);  
		
		HttpURLConnection cntc = null;  
        URL url = new URL(this.url);  
    	
        int progress = 0;
        int notifyProgress = 0;
        int current = 0;
        cntc = (HttpURLConnection) url.openConnection();  
        cntc.setRequestProperty("Accept-Encoding", "identity");
        cntc.setConnectTimeout(5 * 1000);
        cntc.setDoOutput(false);  
        cntc.setUseCaches(false);  
        cntc.setRequestMethod("GET");  
        cntc.setRequestProperty("Content-Type","text/xml; charset=UTF-8");  
        cntc.connect();

        if (HttpURLConnection.HTTP_OK == cntc.getResponseCode()) {
            int len = cntc.getContentLength();
            InputStream inStream = cntc.getInputStream();
            
            byte[] buffer = new byte[8192];
            while ((progress = inStream.read(buffer)) != -1) {
                current += progress;
                // Percent of the body read so far. For example, 40960 of 81920 bytes gives 50.
                int percent = (int) ((current * 1.0 / len) * 100);
                
                sink.write(buffer, progress, percent);
                // notify on the first chunk and then every 5 percent
                if (notifyProgress == 0 || (percent - 5) >= notifyProgress) {
                	// Each notification advances the threshold by only 5. After a large jump, the
                	// next chunks keep notifying until the threshold catches up.
                	notifyProgress += 5;
                	dispatch(sink, Task.Signal.WAKE_UP);
				}
            }

            inStream.close();
            sink.complete(); 
            dispatch(sink, Task.Signal.WAKE_UP);  
        } else {
            sink.abort(); 
            dispatch(sink, Task.Signal.WAKE_UP);  
        }

        if (cntc != null) {
        	cntc.disconnect(); 
		}
	}

	@Override
	public boolean isPersistent() {
		return false;
	}
	
	@Override
	protected void onCancel() {
		// A cancelled download aborts the sink and wakes listeners so they see the end.
		// IOException is only printed.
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
