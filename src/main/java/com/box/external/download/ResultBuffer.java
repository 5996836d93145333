/*
 * Stores a response for HttpDownloadTask, either as UTF-8 text in result or by writing chunks to a
 * file stream the caller supplies.
 */
package com.box.external.download;

import java.io.FileOutputStream;

/**
 * 下载结果缓存  
 *  
 */
public class ResultBuffer extends ResponseHandler {
	
	public FileOutputStream writer;
	public int progress;
	public int successCode = 200;
	public String result = "";
	public String label = null;
	/**
	 * 1: 直接写入file
	 * 其他: 缓存到内存
	 */
	public int mode = 0;
	
	public ResultBuffer(String url) {
		super(url);
	}

	@Override
	public int getType() {
		return -12287;
	}

	
	@Override
	public boolean isPersistent() {
		return false;
	}


	@Override
	public boolean onData(byte[] buf) throws Exception {
		if (buf != null) {
			result = new String(buf, "utf-8");
		}
		return true;
	}

	@Override
	public boolean onChunk(byte[] data, int length, int percent) throws Exception {
		this.progress = percent;

		// Mode 1 needs writer set beforehand and closes it on the chunk marked 100. In other modes
		// each chunk replaces result, so only the last chunk's text remains.
		if (mode == 1) {

			writer.write(data, 0, length);
			
			if (percent == 100) {
				writer.close();
				return true;
			}

		} else if (data != null) {
			result = new String(data, "utf-8");
			return true;
		}
		return false;
	}
}
