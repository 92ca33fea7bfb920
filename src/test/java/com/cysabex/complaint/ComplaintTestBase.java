package com.cysabex.complaint;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cysabex.AppTestBase;
import com.cysabex.common.CysaBexApp;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.personalcenter.activity.UserCorrelationActivity;
import com.cysabex.relationship.activity.ChoiceFriendActivity;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;
import com.cysabex.c.relationship.AddSaleActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.Users;

import static org.robolectric.Shadows.shadowOf;

/** Users of the three app types, and the screens of the personal centre's "related to me" hub. */
public abstract class ComplaintTestBase extends AppTestBase {

	/** A new user of that app type ("1" customer, "2" staff, "3" manager), registered and logged in on such a phone. */
	protected Store.User user(String appType, String prefix) throws Exception {
		CysaBexApp.getBaseInfo().setAppType(appType);
		return registerAndLogIn(prefix);
	}

	/** Logs in again as an earlier user, on a phone of his app type. */
	protected static void logInAs(String appType, Store.User user) throws Exception {
		CysaBexApp.getBaseInfo().setAppType(appType);
		com.cysabex.login.activity.LoginActivity login = openLogin();
		logIn(login, user.username, "secret1");
		started(login, MainTabCarActivity.class);
	}

	/** The screen behind a row of the "related to me" hub. */
	protected static <T extends Activity> T fromHub(int row, Class<T> expected) throws Exception {
		UserCorrelationActivity hub = Robolectric.buildActivity(UserCorrelationActivity.class).setup().get();
		click(hub, row);
		return next(hub, expected);
	}

	/** Taps the user's row in the friend picker that `from` started (it lists the phone's saved contacts). */
	protected static void pick(Activity from, Store.User user) throws Exception {
		ChoiceFriendActivity picker = next(from, ChoiceFriendActivity.class);
		Intent started = lastStarted;
		ListView list = (ListView) picker.findViewById(com.cysabex.standard.R.id.addressbook_add_friend_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (user.userId.equals(((AddressBookSearchBean) list.getAdapter().getItem(i)).getContactId())) {
				list.performItemClick(null, i, i);
			}
		}
		org.junit.Assert.assertTrue(user.username + " in the picker", picker.isFinishing());
		returnResult(picker, from, started);
	}

	/** The customer logged in now binds the staff member by his promo code, then opens his address book. */
	protected void bind(Store.User staff) throws Exception {
		AddSaleActivity add = Robolectric.buildActivity(AddSaleActivity.class).setup().get();
		type(add, com.cysabex.standard.R.id.promo_code_et, Users.extendCode(server.store, staff));
		click(add, com.cysabex.standard.R.id.iv_head_title_right);
		waitUntil("bound", add::isFinishing);
		openAddressBook(1, staff);
	}

	/** Opens the address book of the user logged in now and waits until the phone has saved the contact where the picker of that type looks. */
	@SuppressWarnings("unchecked")
	protected static void openAddressBook(int pickerType, Store.User contact) throws Exception {
		MainTabCarActivity main = Robolectric.buildActivity(MainTabCarActivity.class).setup().get();
		main.selectTabFunction(1, null);
		AddressBookSearchBo saved = new AddressBookSearchBo(main);
		waitUntil(contact.username + " saved", () -> ((java.util.List<AddressBookSearchBean>) saved.showAddressBookForChoice("", null, pickerType)
				.get(AddressBookSearchBo.search_result_map_groupValue)).stream().anyMatch(row -> contact.userId.equals(row.getContactId())));
	}

	/** The list's own rows (without the pull-to-refresh header). */
	protected static ListAdapter rows(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	/** Waits for the visible list with that id to show `count` rows, and returns it. */
	protected static ListView waitRows(final Activity activity, final int listId, final int count) throws Exception {
		final ListView[] found = new ListView[1];
		waitUntil(count + " rows", () -> {
			found[0] = visible(activity, listId);
			return found[0] != null && found[0].getAdapter() != null && rows(found[0]).getCount() == count;
		});
		return found[0];
	}

	/** The shown view with that id (tabs keep hidden views with the same ids), or null. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V visible(Activity activity, int id) {
		return (V) shown(activity.getWindow().getDecorView(), id);
	}

	private static View shown(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = shown(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown view with that id, past the app's double-tap guard. */
	protected static void clickShown(Activity activity, int id) throws Exception {
		tap(visible(activity, id));
	}

	/** Taps a view inside row `i` of the list's own rows. */
	protected static void tapRow(ListView list, int i, int viewId) throws Exception {
		tap(rows(list).getView(i, null, list).findViewById(viewId));
	}

	private static void tap(View view) throws Exception {
		java.lang.reflect.Field lastClick = com.cysabex.common.utils.CommonUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		view.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the screen on the tab `tabButton` and leaves it before the tab's list arrives. */
	protected static void leaveBeforeAnswer(Class<? extends Activity> screen, Intent intent, int tabButton) throws Exception {
		ActivityController<? extends Activity> left = Robolectric.buildActivity(screen, intent).setup();
		left.get().findViewById(tabButton).performClick();
		left.get().getFragmentManager().executePendingTransactions();
		left.pause().stop().destroy();
		answered();
	}

	/** Lets the answers to a screen that was left arrive. */
	protected static void answered() throws Exception {
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Confirms the dialog on screen. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(com.cysabex.standard.R.id.common_sweet_confirm).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
