/*
 * Base class for the app's Robolectric tests. Before each test it starts the local test server on
 * its default port, and it stops that server afterwards. waitFor polls a condition while driving
 * the main looper, so background work can deliver its results.
 */
package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormevio.zhiyue.server.ZhiyueServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the app's tests: a fresh server stand-in at the app's configured address for every test,
 * and a wait that idles the main looper while background work finishes.
 */
public abstract class AppTestSupport {

	@Before
	public void startServer() throws Exception {
		ZhiyueServer.start(ZhiyueServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up with an AssertionError after 10 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Advances the main looper by 100 ms so posted callbacks and delayed messages run, and
			// without this, results posted to the main thread would not run while the test waits.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			// A short real sleep lets background threads make progress between looper steps.
			Thread.sleep(10);
		}
	}

	/**
	 * The application under test, as created by Robolectric.
	 */
	public static ZhiyueApplication app() {
		return (ZhiyueApplication) org.robolectric.RuntimeEnvironment.getApplication();
	}
}
