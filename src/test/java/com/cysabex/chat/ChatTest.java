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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

	/** The chat opens on the 10 newest messages; pulling down adds the older ones (local, then 020011). */
	@Test
	public void openChatWithHistory() throws Exception {
		Phone a = twoUsers();
		for (int i = 1; i <= 12; i++) {
			a.send(me(), Message.Type.chat, "m" + i, "text");
		}
		stored(12);
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		waitUntil("the first page", () -> rows(chat).size() == 10);
		assertEquals("m3", rows(chat).get(0).getContent());
		assertEquals("m12", rows(chat).get(9).getContent());
		chat.onLoadMoreContents();
		waitUntil("the older page", () -> rows(chat).size() == 12);
		assertEquals("m1", rows(chat).get(0).getContent());
		assertEquals(a.user.userId, rows(chat).get(0).getUserId());
	}

	/** Text with an emoji picked from the last page goes out as [/103] and shows as a picture in the bubble. */
	@Test
	public void sendTextAndEmoji() throws Exception {
		final Phone a = twoUsers();
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		type(chat, R.id.et_chatdialogue_text_content, "hello ");
		click(chat, R.id.ll_chatdialogue_select_expression);
		ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_component_expression_show);
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		GridView page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gv_express);
			if (grid.getAdapter().getCount() == 20) {
				page = grid;
			}
		}
		page.performItemClick(null, 19, 19);
		assertEquals("hello [/103]", ((EditText) chat.findViewById(R.id.et_chatdialogue_text_content)).getText().toString());
		click(chat, R.id.ll_chatdialogue_select_send);
		Message got = a.next();
		assertEquals("hello [/103]", got.getBody());
		waitUntil("the receipt with the server id", () -> rows(chat).get(0).getSendFail() == 0 && "1".equals(rows(chat).get(0).getServerId()));
		TextView bubble = (TextView) row(chat, 0).findViewById(R.id.tv_chatdialogue_item_right_chatcontent);
		Spanned text = (Spanned) bubble.getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	/** A picked picture is uploaded to the OSS replacement; the other phone gets its URL. */
	@Test
	public void sendPicture() throws Exception {
		Phone a = twoUsers();
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		click(chat, R.id.ll_chatdialogue_select_image);
		click(chat, R.id.ib_dialogue_photo_select);
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(pictureFile())));
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, result);
		Message got = a.next();
		assertEquals("image", got.getMessageType());
		assertTrue(got.getBody().startsWith("http://xymobile-chat-image.oss-cn-shenzhen.aliyuncs.com:8080/"));
		assertNotNull(BitmapFactory.decodeByteArray(download(got.getBody()), 0, download(got.getBody()).length));
		waitUntil("the receipt", () -> rows(chat).get(0).getSendFail() == 0);
	}

	/** A file picked in the cloud (OneDrive) goes out as a media message with its link, name and size. */
	@Test
	public void sendCloudFile() throws Exception {
		Phone a = twoUsers();
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		Message got = sendCloudFile(chat, a);
		assertEquals("media", got.getMessageType());
		assertEquals("https://onedrive.example/d/report.pdf", got.getBody());
		assertTrue(got.toXML(), got.toXML().contains("report.pdf</text></message-media-title>"));
		waitUntil("the receipt", () -> rows(chat).get(0).getSendFail() == 0);
	}

	/** Picks report.pdf (2048 bytes) in the cloud from the chat's "+" panel; returns what the other phone got. */
	Message sendCloudFile(ChatActivity2 chat, Phone a) throws Exception {
		click(chat, R.id.ll_chatdialogue_select_image);
		click(chat, R.id.ib_dialogue_cloud_select);
		Intent cloud = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(OneDrivedDownload.class.getName(), cloud.getComponent().getClassName());
		Intent picked = new Intent().putExtra("link", "https://onedrive.example/d/report.pdf").putExtra("name", "report.pdf").putExtra("size", 2048L);
		IPickerResult file = Picker.createPicker("app").getPickerResult(Picker.PICK_REQUEST_CODE, Activity.RESULT_OK, picked);
		shadowOf(chat).receiveResult(cloud, 4002, new Intent().putExtra("RETURN_SELECT_FILE_BEAN", new MediaMessageBean(MediaMessageBean.MEDIA_TYPE_PDF, file)));
		return a.next();
	}

	/** Holding the record button for 2 s records a voice; it is uploaded and sent with its length. */
	@Test
	public void recordAndSendVoice() throws Exception {
		Phone a = twoUsers();
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		click(chat, R.id.ll_chatdialogue_select_keyboard);
		View hold = chat.findViewById(R.id.tv_chatdialogue_record_text);
		int[] at = new int[2];
		hold.getLocationInWindow(at);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
		chat.onTouchEvent(down);
		// the microphone writes the file the recorder was given
		Object meter = field(field(chat, VoiceRecordManager.class), SoundMeter.class);
		String path = shadowOf((MediaRecorder) field(meter, MediaRecorder.class)).getOutputPath();
		Files.write(new File(path).toPath(), "#!AMR\n".getBytes());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		Thread.sleep(1100);
		chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1000, at[1] + 1000, 0));
		Message got = a.next();
		assertEquals("voice", got.getMessageType());
		assertEquals("3", got.getMessageLength());
		assertArrayEquals("#!AMR\n".getBytes(), download(got.getBody()));
		waitUntil("the receipt", () -> rows(chat).get(0).getSendFail() == 0);
	}

	static Object named(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A voice from the other phone is downloaded; tapping it plays the file, and it is then read. */
	@Test
	public void playVoice() throws Exception {
		Phone a = twoUsers();
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		sendVoice(a, "#!AMR voice".getBytes());
		waitUntil("the voice", () -> rows(chat).size() == 1);
		MessageBean voice = rows(chat).get(0);
		assertArrayEquals("#!AMR voice".getBytes(), Files.readAllBytes(new File(voice.getContent()).toPath()));
		row(chat, 0).findViewById(R.id.iv_chatdialogue_item_left_chatrecord).performClick();
		MediaPlayer mp = player(chat);
		assertTrue(mp.isPlaying());
		assertEquals(DataSource.toDataSource(voice.getContent()), shadowOf(mp).getDataSource());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mp.isPlaying());
		waitUntil("marked read", () -> ChatBo.getInstance(chat, Message.Type.chat) != null && voice.isReaded());
		// a voice whose file can't be downloaded is still kept and shown
		a.send(me(), Message.Type.chat, "http://xymobile-chat-voice.oss-cn-shenzhen.aliyuncs.com:8080/gone" + System.nanoTime() + ".amr", "voice");
		waitUntil("the voice without its file", () -> rows(chat).size() == 2);
		assertEquals("2", rows(chat).get(1).getRecordId());
	}

	/** With auto-play on, a voice of that chat plays in the background; the lock screen shows and pauses it. */
	@Test
	public void autoPlayAndLockScreen() throws Exception {
		Phone a = twoUsers();
		ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		click(chat, R.id.sound_recorder_imageview);
		assertTrue(chat.findViewById(R.id.sound_recorder_imageview).isSelected());
		chatController.pause().stop().destroy();
		// the screen goes off before any voice has played: pause does nothing
		((View) named(lockScreen(), "btnStop")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		sendVoice(a, "#!AMR auto".getBytes());
		final MediaPlayer mp = player(XmppMessageManager.getMessageManager(RuntimeEnvironment.getApplication()));
		waitUntil("auto-play", () -> mp.isPlaying());
		LockScreenActivity screen = lockScreen();
		assertEquals(a.user.username, ((TextView) named(screen, "tvUserName")).getText().toString());
		((View) named(screen, "btnStop")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mp.isPlaying());
	}

	/** The screen goes off: the lock screen the app starts. */
	static LockScreenActivity lockScreen() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		return Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
	}

	/** A text sent while offline keeps its resend icon; once online, resending delivers it. */
	@Test
	public void resendFailedMessage() throws Exception {
		Phone a = twoUsers();
		a.send(me(), Message.Type.chat, "hi", "text");
		stored(1);
		ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		offline();
		type(chat, R.id.et_chatdialogue_text_content, "lost");
		click(chat, R.id.ll_chatdialogue_select_send);
		chatController.pause().stop().destroy();
		online();
		final ChatActivity2 again = openChat(a.user.userId, a.user.username, false);
		waitUntil("the history", () -> rows(again).size() == 2);
		View resend = row(again, 1).findViewById(R.id.iv_chatdialogue_item_right_resend);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_sweet_confirm).performClick();
		assertEquals("lost", a.next().getBody());
		waitUntil("the receipt", () -> rows(again).get(1).getSendFail() == 0);
	}

	/** Long-press a bubble: copy puts the text on the clipboard; delete removes it, also after reopening. */
	@Test
	public void copyAndDelete() throws Exception {
		Phone a = twoUsers();
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		a.send(me(), Message.Type.chat, "keep", "text");
		waitUntil("the first", () -> rows(chat).size() == 1);
		a.send(me(), Message.Type.chat, "drop", "text");
		waitUntil("the second", () -> rows(chat).size() == 2);
		row(chat, 0).findViewById(R.id.tv_chatdialogue_item_left_chatcontent).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.collection_dialog_copy).performClick();
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("keep", clip.getPrimaryClip().getItemAt(0).getText().toString());
		row(chat, 1).findViewById(R.id.tv_chatdialogue_item_left_chatcontent).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.collection_dialog_right).performClick();
		assertEquals(1, rows(chat).size());
		chatController.pause().stop().destroy();
		final ChatActivity2 again = openChat(a.user.userId, a.user.username, false);
		waitUntil("the history", () -> rows(again).size() == 1);
		assertEquals("keep", rows(again).get(0).getContent());
	}

	/** Tapping a received picture opens the full-screen browser on it. */
	@Test
	public void viewImagesFullScreen() throws Exception {
		Phone a = twoUsers();
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		Message m = new Message(me(), Message.Type.chat);
		m.setBody(upload("xymobile-chat-image", "pic" + System.nanoTime() + ".png", Files.readAllBytes(new File(pictureFile()).toPath())));
		m.setMessageType("image");
		m.setPacketID(Long.toString(System.nanoTime()));
		a.conn.sendPacket(m);
		waitUntil("the picture", () -> rows(chat).size() == 1);
		row(chat, 0).findViewById(R.id.iv_chatdialogue_item_left_chatimage).performClick();
		Intent browse = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ImageSelectorBrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(Arrays.asList(FileUtils.getDownLoadSmalImagePath(m.getBody())), browse.getStringArrayListExtra("imageUriList"));
	}

	/** The title button opens the partner's details; when he is unfriended there (result 200) the chat closes. */
	@Test
	public void partnerDetails() throws Exception {
		Phone a = twoUsers();
		ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		click(chat, R.id.iv_head_title_right);
		ShadowActivity.IntentForResult details = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(FriendInfoActivity.class.getName(), details.intent.getComponent().getClassName());
		assertEquals(a.user.userId, details.intent.getStringExtra(ChatDialogueUtil.EXTERNAL_UID));
		shadowOf(chat).receiveResult(details.intent, 200, null);
		assertTrue(chat.isFinishing());
	}

	/** A message sent while the phone was offline comes at the next login, with the server id; online ones show at once. */
	@Test
	public void receiveOfflineAndOnline() throws Exception {
		Phone a = twoUsers();
		offline();
		a.send(me(), Message.Type.chat, "while away", "text");
		onlineAndReceive(XmppConnection.action);
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		waitUntil("the history", () -> rows(chat).size() == 1);
		assertEquals("while away", rows(chat).get(0).getContent());
		assertEquals(Integer.toString(server.store.chat(a.user.userId, CysaBexApp.getLoginUserId()).get(0).id), rows(chat).get(0).getServerId());
		a.send(me(), Message.Type.chat, "now", "text");
		waitUntil("the live message", () -> rows(chat).size() == 2);
		assertEquals("now", rows(chat).get(1).getContent());
	}

	/** Clearing the chat cache empties the local history; reopening loads it from the server (020011), a cloud file with its card. */
	@Test
	public void clearChatHistory() throws Exception {
		Phone a = twoUsers();
		a.send(me(), Message.Type.chat, "old", "text");
		stored(1);
		final ChatActivity2 first = openChat(a.user.userId, a.user.username, false);
		sendCloudFile(first, a);
		waitUntil("the receipt", () -> rows(first).get(1).getSendFail() == 0);
		chatController.pause().stop().destroy();
		ClearCacheActivity clear = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
		ListView items = (ListView) clear.findViewById(R.id.lv_menulist);
		items.performItemClick(null, 0, 0);
		assertEquals(0, ChatBo.getInstance(clear, Message.Type.chat).getLocalMaxId());
		final ChatActivity2 chat = openChat(a.user.userId, a.user.username, false);
		waitUntil("the server history", () -> rows(chat).size() == 2);
		assertEquals("old", rows(chat).get(0).getContent());
		View card = row(chat, 1).findViewById(R.id.chatdialogue_media_content_right);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("report.pdf", ((TextView) card.findViewById(R.id.iv_chatdialogue_media_title)).getText().toString());
		assertEquals(FileUtils.getFileSize(2048), ((TextView) card.findViewById(R.id.iv_chatdialogue_media_description)).getText().toString());
	}

	/** 020025: the server learns which chat is open (1), in the background (2) and closed (3). */
	@Test
	public void chatStateReported() throws Exception {
		Phone a = twoUsers();
		final Store.User me = server.store.byId(CysaBexApp.getLoginUserId());
		openChat(a.user.userId, a.user.username, false);
		waitUntil("status 1", () -> me.chatStatus == 1 && a.user.userId.equals(me.currentChatId));
		assertEquals("1", me.currentChatType);
		chatController.pause();
		waitUntil("status 2", () -> me.chatStatus == 2);
		chatController.stop().destroy();
		waitUntil("status 3", () -> me.chatStatus == 3);
	}
}
