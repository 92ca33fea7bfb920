package com.cysabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;
import com.cysabex.common.others.scancode.ScanCodeActivity;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.activity.RegisterActivity;
import com.cysabex.standard.R;
import android.widget.CheckBox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement and drives the app's screens as a user would. */
public abstract class AppTestBase {
	protected BackendServer server;
	private static int serial;
	/** The intent of the screen that next() opened last. */
	protected static Intent lastStarted;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start();
		// Each test is a new process (Robolectric makes a new Application): the previous test's singletons are dropped.
		clearStatics(com.cysabex.common.others.db.XySQLiteOpenHelper.class, "instance", com.cysabex.common.bo.ThreadManagerBo.class, "threadBo",
				com.cysabex.common.bo.SynchDataBo.class, "synchBo", com.cysabex.relationship.bo.UserStateBo.class, "stateBo");
	}

	/** Puts a file into the OSS replacement as another phone's upload would, and returns its URL. */
	protected static String upload(String bucket, String name, byte[] bytes) throws Exception {
		String url = "http://" + bucket + ".oss-cn-shenzhen.aliyuncs.com:8080/" + name;
		java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(bytes);
		org.junit.Assert.assertEquals(200, put.getResponseCode());
		return url;
	}

	/** Waits until the app is on XMPP as the user who logged in last (logins without logging out keep the first
	 * session, so the XMPP service is asked to reconnect, as its own retry would). */
	protected void xmppOfLastLogin() throws Exception {
		final String me = com.cysabex.common.CysaBexApp.getLoginUserId();
		final backend.XmppServer xmpp = backend.XmppServer.start(server);
		if (!xmpp.isAvailable(me)) {
			com.cysabex.chatdialogue.tools.XmppMiscUtils.requestXmppReconnect(null);
		}
		waitUntil("the XMPP session", () -> xmpp.isAvailable(me));
	}

	/** Picks a picture of a code (written as a PNG file, as the album holds a photo) in the scan screen's album; false
	 * when the app found no code in it. */
	protected static boolean pickFromAlbum(ScanCodeActivity scan, Bitmap picture) throws Exception {
		File file = new File(scan.getCacheDir(), "qr" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int toasts = ShadowToast.shownToastCount();
		click(scan, R.id.common_scan_code_album);
		Intent album = shadowOf(scan).getNextStartedActivity();
		shadowOf(scan).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return ShadowToast.shownToastCount() == toasts
				|| !scan.getString(R.string.common_scan_code_not_found).equals(ShadowToast.getTextOfLatestToast());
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

	/** Taps a view as a user who waits between taps: the app's click guard (CommonUtils.isFastClick, 1.5 s of real time) forgets the last tap. */
	protected static void click(Activity activity, int id) throws Exception {
		java.lang.reflect.Field lastClick = com.cysabex.common.utils.CommonUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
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
		Intent intent = started(from, expected);
		return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Waits for the app to start the expected screen and takes its intent off the queue. */
	protected static Intent started(Activity from, Class<?> expected) throws Exception {
		final org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
		waitUntil("a screen to start from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadow.getNextStartedActivity();
		lastStarted = intent;
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getName() + " but " + intent.getComponent().getClassName() + " was started");
		}
		return intent;
	}

	protected static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Registers through the register screen and returns the login screen, filled in as the app fills it. */
	protected static LoginActivity register(String name, String password) throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.tv_login_title_register);
		final RegisterActivity register = next(login, RegisterActivity.class);
		Intent started = lastStarted;
		type(register, R.id.register_edit_username, name);
		type(register, R.id.register_edit_pass, password);
		type(register, R.id.register_edit_pass1, password);
		((CheckBox) register.findViewById(R.id.agreement_checkbox)).setChecked(true);
		click(register, R.id.register_btn_sub);
		waitUntil("registration", new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		returnResult(register, login, started);
		return login;
	}

	protected static void logIn(final LoginActivity login, String name, String password) throws Exception {
		type(login, R.id.et_login_usr_name, name);
		type(login, R.id.et_login_usr_password, password);
		click(login, R.id.btn_login_login);
	}

	/** Registers a new user through the app, logs in on the login screen and waits for the main screen to be started. */
	protected Store.User registerAndLogIn(String prefix) throws Exception {
		String name = newName(prefix);
		LoginActivity login = register(name, "secret1");
		logIn(login, name, "secret1");
		started(login, MainTabCarActivity.class);
		return server.store.byName(name);
	}

	/** Hands the finished screen's result back to the screen that started it, as the system would. */
	protected static void returnResult(Activity child, Activity parent, Intent started) {
		org.robolectric.shadows.ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sets static fields to null (class, field name, class, field name, ...): singletons kept from an earlier test's app. */
	protected static void clearStatics(Object... classAndField) throws Exception {
		for (int i = 0; i < classAndField.length; i += 2) {
			java.lang.reflect.Field field = ((Class<?>) classAndField[i]).getDeclaredField((String) classAndField[i + 1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * B (logged in now) asks A to be friends and A, logged in again, accepts, through the app's services; the app is then
	 * logged in as A.
	 */
	protected void befriend(Store.User a, Store.User b) throws Exception {
		final Object[] answer = new Object[1];
		com.cysabex.common.base.BaseService.ServiceListener listener = new com.cysabex.common.base.BaseService.ServiceListener() {
			public void onRequestServiceSuccess(Object o) {
				answer[0] = o;
			}

			public void onRequestServiceSuccess(int tag, Object o) {
				answer[0] = o;
			}

			public void onRequestServiceFailed(Exception e) {
				answer[0] = e;
			}
		};
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		new com.cysabex.relationship.bo.FriendsShipBo(app, listener).addFriend(a.userId, "hi");
		waitUntil("the request", () -> answer[0] != null);
		LoginActivity login = openLogin();
		logIn(login, a.username, "secret1");
		started(login, MainTabCarActivity.class);
		answer[0] = null;
		Store.Verify v = server.store.verifies.get(server.store.verifies.size() - 1);
		new com.cysabex.relationship.bo.UserShipBo(app, listener).handleFriendAudit("1", "1", String.valueOf(v.id));
		waitUntil("the answer", () -> answer[0] != null);
		org.junit.Assert.assertTrue(server.store.areFriends(a.userId, b.userId));
	}
}
