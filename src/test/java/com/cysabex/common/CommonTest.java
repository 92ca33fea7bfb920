/*
 * Checks profile, sharing and mall screens with the app logged in as the last registered user.
 * profile() opens FriendInfoActivity for another user and waits for the name to show. header()
 * builds the list's first row, which holds the head and card icons that tap() clicks. Each test
 * then follows an action to the activity, dialog, toast, popup or web load it produces, reading
 * server state through server.store and shared requests through WXAPIFactory.sent.
 */
package com.cysabex.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.chatdialogue.tools.MemoryCache;
import com.cysabex.common.activity.WebViewActivity;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.mall.activity.WebMallActivity;
import com.cysabex.relationship.activity.FriendInfoActivity;
import com.cysabex.relationship.bo.UserInfoBo;
import com.cysabex.standard.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonTest extends AppTestBase {

	private static void tap(View view) throws Exception {
		// Zeroes the static lastClickTime before each click, so every tap starts from the same
		// recorded click time however soon it follows the last.
		java.lang.reflect.Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		view.performClick();
		// Idling runs whatever the click posted before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** B opens A's profile; returns it once shown, with its list header (the head and card icons). */
	private static FriendInfoActivity profile(final Store.User of) throws Exception {
		final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("userID", of.userId)).setup().get();
		// The name being filled in marks the profile as loaded.
		waitUntil("the profile", () -> of.username.equals(((TextView) info.findViewById(R.id.friend_detail_name_tv)).getText().toString()));
		return info;
	}

	private static View header(FriendInfoActivity info) {
		ListView list = (ListView) info.findViewById(R.id.user_detail_listview);
		// Adapter position 0 is the header row, built fresh with no view to reuse.
		return list.getAdapter().getView(0, null, list);
	}

	/** A's avatar (his vCard) reaches B's phone, is cached as <id>.png.xy, and the viewer opens that file. */
	@Test
	public void avatarOfAnotherUser() throws Exception {
		Store.User a = registerAndLogIn("ava");
		xmppOfLastLogin();
		// A 90 by 90 size lets the cached file be told apart by its width from what was there
		// before.
		Bitmap head = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head" + System.nanoTime() + ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
			head.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A sets this bitmap as his head, which B later fetches.
		assertTrue(new UserInfoBo(RuntimeEnvironment.getApplication()).updateUserHead(picked.getPath(), head));
		// B's phone: nothing of A's cached yet
		java.lang.reflect.Field cache = MemoryCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		// Clearing the singleton gives B's session an empty memory cache, as a new phone would
		// have.
		cache.set(null, null);
		registerAndLogIn("avb");
		final File cached = new File(FileManager.getFileSavePath(FileOssManager.OSSBucketType.UserHeadBucket), a.userId + ".png.xy");
		// Deleting any earlier file means only a fetch during this test can make it exist.
		cached.delete();
		xmppOfLastLogin();
		FriendInfoActivity info = profile(a);
		// the default head is kept first, the vCard's avatar replaces it when it arrives
		waitUntil("the avatar cached", () -> {
			try {
				// A width of 90 shows A's avatar has replaced the default head. A partly written
				// file can make decoding fail or return null, and the RuntimeException that
				// follows counts as not yet.
				return cached.exists() && BitmapFactory.decodeFile(cached.getPath()).getWidth() == 90;
			} catch (RuntimeException stillBeingWritten) {
				return false;
			}
		});
		tap(header(info).findViewById(R.id.conmon_head));
		Intent browse = started(info, ImageSelectorBrowseActivity.class);
		ArrayList<String> paths = browse.getStringArrayListExtra(ImageSelectorBrowseActivity.EXTRA_IMAGE_LIST);
		// Comparing through File normalises the path the viewer was given.
		assertEquals(cached.getPath(), new File(paths.get(0)).getPath());
	}

	/** The phone field offers dial or SMS; empty mail and address fields say so. */
	@Test
	public void contactActions() throws Exception {
		// The remainder plus 100000000 is a nine-digit number. For example, nanoTime 5123456789
		// gives 623456789 + 100000000 = 723456789, so the phone number is 13723456789.
		String phone = "13" + (100000000 + System.nanoTime() % 900000000);
		register(phone, "secret1");
		Store.User a = server.store.byName(phone);
		// Registering B last makes B the logged-in user who views A's profile.
		registerAndLogIn("ctb");
		FriendInfoActivity info = profile(a);
		ListView list = (ListView) info.findViewById(R.id.user_detail_listview);
		// Positions count the header as 0: row 4 offers dial or SMS, row 5 is mail and row 8 is
		// address.
		list.performItemClick(null, 4, 0);
		// Item 0 of the dialog dials, and item 1 further down sends an SMS.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
		list.performItemClick(null, 4, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("smsto:" + phone, shadowOf(info).getNextStartedActivity().getDataString());
		list.performItemClick(null, 5, 0);
		// A has no e-mail, so row 5 only shows this toast.
		assertEquals(info.getString(R.string.send_email_noemail), lastToast());
		list.performItemClick(null, 8, 0);
		// Row 8 likewise only shows a toast, since A has no address.
		assertEquals(info.getString(R.string.address_show_in_map_or_copy_no_address), lastToast());
	}

	/** A's card page opens in the web viewer; sharing sends it to a WeChat chat and to Moments. */
	@Test
	public void cardPageShared() throws Exception {
		Store.User a = registerAndLogIn("cda");
		registerAndLogIn("cdb");
		FriendInfoActivity info = profile(a);
		tap(header(info).findViewById(R.id.to_card_iv));
		final WebViewActivity web = next(info, WebViewActivity.class);
		String url = lastStarted.getStringExtra("url");
		// The card URL carries A's id as userId.
		assertTrue(url, url.contains("/020020?userId=" + a.userId));
		waitUntil("the page loaded", () -> url.equals(shadowOf((WebView) web.findViewById(R.id.card_wv)).getLastLoadedUrl()));
		// Item 0 is expected to share to a chat and item 1 to the timeline.
		for (int item = 0; item < 2; item++) {
			click(web, R.id.iv_head_title_right);
			android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			GridView grid = (GridView) share.getContentView().findViewById(R.id.share_gridview);
			grid.performItemClick(null, item, 0);
			// The last request recorded in WXAPIFactory.sent is the one this tap made.
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
			assertEquals(item == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			// The shared link is the card URL with share=1 appended.
			assertEquals(url + "&share=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertEquals(a.username + web.getString(R.string.friend_qrcode_share_title), req.message.title);
			// Picking an item closes the popup.
			assertFalse(share.isShowing());
		}
	}

	/** The mall browser keeps its history: back goes to the previous page, and the tab later resumes the last page. */
	@Test
	public void mallHistory() throws Exception {
		final Store.User user = registerAndLogIn("his");
		// Mall settings under key "19" exist only for this test and are removed in finally, so
		// other tests never see them.
		server.store.setMall("19", 7, "hk9777", "http://mall.example/wap/index");
		try {
			xmppOfLastLogin();
			MainTabCarActivity main = Robolectric.buildActivity(MainTabCarActivity.class, lastStarted).setup().get();
			LinearLayout bar = (LinearLayout) main.findViewById(R.id.main_tab_bottom_layout);
			// The fourth tab of the bottom bar opens the mall.
			bar.getChildAt(3).performClick();
			WebMallActivity mall = next(main, WebMallActivity.class);
			WebView page = (WebView) ((LinearLayout) mall.findViewById(R.id.base_webview_container)).getChildAt(0);
			String first = shadowOf(page).getLastLoadedUrl();
			String token = server.store.mallTokens.get(user.userId);
			// The client takes over in-mall links by returning true and loads them with the user's
			// xy_token appended.
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://mall.example/wap/item?id=1"));
			// A URL that already has a query gets &xy_token=, while the cart URL further down,
			// which has none, gets ?xy_token=.
			assertEquals("http://mall.example/wap/item?id=1&xy_token=" + token, shadowOf(page).getLastLoadedUrl());
			// The left title button goes back one page, to the first.
			click(mall, R.id.iv_head_title_left);
			assertEquals(first, shadowOf(page).getLastLoadedUrl());
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://mall.example/wap/cart");
			// The right title button returns to the main tab and finishes the mall screen.
			click(mall, R.id.iv_head_title_right);
			started(mall, MainTabCarActivity.class);
			assertTrue(mall.isFinishing());

			bar.getChildAt(3).performClick();
			WebMallActivity again = next(main, WebMallActivity.class);
			// The second opening passes no url, so the page shown comes from the remembered last
			// page.
			assertNull(lastStarted.getStringExtra("url"));
			WebView resumed = (WebView) ((LinearLayout) again.findViewById(R.id.base_webview_container)).getChildAt(0);
			assertEquals("http://mall.example/wap/cart?xy_token=" + token, shadowOf(resumed).getLastLoadedUrl());
		} finally {
			server.store.malls.remove("19");
		}
	}
}
