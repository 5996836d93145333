/*
 * Drives CrashHandler end to end. With an activity open, an uncaught exception on a worker thread
 * must be mailed over SMTPS to a GreenMail server on loopback, and the process must then exit with
 * status 1. With nothing open, the exception must go to the previously installed default handler
 * and nothing exits. A SecurityManager installed before each test records and refuses exit
 * requests, counting down the latch the mail test waits on; it is removed after each test.
 */
package com.box.llgj.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import com.box.llgj.android.activity.ServiceAgreementActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** B14: an uncaught exception with a screen open is mailed (SMTP over SSL, real JavaMail) to a mail server on loopback. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends (the mail server's anonymous suites are unknown to Conscrypt)
public class CrashHandlerTest {
	/**
	 * Synchronized because checkExit runs on the crashing thread while the test thread reads the
	 * list.
	 */
	private final List<Integer> exits = Collections.synchronizedList(new ArrayList<>());
	private final CountDownLatch exited = new CountDownLatch(1);

	/** The handler ends the process with System.exit(1): refused here, so the JVM lives on. */
	@Before
	public void refuseExit() {
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is granted, so only exits are refused.
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				exited.countDown();
				// Throwing blocks the exit, so the test JVM keeps running and the thread that
				// asked to exit ends with this exception.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@After
	public void allowExit() {
		System.setSecurityManager(null);
	}

	@Test
	public void crashWithScreenOpenIsMailed() throws Exception {
		// Port 0 with dynamicPort lets the server pick a free port, which reaches the handler
		// through llgj.mail.port.
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort());
		mail.start();
		mail.setUser("reporter@mail.example", "reporter@mail.example", "<SMTP_PASSWORD>");
		// The platform default is kept to be restored in finally, because setDefault below
		// replaces it for the whole JVM.
		SSLContext platform = SSLContext.getDefault();
		KeyStore serverCert = KeyStore.getInstance("PKCS12");
		// The server's own certificate becomes the only trust anchor, so default TLS clients
		// accept the loopback server.
		serverCert.load(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(serverCert);
		SSLContext trusting = SSLContext.getInstance("TLS");
		trusting.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(trusting);
		System.setProperty("llgj.mail.port", "" + mail.getSmtps().getPort());
		// the report thread ends in the refused exit; that end is not another crash
		ThreadGroup group = new ThreadGroup("crash") {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// Only the refused exit is swallowed; any other uncaught error in this group is
				// still reported.
				if (!(e instanceof SecurityException))
					super.uncaughtException(t, e);
			}
		};
		try {
			// Having a screen open is what sends the crash down the mail path instead of to the
			// previous handler.
			Robolectric.buildActivity(ServiceAgreementActivity.class).setup();
			new Thread(group, () -> {
				throw new IllegalStateException("boom");
			}).start();
			assertTrue(exited.await(30, TimeUnit.SECONDS));
			assertEquals(Collections.singletonList(1), exits);
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(3, got.length);
			assertTrue(got[0].getSubject().endsWith("错误报告"));
			assertTrue(GreenMailUtil.getBody(got[0]).contains("Exception: boom"));
			// The stack trace in the body includes the lambda frame from this test class.
			assertTrue(GreenMailUtil.getBody(got[0]).contains("CrashHandlerTest"));
		} finally {
			SSLContext.setDefault(platform);
			System.clearProperty("llgj.mail.port");
			mail.stop();
		}
	}

	@Test
	public void crashWithNoScreenGoesToPreviousHandler() {
		List<Throwable> passed = new ArrayList<>();
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
		try {
			Throwable boom = new IllegalStateException("boom");
			// create() runs after the recording handler is installed, so that is the previous
			// handler the exception is passed to.
			CrashHandler.create().uncaughtException(Thread.currentThread(), boom);
			assertEquals(Collections.singletonList(boom), passed);
			// This path makes no exit attempt.
			assertTrue(exits.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}
}
