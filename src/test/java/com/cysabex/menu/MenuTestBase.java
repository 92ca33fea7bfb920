/*
 * Base for main-screen tests that run after a login: openMain brings up the XMPP server against
 * the test backend and waits for the logged-in user's session, then builds the main activity from
 * the intent login started last. fragment and menuItem then reach into that screen.
 */
package com.cysabex.menu;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.cysabex.AppTestBase;
import com.cysabex.common.CysaBexApp;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.standard.R;

import org.robolectric.Robolectric;

import backend.XmppServer;

import static org.robolectric.Shadows.shadowOf;

/** Main screen helpers; each test starts as a fresh install (the singletons holding the previous test's database are dropped). */
public abstract class MenuTestBase extends AppTestBase {

	/** Opens the main screen that login started, as the system would, once the user's XMPP session is up (its start-up reads the database). */
	MainTabCarActivity openMain() throws Exception {
		// The id comes from the login that already ran, so openMain must only be called after one;
		// otherwise there is no user to wait for.
		final String userId = CysaBexApp.getLoginUserId();
		final XmppServer xmpp = XmppServer.start(server);
		waitUntil("the XMPP session", () -> xmpp.isAvailable(userId));
		return Robolectric.buildActivity(MainTabCarActivity.class, lastStarted).setup().get();
	}

	/**
	 * Returns the first attached fragment that is an instance of the type, or null when none is
	 * attached yet.
	 */
	static <T extends Fragment> T fragment(MainTabCarActivity main, Class<T> type) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Taps the side menu row at this position (the customer app has no web-navigation row). */
	static void menuItem(MainTabCarActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.menu_person_info_listview);
		shadowOf(list).performItemClick(position);
		// Idling the main looper runs whatever the click posted, so callers can assert on the
		// result right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
