/*
 * Tests group chat end to end. The app either creates a group on its creation screen or is added
 * to one by the server, and the other Phone joins the matching room with its userId as nick.
 * Messages are then checked in ChatActivity2's rows and in the conversation list on the main
 * screen. buildGroup drives the creation screen and returns the chat that opens. Each test keeps
 * that chat open or closes it before sending, which decides whether a message shows in the open
 * chat, waits on the server, or raises an unread count.
 */
package com.cysabex.chat;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.chatdialogue.activity.ChatActivity2;
import com.cysabex.chatdialogue.activity.ChatListFragment;
import com.cysabex.chatdialogue.bean.ChatListBean;
import com.cysabex.chatdialogue.tools.XmppConnection;
import com.cysabex.common.CysaBexApp;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.relationship.activity.GroupBuildActivity;
import com.cysabex.relationship.activity.GroupDetailsActivity;
import com.cysabex.relationship.activity.ChoiceFriendActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.GroupInfoDao;
import com.cysabex.standard.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends ChatTestBase {

	static String room(String name) {
		// Rooms live on the conference subdomain, with the group name as the room's local part.
		return name + "@conference.im.example";
	}

	/** The other phone joins the group's room (as the app does, nick = userId). */
	static void join(Phone a, String groupName) {
		Presence join = new Presence(Presence.Type.available);
		// Presence sent to room/nick enters the room, and with the nick set to userId the app's
		// rows carry A's userId.
		join.setTo(room(groupName) + "/" + a.user.userId);
		a.conn.sendPacket(join);
	}

	/** Creates a group with the other user on the group-creation screen; returns the chat it opens. */
	ChatActivity2 buildGroup(Phone a, String name) throws Exception {
		GroupBuildActivity build = Robolectric.buildActivity(GroupBuildActivity.class).setup().get();
		type(build, R.id.group_new_name, name);
		type(build, R.id.group_new_size, "5");
		AdapterView<?> grid = (AdapterView<?>) build.findViewById(R.id.user_head_gv);
		// Clicking the grid's last cell starts ChoiceFriendActivity, which started() checks and
		// returns.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent picker = started(build, ChoiceFriendActivity.class);
		UserInfoBean member = new UserInfoBean();
		member.setUserId(a.user.userId);
		member.setUserName(a.user.username);
		ArrayList<UserInfoBean> picked = new ArrayList<UserInfoBean>();
		picked.add(member);
		// Result code 201 with the picked list hands the screen its chosen members, here only A.
		shadowOf(build).receiveResult(picker, 201, new Intent().putExtra(ChoiceFriendActivity.RETURN_USERARRAY, picked));
		// The title's right button submits the group, after which the screen starts its chat.
		click(build, R.id.iv_head_title_right);
		return openChat(started(build, ChatActivity2.class));
	}

	/** A new group's chat opens, the app is in its room: messages go both ways with server ids. */
	@Test
	public void createGroupAndChat() throws Exception {
		Phone a = twoUsers();
		String name = newName("g");
		final ChatActivity2 chat = buildGroup(a, name);
		// The new group is the first and only group A belongs to on the server.
		Store.Group group = server.store.groupsOf(a.user.userId).get(0);
		assertEquals(name, group.name);
		join(a, name);
		a.send(room(name), Message.Type.groupchat, "hello group", "text");
		waitUntil("the group message", () -> rows(chat).size() == 1);
		assertEquals(a.user.userId, rows(chat).get(0).getUserId());
		// The first room message gets server id "1", and the app's reply further down gets "2".
		assertEquals("1", rows(chat).get(0).getServerId());
		type(chat, R.id.et_chatdialogue_text_content, "hi all");
		click(chat, R.id.ll_chatdialogue_select_send);
		Message got = a.next();
		// Skips other bodies A receives from the room until the app's own text arrives.
		while (!"hi all".equals(got.getBody())) {
			got = a.next();
		}
		// The room relays the message from room/userId, which shows the app joined with its userId
		// as nick.
		assertEquals(room(name) + "/" + CysaBexApp.getLoginUserId(), got.getFrom());
		// Both the row's server id and its cleared send-fail flag come from the receipt.
		waitUntil("the receipt", () -> "2".equals(rows(chat).get(1).getServerId()) && rows(chat).get(1).getSendFail() == 0);

		// Group side: the title button opens the group's details; hiding member names there (300) hides them here
		click(chat, R.id.iv_head_title_right);
		Intent details = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(group.groupId, details.getStringExtra("roomID"));
		// Result code 300 with showNickName false makes the chat hide left-side names; the second
		// result with true brings them back.
		shadowOf(chat).receiveResult(details, 300, new Intent().putExtra("showNickName", false));
		// Idling lets the result be handled before the row is rebuilt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.tv_chatdialogue_item_left_name).getVisibility());
		shadowOf(chat).receiveResult(details, 300, new Intent().putExtra("showNickName", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.tv_chatdialogue_item_left_name).getVisibility());
	}

	/** Group messages sent while the phone was offline come through 030116 at the next login. */
	@Test
	public void groupOfflineMessages() throws Exception {
		Phone a = twoUsers();
		String name = newName("g");
		buildGroup(a, name);
		// With the chat closed, the later openChat shows the message from what was stored rather
		// than from a live screen.
		chatController.pause().stop().destroy();
		join(a, name);
		// Going offline after A joins means the room message can reach the app only later, from
		// what the server keeps.
		offline();
		a.send(room(name), Message.Type.groupchat, "while away", "text");
		// The message must be on the server before the app reconnects, or the login's fetch could
		// miss it.
		waitUntil("the server to keep it", () -> server.store.groupChat(server.store.groupsOf(a.user.userId).get(0).groupId).size() == 1);
		// Waits for the broadcast on groupAction and then for its storing.
		onlineAndReceive(XmppConnection.groupAction);
		String groupId = server.store.groupsOf(a.user.userId).get(0).groupId;
		final ChatActivity2 chat = openChat(groupId, name, true);
		waitUntil("the offline group message", () -> rows(chat).size() == 1);
		assertEquals("while away", rows(chat).get(0).getContent());
	}

	/** Another user adds this one to a new group; the server's synchData push makes the app keep it and join its room. */
	@Test
	public void synchDataJoinsNewGroup() throws Exception {
		Phone a = twoUsers();
		final String name = newName("g");
		String me = CysaBexApp.getLoginUserId();
		// the other phone's app creates the group (030101) with this user in it
		URL url = new URL("http://api.server.example:8080/csmapi/030101/" + a.user.userId + "/5?userId=" + a.user.userId + "&sign=" + a.user.accessToken);
		HttpURLConnection post = (HttpURLConnection) url.openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		// The form names the group and lists the app's user as its only other member.
		out.write(("name=" + URLEncoder.encode(name, "UTF-8") + "&description=d&memberIds=" + me).getBytes("UTF-8"));
		out.close();
		assertEquals(200, post.getResponseCode());
		final String groupId = server.store.groupsOf(a.user.userId).get(0).groupId;
		// The group name appearing in GroupInfoDao shows the app took the push and stored the
		// group.
		waitUntil("the group kept", () -> name.equals(new GroupInfoDao(RuntimeEnvironment.getApplication()).getGroupNameById(groupId)));
		join(a, name);
		// Gives the room time to take A's join before A speaks in it.
		Thread.sleep(500);
		a.send(room(name), Message.Type.groupchat, "welcome", "text");
		final ChatActivity2 chat = openChat(groupId, name, true);
		waitUntil("the room message", () -> rows(chat).size() == 1);
		assertEquals("welcome", rows(chat).get(0).getContent());
	}

	/** The main screen's conversation list counts unread 1:1 and group messages (030119); opening a row clears its count. */
	@Test
	public void conversationList() throws Exception {
		Phone a = twoUsers();
		String name = newName("g");
		buildGroup(a, name);
		chatController.pause().stop().destroy();
		MainTabCarActivity main = Robolectric.buildActivity(MainTabCarActivity.class).setup().get();
		clickText(main.findViewById(R.id.main_tab_bottom_layout), main.getString(R.string.main_tab_chat));
		ChatListFragment list = null;
		// Keeps the last ChatListFragment found; one exists only after the chat tab has been
		// shown.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof ChatListFragment) {
				list = (ChatListFragment) f;
			}
		}
		final ListView rows = (ListView) list.getView().findViewById(R.id.chat_list_zlv);
		join(a, name);
		a.send(me(), Message.Type.chat, "one", "text");
		waitUntil("the 1:1 row", () -> items(rows).size() == 1);
		a.send(me(), Message.Type.chat, "two", "text");
		waitUntil("the second", () -> unread(rows, a.user.userId) == 2);
		a.send(room(name), Message.Type.groupchat, "three", "text");
		// The group row counts 1 while the 1:1 row stays at 2.
		waitUntil("both rows", () -> items(rows).size() == 2 && unread(rows, a.user.userId) == 2 && unread(rows, null) == 1);
		// Item positions start after one header row, hence 1 plus the index among items.
		rows.performItemClick(null, 1 + items(rows).indexOf(find(rows, a.user.userId)), 0);
		ChatActivity2 chat = openChat(started(main, ChatActivity2.class));
		// Both unread 1:1 messages load as history.
		assertEquals(2, rows(chat).size());
		// a group message while the 1:1 chat is open is not that chat's: the list counts it
		a.send(room(name), Message.Type.groupchat, "four", "text");
		// The group message raises the group row's count while the 1:1 chat is open.
		waitUntil("the group row", () -> unread(rows, null) == 2);
		chatController.pause().stop().destroy();
		// Only once the chat closes does the list show the 1:1 count at 0, while the group row
		// keeps its 2.
		waitUntil("the count cleared", () -> unread(rows, a.user.userId) == 0 && unread(rows, null) == 2);
	}

	static void clickText(View view, String text) {
		// On a match both the TextView's parent and the view itself are clicked, and the walk
		// still visits every child, so every matching label gets clicked.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			((View) view.getParent()).performClick();
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
		// Runs after every visit, so work posted by any click is done before the call returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<ChatListBean> items(ListView rows) {
		List<ChatListBean> list = new ArrayList<ChatListBean>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Keeps only ChatListBean items, dropping header and footer entries.
			if (rows.getAdapter().getItem(i) instanceof ChatListBean) {
				list.add((ChatListBean) rows.getAdapter().getItem(i));
			}
		}
		return list;
	}

	/** The row of this user (null: the group row). */
	static ChatListBean find(ListView rows, String userId) {
		for (ChatListBean bean : items(rows)) {
			// A null userId picks the row whose chat type is "2", the group row; any other value
			// picks the 1:1 row with that userId.
			if (userId == null ? "2".equals(bean.getChatType()) : userId.equals(bean.getUserId())) {
				return bean;
			}
		}
		return null;
	}

	static int unread(ListView rows, String userId) {
		ChatListBean bean = find(rows, userId);
		// Returns -1 when the row is absent, so waits for a count of 0 or more stay false until
		// the row exists.
		return bean == null ? -1 : bean.getNoReadMessageCount();
	}
}
