/*
 * Runs Task objects on a fixed pool of three threads, each task reporting to the listener handed
 * in with it; extra tasks wait in the pool's queue.
 */
package com.box.external.android.service;

import android.content.Context;

import common.base.async.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在小线程池中执行 Task
 */
public class AsyncIoService {
	private ExecutorService pool;

	/**
	 * Must run before submit, since submit uses the pool without a null check.
	 */
	public void init(Context context) {
		pool = Executors.newFixedThreadPool(3);
	}

	public void submit(final Task task, final Task.Listener listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				task.run(listener);
			}
		});
	}

	/**
	 * Only asks the task to stop; a runnable already queued in the pool is not removed from it.
	 */
	public void cancel(Task task) {
		task.cancel();
	}

	/** 可重复调用 */
	public void shutdown() {
		if (pool != null) {
			pool.shutdownNow();
		}
	}
}
