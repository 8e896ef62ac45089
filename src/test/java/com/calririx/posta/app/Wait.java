package com.calririx.posta.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the main looper until the app's background work has done what the test waits for. */
final class Wait {
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idleFor(20);
		}
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets every AsyncTask queued so far, and any that their results start, run to its end. */
	static void asyncTasksDone() throws InterruptedException {
		for (int round = 0; round < 4; round++) {
			CountDownLatch marker = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(marker::countDown);
			assertTrue(marker.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
