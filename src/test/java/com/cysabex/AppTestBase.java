package com.cysabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement and drives the app's screens as a user would. */
public abstract class AppTestBase {
	protected BackendServer server;
	private static int serial;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start();
	}

	/** A user name no other test has used. */
	protected static String newName(String prefix) {
		return prefix + System.nanoTime() % 100000000 + (serial++);
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 15000000000L;
		while (System.nanoTime() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the app's click guard (CommonUtils.isFastClick) accept the next tap. */
	protected static void click(Activity activity, int id) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the screen that the activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		final org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
		waitUntil("a screen to start from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadow.getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getName() + " but " + intent.getComponent().getClassName() + " was started");
		}
		return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
