/*
 * Robolectric tests of friend relations, driven through the app and checked against the server
 * Store (verifies, areFriends, headlineClosed) and the local friend tables. ask sends a request
 * from the stranger profile as the current user, and befriend combines it with logInAs and decide
 * to make two users friends. shown and initialOf read the address book's expandable list, and
 * localFriends reads the local database, so a test can compare what the UI and the store hold.
 * befriend leaves the app signed in as A and stores the open address book in book, which
 * searchPickAndLookUp uses afterwards.
 */
package com.cysabex.relationship;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.chatdialogue.activity.ChatActivity2;
import com.cysabex.common.base.BaseService;
import com.cysabex.relationship.activity.AddressBookMoreActivity;
import com.cysabex.relationship.activity.AddressBookNewFragment;
import com.cysabex.relationship.activity.ChoiceFriendActivity;
import com.cysabex.relationship.activity.FriendDataActivity;
import com.cysabex.relationship.activity.FriendInfoActivity;
import com.cysabex.relationship.activity.StrangerInfoActivity;
import com.cysabex.relationship.bean.AddressBookNewBean;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.relationship.bo.UserShipBo;
import com.cysabex.relationship.dao.FriendShipDao;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendTest extends RelationTestBase {

	/** The names the address book shows, group by group. */
	static List<String> shown(AddressBookNewFragment book) {
		// A missing adapter gives an empty list; otherwise every child of every group is read in
		// order.
		List<String> names = new ArrayList<String>();
		ExpandableListAdapter adapter = ((ExpandableListView) book.getView().findViewById(R.id.new_addressbook_fragment_listview)).getExpandableListAdapter();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				Object o = adapter.getChild(g, c);
				// Children are taken to be UserInfoBean or GroupInfoBean; any other type throws
				// ClassCastException.
				names.add(o instanceof UserInfoBean ? ((UserInfoBean) o).getUserName() : ((GroupInfoBean) o).getGroupName());
			}
		}
		return names;
	}

	/** The friends in the local tb_friendship (joined with tb_userinfo and tb_friend_note_name, as the app reads them). */
	static List<String> localFriends() {
		List<String> ids = new ArrayList<String>();
		// The ids come back in the order getFriendsList returns them.
		for (UserInfoBean u : new FriendShipDao(RuntimeEnvironment.getApplication()).getFriendsList()) {
			ids.add(u.getUserId());
		}
		return ids;
	}

	/** The logged-in user asks `to` to be friends on the stranger profile. */
	void ask(final Store.User to, String remark) throws Exception {
		Intent intent = new Intent().putExtra(StrangerInfoActivity.StrangerUserId, to.userId);
		final StrangerInfoActivity stranger = Robolectric.buildActivity(StrangerInfoActivity.class, intent).setup().get();
		// Waits until the profile shows the target's name, so the request is sent for a loaded
		// profile.
		await("the profile", () -> to.username.equals(((TextView) stranger.findViewById(R.id.user_name)).getText().toString()));
		type(stranger, R.id.relationship_add_friend_remarks, remark);
		tap(stranger, R.id.iv_head_title_right);
		// The stranger screen finishing marks that the request was accepted.
		await("the request sent", stranger::isFinishing);
	}

	/**
	 * Set by befriend; holds the address book opened as A.
	 */
	AddressBookNewFragment book;

	/** B asks A, A approves; the app is then logged in as A with the address book open. */
	Store.User[] befriend() throws Exception {
		// b registers last, so ask runs as B and the request goes from B to A.
		Store.User a = registerAndLogIn("fa"), b = registerAndLogIn("fb");
		ask(a, "hello");
		book = logInAs(a);
		decide(R.id.cysabex_look_throught_tv_btn);
		settle();
		return new Store.User[] { a, b };
	}

	/** B finds A and asks; A approves; A's address book lists B. */
	@Test
	public void findAskAndApprove() throws Exception {
		final Store.User a = registerAndLogIn("fa");
		final Store.User b = registerAndLogIn("fb");
		AddressBookMoreActivity more = Robolectric.buildActivity(AddressBookMoreActivity.class).setup().get();
		tap(more, R.id.add_friends_layout);
		EditText search = (EditText) more.findViewById(R.id.add__search_friends_bt);
		search.setText(a.username);
		// Triggers the search as the keyboard's search action would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView results = (ListView) more.findViewById(R.id.cysabex_dialogue_search_friends);
		// Exactly one match is expected for A's name before the row is clicked.
		await("search results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		final StrangerInfoActivity stranger = next(more, StrangerInfoActivity.class);
		await("the profile", () -> a.username.equals(((TextView) stranger.findViewById(R.id.user_name)).getText().toString()));
		type(stranger, R.id.relationship_add_friend_remarks, "hello");
		tap(stranger, R.id.iv_head_title_right);
		await("the request sent", stranger::isFinishing);
		Store.Verify v = server.store.verifies.get(server.store.verifies.size() - 1);
		// The last verify must be this request, e.g. B id 7 asking A id 3 gives "7>3:hello".
		assertEquals(b.userId + ">" + a.userId + ":hello", v.applyUserId + ">" + v.toUserId + ":" + v.remark);

		final AddressBookNewFragment book = logInAs(a);
		decide(R.id.cysabex_look_throught_tv_btn);
		// The approval must be on the server before the address book is checked.
		assertTrue(server.store.areFriends(a.userId, b.userId));
		await("the friend listed", () -> shown(book).contains(b.username));
		settle();
		book.onRefresh();
		// After a refresh the friend must also be in the local tables, not only on screen.
		await("the friend stored", () -> localFriends().contains(b.userId));

		// A one-character Chinese name is filed under its initial.
		b.username = "张";
		// The new name is set on the server record, then settle and refresh reload it; "张" reads
		// "zhang" in pinyin, so its group is Z.
		settle();
		book.onRefresh();
		await("filed under Z", () -> "Z".equals(initialOf(book, "张")));
	}

	/** The letter of the address-book group that lists `name` (null: not listed). */
	static String initialOf(AddressBookNewFragment book, String name) {
		ExpandableListAdapter adapter = ((ExpandableListView) book.getView().findViewById(R.id.new_addressbook_fragment_listview)).getExpandableListAdapter();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				Object o = adapter.getChild(g, c);
				if (o instanceof UserInfoBean && name.equals(((UserInfoBean) o).getUserName())) {
					// Groups are AddressBookNewBean; the letter of the first group that holds the
					// name is returned.
					return ((AddressBookNewBean) adapter.getGroup(g)).getGroupContent();
				}
			}
		}
		return null;
	}

	/** The application is marked refused and no friendship is made. */
	@Test
	public void refuseApplication() throws Exception {
		Store.User a = registerAndLogIn("ra"), b = registerAndLogIn("rb");
		ask(a, "hi");
		logInAs(a);
		decide(R.id.cysabex_refuse_tv_btn);
		// Status 2 is the refused state of the last verify.
		assertEquals(2, server.store.verifies.get(server.store.verifies.size() - 1).status);
		assertFalse(server.store.areFriends(a.userId, b.userId));
	}

	/** A opens B's profile, closes his headlines to B, then deletes the friendship. */
	@Test
	public void profilePrivacyAndDelete() throws Exception {
		final Store.User[] ab = befriend();
		Bundle extras = new Bundle();
		// The profile screen reads B's id from the "userID" extra.
		extras.putString("userID", ab[1].userId);
		final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtras(extras)).setup().get();
		await("the profile", () -> ab[1].username.equals(((TextView) info.findViewById(R.id.friend_detail_name_tv)).getText().toString()));
		tap(info, R.id.rl_Relevant);
		FriendDataActivity data = next(info, FriendDataActivity.class);
		tap(data, R.id.not_open_dynamic_to_ta);
		// headlineClosed entries read "owner>viewer", e.g. A id 3 closing to B id 7 gives "3>7".
		await("closed on the server", () -> server.store.headlineClosed.contains(ab[0].userId + ">" + ab[1].userId));
		// The setting must also be stored locally for B.
		assertTrue(new FriendShipDao(data).getUserShipSetting(ab[1].userId).isNotOpenHeadLineForHe());

		tap(info, R.id.bt_delete);
		confirmDialog();
		await("deleted", info::isFinishing);
		// A deleted friendship ends the profile with result code 200.
		assertEquals(200, shadowOf(info).getResultCode());
		assertFalse(server.store.areFriends(ab[0].userId, ab[1].userId));
		assertFalse(localFriends().contains(ab[1].userId));
	}

	/** B, on his own phone, asks A and later ends the friendship; the server's pushes update A's app. */
	@Test
	public void friendshipPushedToTheApp() throws Exception {
		String bName = newName("fb");
		register(bName, "secret1");
		final Store.User b = server.store.byName(bName);
		// otherDevice sends B's requests as from a second phone with the codes given; the password
		// is hashed with MD5Utils before it is sent.
		otherDevice(b, "010101", com.cysabex.common.utils.MD5Utils.stringToMD5("secret1"), bName, "1");
		final Store.User a = registerAndLogIn("fa");
		final AddressBookNewFragment book = addressBook();
		// B's request reaches A's app while A is signed in; A approves it in the app.
		otherDevice(b, "020101", b.userId, a.userId);
		decide(R.id.cysabex_look_throught_tv_btn);
		await("B listed", () -> shown(book).contains(b.username));
		// The removal is sent only after A is available on the XMPP server, so the push has a
		// connected recipient.
		await("A online", () -> backend.XmppServer.start(server).isAvailable(a.userId));
		otherDevice(b, "020102", b.userId, a.userId);
		await("B dropped from the address book", () -> !shown(book).contains(b.username));
		assertFalse(localFriends().contains(b.userId));
	}

	/** The local search, the contact picker and the chat lookups find the friend. */
	@Test
	public void searchPickAndLookUp() throws Exception {
		final Store.User[] ab = befriend();
		tap(book.getActivity(), R.id.addressbook_search_layout);
		// Dropping the first character searches on part of B's name.
		type(book.getActivity(), R.id.add__search_friends_bt, ab[1].username.substring(1));
		ListView found = (ListView) book.getView().findViewById(R.id.new_addressbook_search_result_list);
		// The result list mixes row types; rows are scanned until the search bean for B, and going
		// past the end throws.
		int row = 0;
		while (!(found.getAdapter().getItem(row) instanceof AddressBookSearchBean
				&& ab[1].userId.equals(((AddressBookSearchBean) found.getAdapter().getItem(row)).getContactId()))) {
			row++;
		}
		found.performItemClick(null, row, 0);
		started(book.getActivity(), ChatActivity2.class);

		// The picker gets an empty extras Bundle.
		ChoiceFriendActivity picker = Robolectric.buildActivity(ChoiceFriendActivity.class, new Intent().putExtras(new Bundle())).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.addressbook_add_friend_listview);
		// The empty loop only advances row until it points at B.
		for (row = 0; !ab[1].userId.equals(((AddressBookSearchBean) list.getAdapter().getItem(row)).getContactId()); row++) {
		}
		list.performItemClick(null, row, 0);
		assertEquals(ab[1].userId, shadowOf(picker).getResultIntent().getStringExtra(ChoiceFriendActivity.RETURN_USERID));

		// A one-slot array lets the anonymous listener hand its result out to the test.
		final Object[] got = new Object[1];
		new UserShipBo(picker).getFriendsInfoWithListener(ab[1].userId, new BaseService.ServiceSuccessListener() {
			public void onRequestServiceSuccess(Object o) {
				got[0] = o;
			}
		});
		await("the lookup", () -> got[0] != null);
		assertEquals(ab[1].username, ((UserInfoBean) got[0]).getUserName());
		// No groups were created, so the group list must be empty.
		assertTrue(new GroupShipBo(picker).getGroupList().isEmpty());
	}
}
