/*
 * Helpers shared by the relationship tests on top of AppTestBase: logging in and opening the main
 * screen's address-book tab, clicking, running the main looper, polling with a time-out, deciding
 * verification messages and sending requests as another device. The shared state is the static
 * main controller, which addressBook() and phone() destroy before replacing, plus the singletons
 * cleared by freshInstall(). Most helpers end in idle() or settle() because the app answers on
 * background threads and through the main looper; await() is how every test waits for a condition,
 * failing after fifteen seconds.
 */
package com.cysabex.relationship;

import com.cysabex.AppTestBase;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bo.SynchDataBo;
import com.cysabex.common.others.db.XySQLiteOpenHelper;
import com.cysabex.relationship.bo.UserStateBo;

import android.app.Dialog;
import android.widget.ListView;

import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.relationship.activity.AddressBookNewFragment;
import com.cysabex.relationship.activity.ApplyFriendDetailsActivity;
import com.cysabex.relationship.activity.AudiInfoActivity;
import com.cysabex.standard.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Each test starts as a fresh install: the app's singletons holding the previous test's context and database are dropped. */
public abstract class RelationTestBase extends AppTestBase {

	@Before
	public void newPhone() throws Exception {
		// Forgets the previous test's controller without destroying it, so this test's first
		// addressBook() or phone() does not close an activity from another test.
		main = null;
	}

	static void freshInstall() throws Exception {
		// clearStatics takes pairs of class and static field name; these three singletons are
		// reset so the next use builds them anew.
		clearStatics(XySQLiteOpenHelper.class, "instance", SynchDataBo.class, "synchBo", UserStateBo.class, "stateBo");
	}

	/** The main screen of the user logged in last (the app closes it when another user logs in). */
	static org.robolectric.android.controller.ActivityController<MainTabCarActivity> main;

	/** Logs in again as an earlier registered user (the app's singletons then hold him); returns his address-book tab. */
	static AddressBookNewFragment logInAs(Store.User user) throws Exception {
		logInOnly(user);
		return addressBook();
	}

	/** Logs in without opening the main screen (fewer screens reloading while the app's threads write its database). */
	static void logInOnly(Store.User user) throws Exception {
		com.cysabex.login.activity.LoginActivity login = openLogin();
		logIn(login, user.username, "secret1");
		// started() checks that login opened the main screen; that activity is not kept, and
		// settle() lets the login's writes finish.
		started(login, MainTabCarActivity.class);
		settle();
	}

	/** click() that passes over Robolectric's double-finish report (see idle()). */
	static void tap(android.app.Activity activity, int id) throws Exception {
		// Zeroes the static lastClickTime in CommonUtils by reflection before each click, so
		// clicks made in quick succession are not measured against the previous one.
		java.lang.reflect.Field lastClick = com.cysabex.common.utils.CommonUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		activity.findViewById(id).performClick();
		idle();
	}

	/** Opens the main screen, as login does, and its address-book tab. */
	static AddressBookNewFragment addressBook() throws Exception {
		// The previous main screen is settled and destroyed first, so only one main activity is
		// live.
		if (main != null) {
			settle();
			main.pause().stop().destroy();
		}
		main = Robolectric.buildActivity(MainTabCarActivity.class).setup();
		// Selecting tab 1 and running the transaction at once makes the address-book fragment
		// present for the lookup; the first one found is returned.
		main.get().selectTabFunction(1, null);
		main.get().getFragmentManager().executePendingTransactions();
		settle();
		for (android.app.Fragment f : main.get().getFragmentManager().getFragments()) {
			if (f instanceof AddressBookNewFragment) {
				return (AddressBookNewFragment) f;
			}
		}
		throw new AssertionError("no address book");
	}

	/** Lets the app's background database writes end: its DAOs share one connection that each writer closes. */
	static void settle() throws Exception {
		// A fixed 800 ms pause, as there is no signal to wait on, then a looper run for whatever
		// the threads posted.
		Thread.sleep(800);
		idle();
	}

	/**
	 * Runs the main looper. Robolectric hands an ordered broadcast its result object on the sending thread, so two ordered
	 * broadcasts that an app thread sends to one receiver in a row make the second finish twice ("Broadcast already
	 * finished") after both receipts ran; on a phone each receipt has its own result. That report is passed over.
	 */
	static void idle() {
		// Tries up to 20 looper runs; each run that hits the double-finish report is retried, and
		// any other IllegalStateException is rethrown.
		for (int i = 0; i < 20; i++) {
			try {
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				return;
			} catch (IllegalStateException e) {
				if (!"Broadcast already finished".equals(e.getMessage())) {
					throw e;
				}
			}
		}
	}

	/** waitUntil, running the looper as idle() does. */
	static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// The deadline is 15 s in nanoseconds; each round runs the looper, checks the condition on
		// the test thread and sleeps 20 ms.
		long end = System.nanoTime() + 15000000000L;
		while (System.nanoTime() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		org.junit.Assert.fail("timed out waiting for " + what);
	}

	/** A request that `user` sends from his own phone (not this app). */
	static String otherDevice(Store.User user, String... path) throws Exception {
		// POSTs to the backend on the local machine at /csmapi/ plus the segments joined by
		// slashes, with the user's id and access token as query parameters; e.g. otherDevice(b,
		// "020101", b.userId, a.userId) posts to /csmapi/020101/<B's id>/<A's id>.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + backend.BackendServer.PORT
				+ "/csmapi/" + String.join("/", path) + "?userId=" + user.userId + "&sign=" + user.accessToken).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Opening and closing the output stream sends an empty body; the answer is returned as
		// UTF-8 text, and an error status throws from getInputStream().
		c.getOutputStream().close();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Clicks confirm on the most recent dialog, so it must be called right after the dialog opens.
	 */
	static void confirmDialog() {
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.common_sweet_confirm).performClick();
	}

	/** The logged-in user decides the newest verification message (button: look-through or refuse). */
	static void decide(int button) throws Exception {
		// Relies on the audit list's header: position 1 in performItemClick is the first data row.
		AudiInfoActivity audit = Robolectric.buildActivity(AudiInfoActivity.class).setup().get();
		final ListView list = (ListView) audit.findViewById(R.id.audit_info_zlv);
		await("the application", () -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		list.performItemClick(null, 1, 0);
		final ApplyFriendDetailsActivity details = next(audit, ApplyFriendDetailsActivity.class);
		// Lets the details screen finish loading the application before the button is tapped.
		settle();
		tap(details, button);
		await("decided", details::isFinishing);
	}

	/** The phone of a user of this app type ("1" customer, "2" staff, "3" manager), freshly installed. */
	void phone(String appType) throws Exception {
		// Tears down any main screen before the app type changes and the singletons are cleared.
		if (main != null) {
			settle();
			main.pause().stop().destroy();
			main = null;
		}
		com.cysabex.common.CysaBexApp.getBaseInfo().setAppType(appType);
		freshInstall();
	}

	/** A service listener that keeps the last answer ("" for none, an exception for a failure). */
	static BaseService.ServiceListener listener(final Object[] got) {
		return new BaseService.ServiceListener() {
			public void onRequestServiceSuccess(Object obj) {
				// A null answer becomes "" so a non-null slot always means an answer arrived; a
				// null failure becomes a new Exception.
				got[0] = obj == null ? "" : obj;
			}

			public void onRequestServiceSuccess(int tag, Object obj) {
				got[0] = obj == null ? "" : obj;
			}

			public void onRequestServiceFailed(Exception e) {
				got[0] = e == null ? new Exception() : e;
			}
		};
	}
}
