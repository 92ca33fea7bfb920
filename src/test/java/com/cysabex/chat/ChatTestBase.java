/*
 * Sets up chat tests in which the app under Robolectric, logged in as the last registered user,
 * talks over XMPP to a second user driven by a plain Smack connection. twoUsers registers both
 * users, resets the app's chat singletons, starts XmppService and waits for its login before it
 * connects the other Phone, and hangUp disconnects every Phone made that way. The other helpers
 * open ChatActivity2 through its intent and keep its controller in a shared static so tests can
 * close it later. They also read its rows, wait for messages to reach the local database, and cut
 * or restore the app's connection, while audio() fixes storage and media durations before each
 * test.
 */
package com.cysabex.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.IntentFilter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.chatdialogue.activity.ChatActivity2;
import com.cysabex.chatdialogue.activity.LockScreenActivity;
import com.cysabex.chatdialogue.adapter.ChatAdapter2;
import com.cysabex.chatdialogue.bean.MediaMessageBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.bo.ChatBo;
import com.cysabex.chatdialogue.dao.OneChatDao;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.chatdialogue.tools.SoundMeter;
import com.cysabex.chatdialogue.tools.VoiceRecordManager;
import com.cysabex.chatdialogue.tools.XmppConnection;
import com.cysabex.chatdialogue.tools.XmppMessageManager;
import com.cysabex.chatdialogue.tools.XmppService;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.others.thirdparty.onedrive.OneDrivedDownload;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.menu.activity.ClearCacheActivity;
import com.cysabex.relationship.activity.FriendInfoActivity;
import com.cysabex.standard.R;
import com.microsoft.onedrivesdk.picker.IPickerResult;
import com.microsoft.onedrivesdk.picker.Picker;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two users for the chat jobs: this phone (the app, logged in last) and the other one (an XMPP client). */
public abstract class ChatTestBase extends AppTestBase {

	/** The other side: a user of another phone, with his own XMPP client. */
	static class Phone {
		final Store.User user;
		/**
		 * Uses the same im.example domain that me() appends, so addresses built there reach this
		 * server.
		 */
		final XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "im.example"));
		final PacketCollector messages;

		Phone(Store.User user) throws Exception {
			this.user = user;
			conn.connect();
			// The collector is created before login, so no message delivered right after login is
			// lost; it gathers only Message packets.
			messages = conn.createPacketCollector(new PacketTypeFilter(Message.class));
			conn.login(user.userId, user.xmppPassword, "phone");
			// Sends available presence, as an XMPP client does after login to count as online.
			conn.sendPacket(new Presence(Presence.Type.available));
		}

		/** The next message with a body (receipts are skipped). */
		Message next() {
			// Each wait lasts up to 10 s and a null result ends the loop, so null means nothing
			// with a body arrived within 10 s of the last packet.
			for (Message m; (m = (Message) messages.nextResult(10000)) != null;) {
				if (m.getBody() != null) {
					return m;
				}
			}
			return null;
		}

		/**
		 * The to argument is a full address such as me() or a room; messageType is the app's kind
		 * of message, such as "text".
		 */
		void send(String to, Message.Type type, String body, String messageType) {
			Message m = new Message(to, type);
			m.setBody(body);
			m.setMessageType(messageType);
			// Adding the running count keeps dates distinct: two sends in the same millisecond t
			// get dates t and t+1 rather than both t.
			m.setMessageDate(Long.toString(System.currentTimeMillis() + sent++));
			m.setPacketID(Long.toString(System.nanoTime()));
			conn.sendPacket(m);
		}

		/**
		 * Counts this Phone's sends; it only offsets message dates.
		 */
		int sent;
	}

	/**
	 * Every Phone that twoUsers made, so hangUp can close its connection after each test.
	 */
	private final List<Phone> phones = new ArrayList<Phone>();

	@org.junit.Before
	public void log() {
		// Sends Robolectric's log output to standard out for every test.
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	@After
	public void hangUp() {
		for (Phone p : phones) {
			p.conn.disconnect();
		}
	}

	/** Registers A (the other phone) and then B (this phone, logged in to XMPP); returns A's phone. */
	Phone twoUsers() throws Exception {
		// A is registered first and B last, so B remains the app's logged-in user.
		Store.User a = registerAndLogIn("ca");
		final Store.User b = registerAndLogIn("cb");
		// B's app starts as a new process (its chat singletons open B's database) and the system starts its XMPP service, which logs in
		clearStatics(Class.forName("com.cysabex.chatdialogue.tools.XmppMessageManager"), "mMessageManager",
				Class.forName("com.cysabex.chatdialogue.bo.ChatBo"), "chatBo", Class.forName("com.cysabex.chatdialogue.bo.ChatBo"), "groupChatBo");
		Robolectric.setupService(XmppService.class);
		// Checking the user name as well as isLogin accepts only a login as B, not as any other
		// user.
		waitUntil("XMPP login", () -> XmppConnection.getUtils().isLogin()
				&& String.valueOf(XmppConnection.getUtils().getConnection().getUser()).startsWith(b.userId + "@"));
		// The other phone connects only once the app's login has been seen.
		Phone phone = new Phone(a);
		phones.add(phone);
		return phone;
	}

	/** Opens the chat as the address book does (ChatDialogueUtil.startChat). */
	static ChatActivity2 openChat(String id, String name, boolean group) throws Exception {
		// A plain Activity is the caller, so started() can pick up the intent that startChat fires
		// from it.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChatDialogueUtil.startChat(from, id, name, group, null);
		return openChat(started(from, ChatActivity2.class));
	}

	/** Opens the chat screen the app started. */
	static ChatActivity2 openChat(Intent intent) throws Exception {
		// Kept in the static controller so tests can later pause, stop and destroy this chat.
		chatController = Robolectric.buildActivity(ChatActivity2.class, intent).setup();
		// the first history page is loaded 200 ms after the screen opens
		long end = System.currentTimeMillis() + 800;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return chatController.get();
	}

	static ActivityController<ChatActivity2> chatController;

	static List<MessageBean> rows(ChatActivity2 chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chatdialogue_content);
		List<MessageBean> rows = new ArrayList<MessageBean>();
		// The list's adapter is a HeaderViewListAdapter, so header or footer items are skipped,
		// and an index into the result counts messages, not list positions.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MessageBean) {
				rows.add((MessageBean) item);
			}
		}
		return rows;
	}

	static ChatAdapter2 adapter(ChatActivity2 chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chatdialogue_content);
		// Unwraps the header wrapper to reach the app's own adapter.
		return (ChatAdapter2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row of message i as the list draws it. */
	static View row(ChatActivity2 chat, int i) {
		// Asking the wrapped adapter with no view to reuse builds a fresh row, and i counts
		// messages with no header offset.
		return adapter(chat).getView(i, null, (ListView) chat.findViewById(R.id.lv_chatdialogue_content));
	}

	static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns 0 or -1 and keeps everything in memory.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A picture file as the image picker returns it. */
	static String pictureFile() throws Exception {
		// nanoTime gives each call a new file name, so picks never overwrite each other.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		// A 40 by 30 red PNG, saved at full quality.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Every audio file lasts 3 s (the device's decoder). */
	@org.junit.Before
	public void audio() {
		// With external storage reported as mounted, the app can write media files there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		// Every data source reports a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Waits until the app has taken in n messages (each is broadcast, then stored). */
	static void stored(final int n) throws Exception {
		waitUntil(n + " messages stored", () -> {
			try {
				// The wait ends once the highest local id is at least n; a RuntimeException from
				// the query counts as not yet.
				return new OneChatDao(RuntimeEnvironment.getApplication()).getLocalMaxId() >= n;
			} catch (RuntimeException e) {
				return false;
			}
		});
		// the last one's broadcast follows its storing
		Thread.sleep(300);
		// Idling the main looper delivers that last broadcast to receivers and views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app object's field of this type (a device the test plays). */
	static Object field(Object owner, Class<?> type) throws Exception {
		// Only fields declared by the owner's own class are searched, and the first whose type
		// equals the given class exactly wins, so a field typed as a subclass does not match.
		for (java.lang.reflect.Field f : owner.getClass().getDeclaredFields()) {
			if (f.getType() == type) {
				f.setAccessible(true);
				return f.get(owner);
			}
		}
		// The test fails when no such field exists.
		throw new AssertionError("no " + type);
	}

	/** The app's XMPP stream breaks (no network): nothing reconnects until the system restarts the service. */
	static void offline() {
		// Only the connection is closed and this helper attempts no reconnect, so the app stays
		// offline until online() is called.
		XmppConnection.getUtils().getConnection().disconnect();
	}

	/** The system starts the XMPP service again (the network is back); it logs in and fetches what was kept. */
	static void online() throws Exception {
		Robolectric.setupService(XmppService.class);
		// Unlike twoUsers this checks only isLogin, since the logged-in user has not changed.
		waitUntil("XMPP login", () -> XmppConnection.getUtils().isLogin());
	}

	/** A voice message from the other phone, its file uploaded to the OSS replacement. */
	static void sendVoice(Phone a, byte[] bytes) throws Exception {
		Message m = new Message(me(), Message.Type.chat);
		// The body is whatever upload returns for the stored bytes; the file name joins A's id
		// with a nanoTime stamp to stay unique.
		m.setBody(upload("xymobile-chat-voice", a.user.userId + "_" + System.nanoTime() + ".amr", bytes));
		m.setMessageType("voice");
		m.setMessageDate(Long.toString(System.currentTimeMillis()));
		// Three seconds, the same duration audio() gives every media file.
		m.setMessageLength("3");
		m.setPacketID(Long.toString(System.nanoTime()));
		a.conn.sendPacket(m);
	}

	static MediaPlayer player(Object owner) throws Exception {
		// Finds the owner's VoiceRecordManager by its type, so the field's name does not matter.
		return ((VoiceRecordManager) field(owner, VoiceRecordManager.class)).getmMediaPlayer();
	}

	static String me() {
		// The app user's bare address on the domain the Phones use; 1:1 messages to the app go
		// here.
		return CysaBexApp.getLoginUserId() + "@im.example";
	}

	/** Brings the phone online and waits until the app has taken in (broadcast, then stored) one message of this action. */
	static void onlineAndReceive(String action) throws Exception {
		// A one-cell array lets the receiver count while the reference it captures stays final.
		final int[] got = new int[1];
		// Registered before online(), so a broadcast sent during the login's fetch is not missed.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				got[0]++;
			}
		}, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		online();
		waitUntil("the message taken in", () -> got[0] > 0);
		// Leaves time for the storing that follows the broadcast.
		Thread.sleep(300);
	}
}
