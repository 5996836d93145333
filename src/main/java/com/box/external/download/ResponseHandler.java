package com.box.external.download;

import common.base.async.task.TaskData;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Holds the request input (url, data, stream, params, charset) for HttpDownloadTask and receives
 * the response through onData or onChunk.
 */
public abstract class ResponseHandler extends TaskData {
	public String fullUrl;
	String charset = "UTF-8";
	byte[] data;
	
	InputStream stream;
	long length;
	

	protected String url;

	public ResponseHandler(String url) {
		super();
		this.url = url;
	}
	
	HashMap<String, String> params;
	public void setParams(HashMap<String, String> params){
		this.params = params;
		
	}
	
	@Override
	public void release() {
		// With url cleared, HttpDownloadTask.execute returns at once for a released handler.
		url = null;
		data = null;
		stream = null;
		super.release();
	}
	
	public abstract boolean onData(byte[] buf) throws Exception;
	
	/**
	 * @param data
	 * @param length
	 * @param percent
	 * @return whether the chunk was handled
	 */
	public abstract boolean onChunk(byte[] data, int length, int percent) throws Exception; 
}
