/*
 * JUnit rule that gives each test its own backend server. before starts the server and points the
 * llgj.server system property at its URL. after stops it and resets the property, so later code
 * cannot reach that server. await lets tests wait for asynchronous replies by repeatedly running
 * the main looper.
 */
package com.box.llgj.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stub.backend.BackendServer;

/** Test rule: the backend stand-in on a free loopback port for one test, with llgj.server pointed at it. */
public class Backend extends ExternalResource {
	public BackendServer server;

	@Override
	protected void before() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("llgj.server", server.url());
	}

	@Override
	protected void after() {
		server.stop();
		System.setProperty("llgj.server", "http://127.0.0.1:9");
	}

	/** Runs the main looper (replies arrive from worker threads) until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before each idle, so a condition that already holds returns at
		// once without running the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
