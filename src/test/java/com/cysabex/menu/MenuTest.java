/*
 * Robolectric tests for the side menu and the screens behind it: settings switches, cache
 * clearing, the about page, new-version download and install, the address-book panel with search,
 * and the team panel. Each test registers a user, opens the main tab screen, and reaches a screen
 * by menu index or by view id. Server-side effects are checked on the store's user and team
 * records, and client-side effects on the intents, services and lists the app produces. newVersion
 * runs UpdateSoftService to completion and reads the package back through the installer's content
 * address.
 */
package com.cysabex.menu;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.StrictMode;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.FileManager;
import com.cysabex.chatdialogue.tools.XmppService;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.relationship.activity.UserJoinTeamActivity;
import com.cysabex.relationship.service.UserShipService;
import com.cysabex.menu.activity.AboutSoftWareRecordActivity;
import com.cysabex.menu.activity.AboutSoftwareActivity;
import com.cysabex.menu.activity.ClearCacheActivity;
import com.cysabex.menu.activity.MenuSearchActivity;
import com.cysabex.menu.activity.MessagePushActivity;
import com.cysabex.menu.activity.NewVersionAppTipActivity;
import com.cysabex.menu.activity.PersonSetActivity;
import com.cysabex.menu.activity.PersonSetPrivacyActivity;
import com.cysabex.menu.service.UpdateSoftService;
import com.cysabex.relationship.activity.AddressBookNewFragment;
import com.cysabex.relationship.activity.AudiInfoActivity;
import com.cysabex.relationship.activity.StrangerInfoActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends MenuTestBase {

	/** Settings from the side menu; the switches the user flips are stored by the server. */
	@Test
	public void privacyAndPushSwitches() throws Exception {
		// The returned store record is read after each click, so the server's updates to the
		// switch fields show up on it directly.
		final Store.User user = registerAndLogIn("set");
		MainTabCarActivity main = openMain();
		// Menu index 0 opens the settings screen, as next checks.
		menuItem(main, 0);
		PersonSetActivity settings = next(main, PersonSetActivity.class);
		click(settings, R.id.rl_privacy);
		final PersonSetPrivacyActivity privacy = next(settings, PersonSetPrivacyActivity.class);
		// The switches are loaded from the server, so the test first waits for the location switch
		// to show on; one click then sets setLocation to 0 while setOpenHeadline stays at 1.
		waitUntil("the privacy switches", () -> ((ToggleButton) privacy.findViewById(R.id.frend_location)).isChecked());
		click(privacy, R.id.frend_location);
		waitUntil("location hidden from friends", () -> user.setLocation == 0);
		assertEquals(1, user.setOpenHeadline);

		click(settings, R.id.rl_messagepush);
		final MessagePushActivity push = next(settings, MessagePushActivity.class);
		waitUntil("the push switches", () -> ((ToggleButton) push.findViewById(R.id.chat_message_bt)).isChecked());
		click(push, R.id.chat_message_bt);
		waitUntil("chat push off", () -> user.chatPush == 0);
		assertEquals(1, user.systeamPush);
	}

	/** Clearing the chat cache deletes its files and shows the size as 0. */
	@Test
	public void clearCache() throws Exception {
		registerAndLogIn("cache");
		MainTabCarActivity main = openMain();
		// A 1024 × 1024-byte file in the chat cache folder makes the chat row read "(1.0M)" before
		// clearing.
		File dir = new File(FileManager.getFileSavePath(FileOssManager.OSSBucketType.ChatBucket));
		dir.mkdirs();
		File voice = new File(dir, "voice.amr");
		try (RandomAccessFile f = new RandomAccessFile(voice, "rw")) {
			f.setLength(1024 * 1024);
		}
		menuItem(main, 1);
		ClearCacheActivity cache = next(main, ClearCacheActivity.class);
		ListView list = (ListView) cache.findViewById(R.id.lv_menulist);
		String chat = cache.getResources().getStringArray(R.array.clear_cache_arrray)[0];
		assertEquals(chat + "(1.0M)", list.getAdapter().getItem(0));
		// Clicking the chat row deletes the file straight away and relabels the row with "(0.0M)".
		shadowOf(list).performItemClick(0);
		assertFalse(voice.exists());
		assertEquals(chat + "(0.0M)", list.getAdapter().getItem(0));
	}

	/** The about screen copies the download link and opens the update record and the product pages. */
	@Test
	public void aboutSoftware() throws Exception {
		registerAndLogIn("about");
		MainTabCarActivity main = openMain();
		menuItem(main, 2);
		AboutSoftwareActivity about = next(main, AboutSoftwareActivity.class);
		click(about, R.id.about_download);
		// The first item of the download dialog copies the download link to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://download.example:8080/app/download.html?industryType=19&appType=1",
				clip.getPrimaryClip().getItemAt(0).getText().toString());
		click(about, R.id.aboutupdate);
		started(about, AboutSoftWareRecordActivity.class);
	}

	/** A newer version on the server opens the prompt; choosing download, or the menu's check-update, starts the download service; its finished download opens the installer. */
	@Test
	public void newVersion() throws Exception {
		registerAndLogIn("ver");
		// A unique name keeps packages from different runs apart; the returned link is published
		// as the new version's download address.
		String link = upload("xymobile-others", "app/hk9777-" + newName("v") + ".apk", "the package".getBytes("UTF-8"));
		server.store.setAppVersion("19", "2", "1", "2.0", 2, link);
		try {
			MainTabCarActivity main = openMain();
			// Because a newer version is on the server, the main screen opens the tip screen on
			// its own.
			NewVersionAppTipActivity tip = next(main, NewVersionAppTipActivity.class);
			Intent started = lastStarted;
			Object js = shadowOf((android.webkit.WebView) tip.findViewById(R.id.myWebView)).getJavascriptInterface("android");
			// The page's download button is reached through the JavaScript interface registered as
			// "android", and is invoked by reflection.
			Method downLoad = js.getClass().getMethod("downLoad");
			downLoad.setAccessible(true);
			downLoad.invoke(js);
			returnResult(tip, main, started);
			Intent service = shadowOf(main).getNextStartedService();
			// Intents that start XmppService are skipped until the next service intent that is not
			// XmppService.
			while (service.getComponent().getClassName().equals(XmppService.class.getName())) {
				service = shadowOf(main).getNextStartedService();
			}
			assertEquals(UpdateSoftService.class.getName(), service.getComponent().getClassName());
			assertEquals(link, service.getStringExtra("downUrl"));
			// the download ends in the installer, which reads the package through the app (Android 7+ dies on a file:// link)
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
			// Runs the service with the intent the app sent; the download happens on its own
			// thread, so the test waits for the install intent to appear.
			Robolectric.buildService(UpdateSoftService.class, service).create().startCommand(0, 1);
			final Intent[] install = new Intent[1];
			waitUntil("the installer", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
			// Without the read grant the installer could not open the content address; the bytes
			// read back through the app's resolver must equal the uploaded package.
			assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			assertEquals("the package", new String(main.getContentResolver().openInputStream(install[0].getData()).readAllBytes(), "UTF-8"));

			// Menu index 4 is the update check; confirming its dialog starts the download service
			// again with the same link.
			menuItem(main, 4);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(link, shadowOf(main).getNextStartedService().getStringExtra("downUrl"));
		} finally {
			// The version record is removed in every case, so later tests are not prompted to
			// update.
			server.store.appVersions.remove("19/2/1");
		}
	}

	/** The side address-book panel opens the address-book tab and the search, which finds a user by name. */
	@Test
	public void addressPanelAndSearch() throws Exception {
		String otherName = newName("found");
		// The user to be found is only registered; the searcher is registered and logged in after
		// him.
		register(otherName, "secret1");
		registerAndLogIn("seek");
		MainTabCarActivity main = openMain();
		click(main, R.id.menu_right_addressbook_friend_relativelayout);
		AddressBookNewFragment book = fragment(main, AddressBookNewFragment.class);
		assertTrue(book.isVisible());
		// The friend panel opens the address-book fragment with type 1 and leaves the side menu
		// showing.
		assertEquals(1, book.getArguments().getInt("type"));
		assertTrue(main.getMenuVisibility());
		click(main, R.id.menu_right_addressbook_audit_message_relativelayout);
		started(main, AudiInfoActivity.class);

		click(main, R.id.menu_right_addressbook_search_relativelayout);
		final MenuSearchActivity search = next(main, MenuSearchActivity.class);
		EditText text = (EditText) search.findViewById(R.id.add__search_friends_bt);
		text.setText(otherName);
		// The search runs from the keyboard's search action; its single result row opens the
		// stranger page with that user's id.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) search.findViewById(R.id.menu_search_activity_listview);
		waitUntil("the search result", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		started(search, StrangerInfoActivity.class);
		assertEquals(server.store.byName(otherName).userId, lastStarted.getStringExtra(StrangerInfoActivity.StrangerUserId));
	}

	/** A staff member's side panel lists the teams he joined (020306); a team row opens that team's address book. */
	@Test
	public void teamPanel() throws Exception {
		// The app type is set before each register, so the leader registers on a manager phone and
		// the staff member on a staff phone.
		CysaBexApp.getBaseInfo().setAppType("3");
		String leaderName = newName("lead");
		register(leaderName, "secret1");
		// A team that passed the platform's creation audit (no screen sends 020301).
		final Store.Team team = server.store.addTeam(server.store.byName(leaderName), newName("team"));
		CysaBexApp.getBaseInfo().setAppType("2");
		final Store.User staff = registerAndLogIn("staff");
		MainTabCarActivity main = openMain();
		click(main, R.id.menu_right_addressbook_service_add_imageview);
		final UserJoinTeamActivity join = next(main, UserJoinTeamActivity.class);
		// The staff member applies to the team by typing its exact name.
		type(join, R.id.new_team_name_et, team.teamName);
		click(join, R.id.iv_head_title_right);
		waitUntil("the application", () -> join.isFinishing());

		// The leader accepts it, as his application list does.
		CysaBexApp.getBaseInfo().setAppType("3");
		LoginActivity login = openLogin();
		logIn(login, leaderName, "secret1");
		started(login, MainTabCarActivity.class);
		// The newest verify record is the staff member's application. handleFriendAudit is called
		// directly with its id, and the empty listener ignores the reply, so the test waits on the
		// store for the membership instead.
		Store.Verify apply = server.store.verifies.get(server.store.verifies.size() - 1);
		new UserShipService(login, new BaseService.ServiceListener() {
			public void onRequestServiceSuccess(Object o) {
			}

			public void onRequestServiceSuccess(int tag, Object o) {
			}

			public void onRequestServiceFailed(Exception e) {
			}
		}).handleFriendAudit("1", "2", Integer.toString(apply.id));
		waitUntil("the acceptance", () -> server.store.teamMember(team.teamId, staff.userId) != null);
		CysaBexApp.getBaseInfo().setAppType("2");
		// Logging back in as the staff member reloads the side panel, whose team list must then
		// hold the one joined team.
		login = openLogin();
		logIn(login, staff.username, "secret1");
		started(login, MainTabCarActivity.class);
		main = openMain();
		final ListView teams = (ListView) main.findViewById(R.id.menu_right_addressbook_service_listview);
		waitUntil("the team list", () -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
		shadowOf(teams).performItemClick(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AddressBookNewFragment book = fragment(main, AddressBookNewFragment.class);
		// A team row opens the address-book fragment with type 4 and that team's id.
		assertEquals(4, book.getArguments().getInt("type"));
		assertEquals(team.teamId, book.getArguments().getString("teamId"));
	}
}
