/*
 * Follows one phone from login to logout and then a second login in the same process, checking the
 * session on a local XmppServer, the tab fragments, side menu entries and per-user storage. It
 * also checks the mall tab's sign-in. Messages come from separate Smack connections logged in as
 * another user. The app's reaction is read from its list adapters, its saved conversation list and
 * files under its storage root. Server data set up for a test is removed in a finally block.
 */
package com.cysabex.menu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ListView;

import com.cysabex.chatdialogue.activity.ChatActivity2;
import com.cysabex.chatdialogue.activity.ChatListFragment;
import com.cysabex.chatdialogue.bo.ChatListBo;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.PreferencesUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.map.MapAroundFragement;
import com.cysabex.mall.activity.WebMallActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.Store;
import backend.XmppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MenuTestBase {

	/**
	 * Login starts the XMPP session and the main screen (hk9777 on the map tab);
	 * logging out ends it. The next user who logs in on that phone, in the same process, gets his own data and folder.
	 */
	@Test
	public void sessionFromLoginToLogout() throws Exception {
		// Both accounts are only registered. The account that logs in last, "main", is the one
		// whose screen opens.
		String senderName = newName("sender"), nextName = newName("next");
		register(senderName, "secret1");
		register(nextName, "secret1");
		Store.User sender = server.store.byName(senderName), next = server.store.byName(nextName);
		final Store.User user = registerAndLogIn("main");
		// Started before the main screen opens, so the session that the screen starts finds it.
		final XmppServer xmpp = XmppServer.start(server);
		MainTabCarActivity main = openMain();
		assertTrue(xmpp.isAvailable(user.userId));
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.main_tab_bottom_layout);
		// The bar has six children. Index 4 is the conversation tab and index 3 the mall tab, as
		// used below and in mallTab.
		assertEquals(6, bar.getChildCount());
		MapAroundFragement map = fragment(main, MapAroundFragement.class);
		assertTrue(map.isVisible());
		ChatListFragment chats = fragment(main, ChatListFragment.class);
		// The conversation fragment is added but hidden behind the map.
		assertTrue(chats.isAdded() && chats.isHidden());

		// The hidden conversation list collects a message that arrives while the map is shown.
		XMPPConnection phone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", XmppServer.PORT, XmppServer.DOMAIN));
		phone.connect();
		phone.login(sender.userId, sender.xmppPassword, "phone");
		// Addressed to the user's id at the server's domain.
		Message hello = new Message(user.userId + "@" + XmppServer.DOMAIN, Message.Type.chat);
		hello.setBody("hello");
		hello.setMessageType("text");
		// The date is milliseconds since the epoch, sent as text.
		hello.setMessageDate(Long.toString(System.currentTimeMillis()));
		phone.sendPacket(hello);
		final ListView rows = (ListView) chats.getView().findViewById(R.id.chat_list_zlv);
		waitUntil("the conversation row", () -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1);
		// Both the visible row and the app's stored conversation list (page 0) must hold the
		// single conversation.
		waitUntil("the conversation saved", () -> ChatListBo.getInstance(main).getChatList(0).size() == 1);
		phone.disconnect();
		// Tapping child 4 switches the shown fragment from the map to the conversations.
		bar.getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chats.isVisible());
		assertTrue(map.isHidden());

		// The logged-in session leaves this preference key; it is checked before logout.
		assertTrue(main.getSharedPreferences(PreferencesUtils.getPreferencesName("cysabex_CSM_"), 0).contains("csm_is_alive"));
		menuItem(main, 3);
		// Menu item 3 opens a chat whose external id is the fixed "2".
		assertEquals("2", started(main, ChatActivity2.class).getStringExtra(ChatDialogueUtil.EXTERNAL_UID));

		menuItem(main, 5);
		// Menu item 5 asks for confirmation, and the positive button logs out and goes to the
		// login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		waitUntil("the session to end", () -> !xmpp.isAvailable(user.userId));
		// Logout resets the stored login password to the empty string.
		assertEquals("", LoginUserBean.getLoginPwd(main));

		logIn(login, nextName, "secret1");
		started(login, MainTabCarActivity.class);
		ListView nextRows = (ListView) fragment(openMain(), ChatListFragment.class).getView().findViewById(R.id.chat_list_zlv);
		// The next user sees none of the previous user's conversations.
		assertEquals(0, ((HeaderViewListAdapter) nextRows.getAdapter()).getWrappedAdapter().getCount());
		// a voice message to him is downloaded into his own folder
		String voice = "v" + System.nanoTime() + ".amr";
		// upload returns the URL the bytes are served under, and that URL becomes the voice
		// message body.
		String url = upload("xymobile-chat-voice", voice, "#!AMR\n".getBytes());
		XMPPConnection again = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", XmppServer.PORT, XmppServer.DOMAIN));
		again.connect();
		again.login(sender.userId, sender.xmppPassword, "phone");
		Message sound = new Message(next.userId + "@" + XmppServer.DOMAIN, Message.Type.chat);
		sound.setBody(url);
		sound.setMessageType("voice");
		sound.setMessageLength("1");
		sound.setMessageDate(Long.toString(System.currentTimeMillis()));
		again.sendPacket(sound);
		// The app downloads the voice file when the message arrives, and saved polls storage until
		// it appears.
		waitUntil("the voice saved", () -> saved(voice) != null);
		again.disconnect();
		// The saved path must contain the next user's id as a folder. The path doubles as the
		// failure message.
		assertTrue(saved(voice), saved(voice).contains(File.separator + next.userId + File.separator));
	}

	/** The path of the file whose name ends with that name under the phone's storage, or null. */
	static String saved(String name) {
		// Files.walk is lazy, so a file that changes during the walk surfaces as an
		// UncheckedIOException, and a missing root as an IOException. Both return null, so
		// waitUntil polls again.
		try (java.util.stream.Stream<Path> files = Files.walk(Paths.get(CommonUtils.getRootFilePath()))) {
			return files.filter(p -> p.getFileName().toString().endsWith(name)).map(Path::toString).findFirst().orElse(null);
		} catch (java.io.IOException | java.io.UncheckedIOException stillBeingWritten) {
			return null;
		}
	}

	/** The mall tab signs in at the mall's user interface (after 020005 and 090101) and opens the mall page with the token it got. */
	@Test
	public void mallTab() throws Exception {
		final Store.User user = registerAndLogIn("mall");
		// The mall entry is keyed "19" and removed in finally, so later tests never see it.
		server.store.setMall("19", 7, "hk9777", "http://mall.example/wap/index");
		try {
			MainTabCarActivity main = openMain();
			LinearLayout bar = (LinearLayout) main.findViewById(R.id.main_tab_bottom_layout);
			bar.getChildAt(3).performClick();
			WebMallActivity mall = next(main, WebMallActivity.class);
			assertEquals("http://mall.example/wap/index", lastStarted.getStringExtra("url"));
			// The token passed to the mall screen is the one the backend issued for this user.
			assertEquals(server.store.mallTokens.get(user.userId), lastStarted.getStringExtra("token"));
			// The web view loads the mall URL with that token appended as the xy_token query
			// parameter.
			assertEquals("http://mall.example/wap/index?xy_token=" + server.store.mallTokens.get(user.userId),
					shadowOf((android.webkit.WebView) ((LinearLayout) mall.findViewById(R.id.base_webview_container)).getChildAt(0)).getLastLoadedUrl());
		} finally {
			server.store.malls.remove("19");
		}
	}
}
