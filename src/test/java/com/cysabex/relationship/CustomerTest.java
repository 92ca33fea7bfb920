/*
 * Robolectric tests of the customer-side relationship screens, each driving real activities
 * against the test backend's store and then checking both the server record and what the screens
 * show. A stub contacts provider, registered under the system contacts authority, feeds fixed rows
 * to the phone-contacts screen. The row and count helpers read list views through the header
 * wrapper their adapters sit in. Tests that wait for an asynchronous answer pass a one-slot array
 * to the base class's listener and poll it with await, clearing the slot before each new request
 * so a stale answer cannot end the wait.
 */
package com.cysabex.relationship;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cysabex.c.relationship.AddSaleActivity;
import com.cysabex.c.relationship.MoblePhoneAddressBookFriendsActivity;
import com.cysabex.c.relationship.bean.BoughtFriendBean;
import com.cysabex.information.service.InformationCollectionService;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.activity.AddressBookNewFragment;
import com.cysabex.relationship.activity.UserCollectionActivity;
import com.cysabex.relationship.bean.CollectionItemBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.UserInfoBo;
import com.cysabex.relationship.bo.UserStateBo;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.InformationApi;
import backend.Store;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends RelationTestBase {

	/** The phone's contacts (the system's contacts provider): rows of display name, number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so a test can set the rows after the provider is created; each inner array needs
		 * a name then a number, and an empty array yields an empty cursor.
		 */
		static String[][] rows = {};

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the selection and sort order and builds a cursor on whatever projection the
		 * caller asks for, so the projection must have exactly four columns to match the four
		 * values added per row: the two strings, a zero and an id counting from 1, e.g. the second
		 * row gets id 2.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < rows.length; i++) {
				cursor.addRow(new Object[] { rows[i][0], rows[i][1], 0, i + 1 });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Reads from the wrapped adapter, so index 0 is the first data row whatever header views the
	 * list has; the cast requires the list to carry a header or footer wrapper.
	 */
	static Object row(ListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	static int count(ListView list) {
		// Returns 0 while no adapter is set, so await can poll it before the screen has loaded;
		// header and footer rows are not counted.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The customer binds a salesman by his promo code; "my salesmen" lists him. */
	@Test
	public void bindSalesmanByPromoCode() throws Exception {
		// phone() switches the app type and clears the singletons, so the salesman and the
		// customer are registered from separate fresh installs.
		phone("2");
		final Store.User sales = registerAndLogIn("sal");
		phone("1");
		Store.User customer = registerAndLogIn("cus");
		// logInAs also opens the main screen into the shared main controller, which the second
		// half of this test uses to switch tabs.
		logInAs(customer);
		AddSaleActivity add = Robolectric.buildActivity(AddSaleActivity.class).setup().get();
		// The code is computed from the store for the salesman, as the server would issue it.
		type(add, R.id.promo_code_et, Users.extendCode(server.store, sales));
		tap(add, R.id.iv_head_title_right);
		// Waiting for the screen to finish before checking the toast and the store lets the bind
		// request complete.
		await("bound", add::isFinishing);
		assertEquals(add.getString(R.string.change_salesman_success), lastToast());
		// Both sides must hold the salesman id: the server's current binding and the cached login
		// user.
		assertEquals(sales.userId, server.store.currentSales(customer.userId).salesId);
		assertEquals(sales.userId, LoginUserBean.getInstance().getSalesId());

		// These extras are handed to the address-book tab when it is selected below.
		Bundle args = new Bundle();
		args.putString("title", "my salesmen");
		args.putInt("type", 2);
		main.get().selectTabFunction(1, args);
		// Runs the tab's fragment transaction at once, so the fragment list read next already
		// contains it.
		main.get().getFragmentManager().executePendingTransactions();
		AddressBookNewFragment book = null;
		// Keeps the last AddressBookNewFragment that is still added, so one that was detached is
		// passed over.
		for (android.app.Fragment f : main.get().getFragmentManager().getFragments()) {
			book = f instanceof AddressBookNewFragment && f.isAdded() ? (AddressBookNewFragment) f : book;
		}
		final AddressBookNewFragment salesmen = book;
		// shown() flattens the expandable list's children into names, so this waits until the
		// salesman appears in any group.
		await("the salesman listed", () -> FriendTest.shown(salesmen).contains(sales.username));
	}

	/** The phone's contacts who use the app are listed; another is invited by SMS. */
	@Test
	public void phoneContacts() throws Exception {
		final Store.User known = registerAndLogIn("pho");
		registerAndLogIn("me");
		// Creating the stub under ContactsContract's authority routes the app's contacts queries
		// in this process to Contacts.query.
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Contacts.class).create(info);
		// Only the first contact's number equals a registered username, so the test expects one
		// contact shown as using the app and two in the full list.
		Contacts.rows = new String[][] { { "Known", known.username }, { "Stranger", "13900000000" } };

		MoblePhoneAddressBookFriendsActivity contacts = Robolectric.buildActivity(MoblePhoneAddressBookFriendsActivity.class).setup().get();
		final ListView users = (ListView) contacts.findViewById(R.id.recommended_use_lv);
		await("the contacts using the app", () -> count(users) == 1);
		assertEquals(known.userId, ((BoughtFriendBean) row(users, 0)).getUserId());

		tap(contacts, R.id.right_btn);
		final ListView all = (ListView) contacts.findViewById(R.id.all_friends_mail_lv);
		await("all contacts", () -> count(all) == 2);
		ListView list = all;
		// Builds the second data row (position 1, the stranger) straight from the wrapped adapter
		// and clicks its invite button; the row view is created, not taken from the list.
		android.view.View item = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list);
		item.findViewById(R.id.addfriends_mail_item_btn).performClick();
		// Runs the posted work of the click before the started activity is read.
		idle();
		// The invite must be an SMS compose intent addressed to the stranger's number, with a body
		// that mentions the app name.
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000000", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").contains(contacts.getString(R.string.app_name)));
	}

	/** A news item collected in the app shows in my collections. */
	@Test
	public void myCollections() throws Exception {
		Store.User me = registerAndLogIn("col");
		// Seeds a news group for the user's industry and one item in it directly on the backend.
		InformationApi news = InformationApi.of(server);
		InformationApi.NewsGroup group = news.addNewsGroup(me.industryId, null, System.currentTimeMillis());
		InformationApi.NewsItem item = news.addNewsItem(group, newName("news"), null, "http://api.server.example:8080/n.html", true);
		final Object[] done = new Object[1];
		// Collects the item through the app's service; the listener fills done[0] on success or
		// failure, so non-null only means the request came back.
		new InformationCollectionService(RuntimeEnvironment.getApplication(), listener(done)).sendInformationCollection(Integer.toString(item.newsItemId));
		await("collected", () -> done[0] != null);
		// The collections screen is built after the collection so its first load includes the
		// item.
		UserCollectionActivity collections = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
		final ListView list = (ListView) collections.findViewById(R.id.user_information_collection_frament_list);
		await("the collection", () -> count(list) == 1);
		assertEquals(item.title, ((CollectionItemBean) row(list, 0)).getTitle());

		// Ten more collected: loading more adds the first one below the ten newest
		for (int i = 0; i < 10; i++) {
			// Cleared before each request so the wait sees this request's answer, not the previous
			// one.
			done[0] = null;
			new InformationCollectionService(RuntimeEnvironment.getApplication(), listener(done)).sendInformationCollection(
					Integer.toString(news.addNewsItem(group, newName("news"), null, "http://api.server.example:8080/n.html", true).newsItemId));
			await("collected", () -> done[0] != null);
		}
		// A new screen loads fresh: with eleven collections the test expects ten on the first load
		// and the eleventh, the first one collected, at index 10 after one more load.
		UserCollectionActivity more = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
		final ListView all = (ListView) more.findViewById(R.id.user_information_collection_frament_list);
		await("the first page", () -> count(all) == 10);
		// Clicking the footer's content view starts loading the next page.
		more.findViewById(R.id.common_zlv_footer_content).performClick();
		await("the next page below it", () -> count(all) == 11);
		assertEquals(item.title, ((CollectionItemBean) row(all, 10)).getTitle());
	}

	/** Own profile is saved and read back; the open chat is reported to the server. */
	@Test
	public void ownProfileAndChatState() throws Exception {
		Store.User me = registerAndLogIn("ui");
		final Object[] got = new Object[1];
		// One bo and one listener slot serve all three calls, so got[0] is cleared before each.
		UserInfoBo bo = new UserInfoBo(RuntimeEnvironment.getApplication(), listener(got));
		bo.getPersonalInfo();
		// instanceof rather than a null check, since a failure also fills the slot with an
		// exception.
		await("my profile", () -> got[0] instanceof UserInfoBean);
		UserInfoBean mine = (UserInfoBean) got[0];
		mine.setSignature("hello world");
		got[0] = null;
		bo.setPersonalInfo(mine, false);
		await("saved", () -> got[0] != null);
		// me is the store's own user record, so the saved signature is read straight from the
		// server side.
		assertEquals("hello world", me.signature);
		got[0] = null;
		bo.getPersonalInfo();
		await("read back", () -> got[0] instanceof UserInfoBean);
		assertEquals("hello world", ((UserInfoBean) got[0]).getSignature());

		// A shared instance; freshInstall() clears it between tests.
		UserStateBo state = UserStateBo.getInstance(RuntimeEnvironment.getApplication());
		state.setChatTag(false, "10001");
		// Each state call is checked on the store record: chat id "10001", chat type "1" and
		// status 1 here, then status 2 after updateChatStatus(2), then status 3 with the chat id
		// cleared.
		await("chat open", () -> "10001".equals(me.currentChatId) && "1".equals(me.currentChatType) && me.chatStatus == 1);
		state.updateChatStatus(2);
		await("in the background", () -> me.chatStatus == 2);
		state.clearnChatTag();
		await("chat left", () -> me.chatStatus == 3 && me.currentChatId == null);
	}
}
