/*
 * Collects a download into a file and exposes progress and state for listeners to read. reset must
 * come first, because it opens and truncates the file and sets RUNNING. write appends bytes and
 * records the caller's percent, complete closes the stream and forces progress to 100, and abort
 * marks ABORTED and closes the stream only if one was opened.
 */
package com.box.external.download;

import common.base.async.task.TaskData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把下载内容写入文件，记录进度和状态
 */
public class DownloadSink extends TaskData {
	public static final int RUNNING = 0;
	public static final int COMPLETE = 1;
	public static final int ABORTED = 2;

	public final File file;
	public int progress;
	public int state;
	private FileOutputStream out;

	public DownloadSink(File file) {
		this.file = file;
	}

	public void reset() throws IOException {
		progress = 0;
		state = RUNNING;
		out = new FileOutputStream(file);
	}

	public void write(byte[] buf, int len, int percent) throws IOException {
		out.write(buf, 0, len);
		// progress is whatever percent the caller passes, not computed from the bytes written.
		progress = percent;
	}

	public void complete() throws IOException {
		out.close();
		progress = 100;
		state = COMPLETE;
	}

	public void abort() throws IOException {
		state = ABORTED;
		if (out != null) {
			out.close();
		}
	}
}
