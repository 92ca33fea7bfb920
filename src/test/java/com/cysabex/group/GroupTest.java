/*
 * Group chat tests. A logged-in user builds groups on the build screen, then details, member
 * management and join applications are driven screen by screen against the in-process server and
 * its XMPP server. Pickers are never shown: pickImage and pickUsers deliver the result each picker
 * would return straight into the screen that started it. buildGroup reads the new group back from
 * the store by name and records the chat intent each build starts in chatOf. Each registerAndLogIn
 * leaves its user logged in, so the last call decides who builds, and logInAs switches user for
 * the later steps.
 */
package com.cysabex.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.chatdialogue.activity.ChatActivity2;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.others.imageselector.ImageSelectorActivity;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.relationship.activity.*;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.GroupMemberDao;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import backend.Store;
import backend.XmppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupTest extends AppTestBase {
	/** The chat screen that building each group started. */
	private final Map<String, Intent> chatOf = new HashMap<String, Intent>();

	private static <T extends Activity> T open(Class<T> screen, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// A null key starts the screen with no extra. Otherwise `value` is put under `key`.
		return Robolectric.buildActivity(screen, key == null ? intent : intent.putExtra(key, value)).setup().get();
	}

	private static void confirmDialog() {
		// This does not idle the looper; the steps after each call wait for its effects with
		// waitUntil.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_sweet_confirm).performClick();
	}

	/** Hands a PNG of this size back from the image picker, as the picker would, and uses it as it is. */
	private static void pickImage(Activity screen, int viewId, int width, int height) throws Exception {
		click(screen, viewId);
		Intent started = started(screen, ImageSelectorActivity.class);
		// nanoTime keeps every picked file distinct, so the head and background images of one
		// build never overwrite each other.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a blank ARGB image of the given size. createGroup checks these widths, 60 for
			// the head and 142 for the background, on the stored images.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(file.getAbsolutePath());
		// The reply carries the list of file paths under "select_result", with RESULT_OK.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		confirmDialog();
	}

	/** Hands users (as beans or ids) back from the contact picker the screen started, as the picker would. */
	private static void pickUsers(Activity screen, boolean beans, Store.User... users) throws Exception {
		pickUsers(screen, beans, null, users);
	}

	/** pickUsers, the beans showing this name (null: each user's own), as friends of the same name would. */
	private static void pickUsers(Activity screen, boolean beans, String name, Store.User... users) throws Exception {
		Intent picker = started(screen, ChoiceFriendActivity.class);
		ArrayList<Object> list = new ArrayList<Object>();
		for (Store.User u : users) {
			UserInfoBean bean = new UserInfoBean();
			bean.setUserId(u.userId);
			// The name override lets different users carry one shown name.
			bean.setUserName(name == null ? u.username : name);
			// With beans false only the user ids are returned, which is what manageMembers hands
			// to the functions screen.
			list.add(beans ? bean : u.userId);
		}
		// The reply uses the picker's own RESULTCODE rather than RESULT_OK.
		shadowOf(screen).receiveResult(picker, ChoiceFriendActivity.RESULTCODE, new Intent().putExtra(ChoiceFriendActivity.RETURN_USERARRAY, list));
	}

	/** Builds a group on the build screen (members through the picker); its chat is started. */
	private Store.Group buildGroup(String name, String size, boolean images, Store.User... members) throws Exception {
		// Connects the last logged-in user to the XMPP server before building. createGroup later
		// checks that he is in the new group's room.
		xmppOfLastLogin();
		GroupBuildActivity build = open(GroupBuildActivity.class, null, null);
		type(build, R.id.group_new_name, name);
		type(build, R.id.group_new_note, "our notes");
		type(build, R.id.group_new_size, size);
		if (images) {
			pickImage(build, R.id.iv_common_head, 60, 60);
			pickImage(build, R.id.iv_bg, 142, 100);
		}
		GridView grid = (GridView) build.findViewById(R.id.user_head_gv);
		// Taps the grid's last cell, which starts the contact picker that pickUsers answers.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		pickUsers(build, true, members);
		click(build, R.id.iv_head_title_right);
		Intent chat = started(build, ChatActivity2.class);
		assertEquals(build.getString(R.string.build_ok), lastToast());
		Store.Group group = null;
		// Scans every stored group and keeps the last one whose name matches.
		for (Store.Group g : server.store.groups.values()) {
			group = g.name.equals(name) ? g : group;
		}
		// The started chat must belong to the new group, by the id under EXTERNAL_UID.
		assertEquals(group.groupId, chat.getStringExtra(ChatDialogueUtil.EXTERNAL_UID));
		chatOf.put(group.groupId, chat);
		return group;
	}

	private static GroupDetailsActivity loaded(final GroupDetailsActivity details) throws Exception {
		// The name field is filled only after the details load, so a non-empty name marks the
		// screen as ready.
		waitUntil("the group details", () -> ((EditText) details.findViewById(R.id.et_user_detail_name)).length() > 0);
		return details;
	}

	private static GroupDetailsActivity details(String groupId) throws Exception {
		return loaded(open(GroupDetailsActivity.class, ChatDialogueUtil.EXTR_GROUP_UID, groupId));
	}

	private static void logInAs(Store.User user) throws Exception {
		LoginActivity login = openLogin();
		logIn(login, user.username, "secret1");
		started(login, MainTabCarActivity.class);
	}

	/** Whether the user is in the group's room on the XMPP server. */
	@SuppressWarnings("unchecked")
	private boolean inRoom(String groupId, String userId) throws Exception {
		// Reads the XmppServer's private rooms map by reflection. Each room maps member ids to
		// entries.
		java.lang.reflect.Field rooms = XmppServer.class.getDeclaredField("rooms");
		rooms.setAccessible(true);
		XmppServer xmpp = XmppServer.start(server);
		// The read is done under the server instance's lock, so it does not interleave with code
		// that synchronizes on the same instance.
		synchronized (xmpp) {
			Map<String, ?> room = ((Map<String, Map<String, ?>>) rooms.get(xmpp)).get(groupId);
			return room != null && room.containsKey(userId);
		}
	}

	/** A group with a member, head and background; the server keeps it, the room is joined and its chat starts. */
	@Test
	public void createGroup() throws Exception {
		// The last registration, me, stays logged in and becomes the creator.
		Store.User member = registerAndLogIn("grm"), namesake = registerAndLogIn("grn");
		Store.User me = registerAndLogIn("grc");
		Store.Group group = buildGroup(newName("group"), "5", true, member);
		assertEquals("our notes", group.description);
		assertEquals(5, group.maxUsers);
		// The creator plus the one picked member make 2 members, and the creator's role is 2.
		assertEquals(2, server.store.groupMembers(group.groupId).size());
		assertEquals(2, server.store.groupMember(group.groupId, me.userId).role);
		assertNotNull(server.store.groupMember(group.groupId, member.userId));
		assertEquals(60, (int) group.gImage.width);
		assertEquals(142, (int) group.bImage.width);
		// Reading one byte from the head image's path checks that the uploaded file is actually
		// served.
		assertTrue(new java.net.URL(group.gImage.path).openStream().read() >= 0);
		assertTrue(inRoom(group.groupId, me.userId));

		// Two friends shown under the same name are two members on the grid
		GroupBuildActivity build = open(GroupBuildActivity.class, null, null);
		type(build, R.id.group_new_size, "5");
		GridView grid = (GridView) build.findViewById(R.id.user_head_gv);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		pickUsers(build, true, "Zhang Wei", member, namesake);
		// 3 cells are the two picked users plus the add cell, so two users with the same shown
		// name are not merged.
		assertEquals(3, grid.getAdapter().getCount());
	}

	/** From the chat to the details; the creator changes notice and size, his nickname and the nickname
	 * display, then dissolves the group; a member leaves another. */
	@Test
	public void groupSettings() throws Exception {
		Store.User member = registerAndLogIn("grm");
		Store.User me = registerAndLogIn("grc");
		Store.Group group = buildGroup(newName("group"), "5", false, member);
		Store.Group other = buildGroup(newName("group"), "5", false, member);
		// Rebuilds the chat from the exact intent that building started.
		ChatActivity2 chat = Robolectric.buildActivity(ChatActivity2.class, chatOf.get(group.groupId)).setup().get();
		click(chat, R.id.iv_head_title_right);
		GroupDetailsActivity details = loaded(next(chat, GroupDetailsActivity.class));
		details.onBackPressed();
		// Backing out right after loading must not set result code 300, so loading alone is not
		// reported as a change.
		assertNotEquals("loading changes nothing", 300, shadowOf(details).getResultCode());

		final GroupDetailsActivity edit = details(group.groupId);
		type(edit, R.id.et_group_details_description, "new notice");
		type(edit, R.id.et_group_details_size, "6");
		click(edit, R.id.iv_head_title_right);
		// Saving sends the notice and the size. The screen finishes once the server accepts them.
		waitUntil("the change", () -> edit.isFinishing());
		assertEquals(edit.getString(R.string.group_modify_ok), lastToast());
		assertEquals("new notice", group.description);
		assertEquals(6, group.maxUsers);

		final GroupDetailsActivity settings = details(group.groupId);
		// The nickname is edited in an input dialog. Its field is filled before confirming.
		click(settings, R.id.rl_group_new_notename_layout);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.common_sweet_input)).setText("boss");
		confirmDialog();
		final Store.GroupMember mine = server.store.groupMember(group.groupId, me.userId);
		waitUntil("the nickname", () -> "boss".equals(mine.nickname));
		click(settings, R.id.tb_toggle_btn);
		// The toggle turns off the nickname display, which the server stores as 0.
		waitUntil("the nickname display", () -> mine.display == 0);
		click(settings, R.id.bt_group_details_exit);
		confirmDialog();
		waitUntil("the dissolution", () -> settings.isFinishing());
		// For the creator the exit button dissolves the group. The screen finishes with code 200
		// and the group is gone from the store.
		assertEquals(200, shadowOf(settings).getResultCode());
		assertNull(server.store.groups.get(group.groupId));

		logInAs(member);
		// The member exits the other group. This removes only him, so the group itself stays.
		final GroupDetailsActivity leave = details(other.groupId);
		click(leave, R.id.bt_group_details_exit);
		confirmDialog();
		waitUntil("leaving", () -> leave.isFinishing());
		assertNull(server.store.groupMember(other.groupId, member.userId));
		assertNotNull(server.store.groups.get(other.groupId));
	}

	/** From the details' members row the creator adds a member, makes the others managers and removes them;
	 * the added member's app joins the room when he logs in. */
	@Test
	public void manageMembers() throws Exception {
		Store.User b = registerAndLogIn("grb"), c = registerAndLogIn("grc"), d = registerAndLogIn("grd");
		Store.User me = registerAndLogIn("gra");
		final Store.Group group = buildGroup(newName("group"), "5", false, b, c);
		final GroupMemberDao local = new GroupMemberDao(RuntimeEnvironment.getApplication());
		// The build's members sync to the phone. The wait is for 3 (the creator, b and c) before
		// the members screen is opened.
		waitUntil("the members on this phone", () -> local.getMembersList(group.groupId, -1, "").size() == 3);
		GroupDetailsActivity details = details(group.groupId);
		click(details, R.id.rv_group_details_member);
		GroupMemberActivity members = next(details, GroupMemberActivity.class);
		click(members, R.id.iv_head_title_right);
		final GroupFunctionSelectActivity functions = next(members, GroupFunctionSelectActivity.class);

		click(functions, R.id.group_function_add_member_rl);
		// The functions screen receives plain ids, so beans is false.
		pickUsers(functions, false, d);
		waitUntil("the new member", () -> functions.getString(R.string.group_function_success).equals(lastToast()));
		assertNotNull(server.store.groupMember(group.groupId, d.userId));

		click(functions, R.id.group_function_add_manager_rl);
		final GroupMemberActivity managers = next(functions, GroupMemberActivity.class);
		click(managers, R.id.addressbook_add_friend_checked_image);
		click(managers, R.id.iv_head_title_right);
		waitUntil("the managers", () -> managers.isFinishing());
		assertEquals(managers.getString(R.string.group_function_add_manager_success), lastToast());
		// After this click and saving, both b and c have role 1.
		assertEquals(1, server.store.groupMember(group.groupId, b.userId).role);
		assertEquals(1, server.store.groupMember(group.groupId, c.userId).role);

		click(functions, R.id.group_function_del_member_rl);
		final GroupMemberActivity remove = next(functions, GroupMemberActivity.class);
		click(remove, R.id.addressbook_add_friend_checked_image);
		click(remove, R.id.iv_head_title_right);
		confirmDialog();
		waitUntil("the removal", () -> remove.isFinishing());
		assertEquals(remove.getString(R.string.delete_success), lastToast());
		// 4 members (me, b, c, d) minus the 2 removed leaves 2: the creator, still role 2, and d.
		assertEquals(2, server.store.groupMembers(group.groupId).size());
		assertEquals(2, server.store.groupMember(group.groupId, me.userId).role);
		assertNotNull(server.store.groupMember(group.groupId, d.userId));

		logInAs(d);
		// d connects after logging in. His app joins the room he was added to while he was
		// offline.
		xmppOfLastLogin();
		waitUntil("the room", () -> inRoom(group.groupId, d.userId));
	}

	/** Searches the group on the find-contacts screen and opens its entry, as a user who is not in it. */
	private static GroupSimpleInfoActivity find(String groupName) throws Exception {
		AddressBookMoreActivity more = open(AddressBookMoreActivity.class, null, null);
		click(more, R.id.add_friends_layout);
		type(more, R.id.add__search_friends_bt, groupName);
		((EditText) more.findViewById(R.id.add__search_friends_bt)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView results = (ListView) more.findViewById(R.id.cysabex_dialogue_search_friends);
		// The search must return exactly one entry before it is opened.
		waitUntil("the search", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		final GroupSimpleInfoActivity info = next(more, GroupSimpleInfoActivity.class);
		waitUntil("the group", () -> ((TextView) info.findViewById(R.id.cysabex_group_name)).length() > 0);
		return info;
	}

	/** A user finds a group and applies to join with a remark; a full group is refused on the screen. */
	@Test
	public void applyToJoin() throws Exception {
		Store.User member = registerAndLogIn("grm");
		// This user registers second and stays logged in, so he builds both groups. The applicant
		// registers afterwards and acts from then on.
		registerAndLogIn("grc");
		Store.Group open = buildGroup(newName("group"), "5", false, member);
		// A size of 2, with the creator and one member in it, makes this group full.
		Store.Group full = buildGroup(newName("group"), "2", false, member);
		Store.User applicant = registerAndLogIn("gra");

		final GroupSimpleInfoActivity info = find(open.name);
		type(info, R.id.relationship_join_group_remarks, "let me in");
		click(info, R.id.iv_head_title_right);
		waitUntil("the application", () -> info.isFinishing());
		assertEquals(info.getString(R.string.group_function_success), lastToast());
		Store.Verify sent = null;
		// Keeps the last type-3 verification from the applicant, the application that was just
		// sent.
		for (Store.Verify v : server.store.verifies) {
			sent = v.type == 3 && applicant.userId.equals(v.applyUserId) ? v : sent;
		}
		assertEquals(open.groupId, sent.groupId);
		assertEquals("let me in", sent.remark);

		GroupSimpleInfoActivity refused = find(full.name);
		click(refused, R.id.iv_head_title_right);
		// No wait is needed: the refusal toast comes right on the click.
		assertEquals(refused.getString(R.string.numberofpeople_already_full), lastToast());
	}
}
