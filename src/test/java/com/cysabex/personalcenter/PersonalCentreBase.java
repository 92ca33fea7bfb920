/*
 * Shared setup for personal-centre tests. openCentre registers and logs in a new user, builds the
 * main screen from the intent login started, and switches to the last tab. It then stores main and
 * centre for the tests to use. The helpers tap views past the app's click guard, read labels, and
 * reach rows of the info list as its adapter draws them. They can also search a list's rows
 * recursively for an exact text.
 */
package com.cysabex.personalcenter;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.service.WXLoginUtils;
import com.cysabex.personalcenter.activity.PersonalCenterFragment;
import com.cysabex.personalcenter.activity.PersonalInfoActivity;
import com.cysabex.standard.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the personal centre as the main screen does, and the screens behind it. */
public abstract class PersonalCentreBase extends AppTestBase {

	/**
	 * Both fields are null until openCentre runs, and each openCentre call replaces them.
	 */
	protected MainTabCarActivity main;
	protected PersonalCenterFragment centre;

	/** The app's WeChat helper is a static of the first test's application: each test starts on its own. */
	@Before
	public void freshProcess() throws Exception {
		// Clears the static before every test so no test sees the helper left by an earlier one.
		clearStatics(WXLoginUtils.class, "wXLoginUtils");
	}

	/** Logs a new user in and opens the main screen's last tab, the personal centre, once its 020005 answer is shown. */
	protected Store.User openCentre(String prefix) throws Exception {
		return openCentre(prefix, null);
	}

	/** As openCentre(prefix), for an account that has the phone bound on the server (null: none). */
	protected Store.User openCentre(String prefix, String phone) throws Exception {
		Store.User user = registerAndLogIn(prefix);
		// Set on the backend's user record directly, so the server treats the phone as bound
		// without a binding flow.
		user.phone = phone;
		main = Robolectric.buildActivity(MainTabCarActivity.class, lastStarted).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bottom_layout);
		// The last child of the bottom tab bar is the personal-centre tab.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// Runs the tab's pending fragment transaction now, so the centre fragment is attached
		// before the loop looks for it.
		main.getFragmentManager().executePendingTransactions();
		// If more than one centre fragment is attached, the last one in the list is kept.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof PersonalCenterFragment) {
				centre = (PersonalCenterFragment) f;
			}
		}
		// The user name label stays empty until the profile answer is shown, so a non-empty label
		// means the centre is ready.
		waitUntil("the profile", () -> text(centre.getView(), R.id.user_name).length() > 0);
		return user;
	}

	/**
	 * The view with this id must be a TextView, or the cast throws.
	 */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A tap past the app's double-tap guard on a view that need not be on screen (list rows, headers, footers). */
	protected static void tap(View view) throws Exception {
		// The guard compares against a static last-click time; setting it to 0 makes every tap
		// look far apart from the previous one.
		java.lang.reflect.Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		view.performClick();
		// Idling runs the work the click posted before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the dialog on screen (SweetAlertDialog). */
	protected static void confirm() throws Exception {
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_sweet_confirm));
	}

	/** The personal-info screen from the centre's info row. */
	protected PersonalInfoActivity openInfo() throws Exception {
		tap(centre.getView().findViewById(R.id.chedu_user_center_right_layout));
		return next(main, PersonalInfoActivity.class);
	}

	protected static ListView rows(PersonalInfoActivity info) {
		return (ListView) info.findViewById(R.id.user_detail_listview);
	}

	/** Row i of the info list as the adapter draws it (0 = the header with the images). */
	protected static View row(PersonalInfoActivity info, int i) {
		ListView list = rows(info);
		return list.getAdapter().getView(i, null, list);
	}

	/** Whether a row of the list (as its adapter draws it) shows the text. */
	protected static boolean shows(android.widget.AbsListView list, String text) {
		android.widget.ListAdapter adapter = (android.widget.ListAdapter) list.getAdapter();
		// A list with no adapter yet counts as not showing the text.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (holds(adapter.getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given one; a partial match is
	 * not enough.
	 */
	private static boolean holds(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (holds(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The info list's footer (password, binding, custom entries). */
	protected static View footer(PersonalInfoActivity info) {
		// The footer is the adapter's last position, so its index is count - 1.
		return row(info, rows(info).getAdapter().getCount() - 1);
	}
}
