/*
 * Tests the news feature on Robolectric against InformationApi, the server's news records. Each
 * test logs in a fresh user, adds groups and items straight to the server, opens the main screen
 * that the log-in started, and works the news tab, the details screen with its comment page, the
 * share sheet and the personal centre. The fields me, news and main are set by logIn and openMain
 * and change with every new log-in or main screen, so each helper acts on whatever the latest call
 * left there. Lists are read through their adapters by building row views on demand, and private
 * fields of the activities are read by reflection.
 */
package com.cysabex.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.activity.WebViewActivity;
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.information.activity.InformationDetailsActivity;
import com.cysabex.information.activity.InformationFragment;
import com.cysabex.information.bean.InformationGroupBean;
import com.cysabex.information.bean.InformationInfoBean;
import com.cysabex.information.dao.InformationGroupListDao;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.personalcenter.activity.UserCorrelationActivity;
import com.cysabex.personalcenter.activity.UserCorrelationCommentActivity;
import com.cysabex.relationship.activity.UserCollectionActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collection;
import java.util.Collections;

import backend.HeadlineApi;
import backend.InformationApi;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news jobs, each from its screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest extends AppTestBase {
	/**
	 * The server's news records, taken again by every logIn(String).
	 */
	private InformationApi news;
	/**
	 * The user of the latest logIn(String); a log-in through the login screen leaves it as it was.
	 */
	private Store.User me;
	/**
	 * The main screen last built by openMain; tapLead and personalCentre act on it.
	 */
	private MainTabCarActivity main;

	private void logIn(String prefix) throws Exception {
		// news is read after the registration, once per log-in.
		me = registerAndLogIn(prefix);
		news = InformationApi.of(server);
	}

	/** Opens the main screen the login started; its first tab is the news. */
	private MainTabCarActivity openMain() {
		// Built from lastStarted, so this must come right after a log-in, while lastStarted still
		// holds the main screen's intent.
		return main = Robolectric.buildActivity(MainTabCarActivity.class, lastStarted).setup().get();
	}

	/** A news group of the login's industry (team == null) or of a team, with one item. */
	private InformationApi.NewsItem item(Collection<String> team, String title, boolean canShare) {
		// The group takes its industry from the logged-in app's base info, so a log-in must come
		// first; it is stamped with the current time, so groups added later count as newer.
		InformationApi.NewsGroup group = news.addNewsGroup(CysaBexApp.getBaseInfo().getIndustrytype(), team, System.currentTimeMillis());
		// The image and page addresses are built from the title, so items with different titles
		// get different newsPath values.
		return news.addNewsItem(group, title, "http://files.example/" + title + ".png", "http://news.example/" + title, canShare);
	}

	private static ListAdapter rows(View list) {
		// The news lists carry header or footer rows, so their adapter is a HeaderViewListAdapter;
		// the wrapped adapter counts only the data rows. A list without such rows fails this cast.
		return ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the news list's last row leads with the title, taps it and waits for the details screen's meta data. */
	private InformationDetailsActivity tapLead(int listId, String title) throws Exception {
		final View list = main.findViewById(listId);
		// Waits on the last data row, because a pull-down puts older groups on top and leaves the
		// newest last.
		waitUntil(title + " listed", () -> rows(list).getCount() > 0
				&& title.equals(text(rows(list).getView(rows(list).getCount() - 1, null, null), R.id.tv_information_head_title)));
		// The row view is built afresh with no parent; its head area's click handler opens the
		// item.
		rows(list).getView(rows(list).getCount() - 1, null, null).findViewById(R.id.ll_information_head).performClick();
		return details(main);
	}

	private static InformationDetailsActivity details(Activity from) throws Exception {
		final InformationDetailsActivity details = next(from, InformationDetailsActivity.class);
		// infoBean is private; the screen counts as ready once the item's title has loaded.
		waitUntil("the item's meta data", () -> ((InformationInfoBean) field(details, "infoBean")).getNewsTitle() != null);
		return details;
	}

	private InformationDetailsActivity openItem(InformationApi.NewsItem item) throws Exception {
		openMain();
		// Goes through the industry list, not the team list.
		return tapLead(R.id.vl_information_list, item.title);
	}

	private InformationFragment newsTab() {
		// get() throws if the main screen holds no news fragment.
		return (InformationFragment) main.getFragmentManager().getFragments().stream().filter(f -> f instanceof InformationFragment).findFirst().get();
	}

	/** A user acts after the page has been cached (the save runs on a thread named after the service). */
	private static void waitForCache() throws Exception {
		// Threads whose names end with the service name are still saving.
		waitUntil("the cache saved", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().endsWith("InformationService")));
	}

	/**
	 * getDeclaredField looks only at the object's own class, so the field must be declared there
	 * and not in a superclass; the cast to T is unchecked and fails only where the caller uses the
	 * value.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** The comment page's list once the app shows that many comments. */
	private static ExpandableListAdapter comments(InformationDetailsActivity details, int count) throws Exception {
		// comment_listView is the details screen's private comment list.
		final CommonMyExpandableListView list = field(details, "comment_listView");
		// The count must match exactly, so a list still showing a different number keeps the wait
		// going.
		waitUntil(count + " comments", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == count);
		return list.getExpandableListAdapter();
	}

	private static void tapInComment(InformationDetailsActivity details, int id) throws Exception {
		// Builds group 0's view with no parent and taps one part of it; the page must show exactly
		// one comment.
		comments(details, 1).getGroupView(0, true, null, null).findViewById(id).performClick();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the middle button of the reply/delete popup; with a text, sends it from the edit row that opens. */
	private static void popupAction(String reply) {
		View menu = popup().getContentView();
		// The middle button replies on another user's row and deletes on one's own; the edit row
		// it opens belongs to the same popup view.
		menu.findViewById(R.id.information_comment_popupwindow_center_bt).performClick();
		// null is the delete case, where nothing is typed.
		if (reply != null) {
			((TextView) menu.findViewById(R.id.information_comment_popwindow_edit)).setText(reply);
			menu.findViewById(R.id.information_comment_popwindow_send).performClick();
		}
	}

	private static void comment(InformationDetailsActivity details, String content) throws Exception {
		type(details, R.id.information_details_edit, content);
		click(details, R.id.send_message_tv);
		// The success toast shows the server accepted the comment.
		waitToast(details, R.string.information_comment_success);
	}

	/** A new user who commented on the item from its details screen. */
	private Store.User commenter(InformationApi.NewsItem item, String content) throws Exception {
		// Logs in a new user and leaves me, news and main set for that user; callers log in again
		// to act as someone else.
		logIn("cmt");
		comment(openItem(item), content);
		return me;
	}

	/** Opens the personal centre (the main screen's last tab) and taps one of its rows. */
	private void personalCentre(int row) throws Exception {
		ViewGroup bottom = (ViewGroup) main.findViewById(R.id.main_tab_bottom_layout);
		// The personal centre is the bottom bar's last child.
		bottom.getChildAt(bottom.getChildCount() - 1).performClick();
		// Idling lets the tab's fragment show its rows before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, row);
	}

	private static void waitToast(final Activity activity, final int message) throws Exception {
		// The message text doubles as the wait's label, so a timeout names what it was waiting
		// for.
		waitUntil(activity.getString(message), () -> activity.getString(message).equals(lastToast()));
	}

	/** The news tab shows the newest group; pulling down adds the one before (on top); a tap opens the item. */
	@Test
	public void industryNews() throws Exception {
		logIn("inf");
		// "old" is added first, so "new" carries the later time and is the newest group.
		item(null, "old", true);
		InformationApi.NewsItem newest = item(null, "new", true);
		final View list = openMain().findViewById(R.id.vl_information_list);
		// The first load shows only the newest group.
		waitUntil("the newest group", () -> rows(list).getCount() == 1);
		// A user pulls after the page has been cached (the cache save runs on a thread named after the service).
		waitForCache();
		newsTab().onRefresh();
		// The older group is put on top, at index 0.
		waitUntil("the group before", () -> rows(list).getCount() == 2);
		assertEquals("old", text(rows(list).getView(0, null, null), R.id.tv_information_head_title));
		// The newest group is now the last row.
		tapLead(R.id.vl_information_list, "new");
		assertEquals(String.valueOf(newest.newsItemId), lastStarted.getStringExtra("newsItemId"));
		assertEquals(newest.newsPath, lastStarted.getStringExtra("newsPath"));
		// The next start caches an item added to a cached group too.
		news.addNewsItem(news.groups.stream().filter(g -> g.items.contains(newest)).findFirst().get(), "new2", null, "http://news.example/new2", true);
		final View again = openMain().findViewById(R.id.vl_information_list);
		// Still one group, now with two items.
		waitUntil("the added item", () -> rows(again).getCount() == 1 && ((InformationGroupBean) rows(again).getItem(0)).getNewsItemList().size() == 2);
		waitForCache();
		// The local DAO must hold both items in its first group.
		assertEquals(2, new InformationGroupListDao(main).getInformationGroupData(1, 1).get(0).getNewsItemList().size());
		// A one-item group drawn on a row reused from a group with more items shows no body rows.
		newsTab().onRefresh();
		waitUntil("the group before", () -> rows(again).getCount() == 2);
		// After the refresh, row 1 is the two-item "new" group; its view is passed back as the
		// reusable view for row 0, the one-item "old" group.
		View row = rows(again).getView(1, null, null);
		rows(again).getView(0, row, null);
		// The one-item group's body list must come out empty, even on the reused row.
		assertEquals(0, ((ListView) row.findViewById(R.id.information_body_list)).getAdapter().getCount());
	}

	/** A staff app's second title tab shows the team's news; its items open as team news. */
	@Test
	public void teamNews() throws Exception {
		logIn("team");
		// The base info is changed after the log-in and before the main screen is built.
		CysaBexApp.getBaseInfo().setAppType("2");
		// A group addressed to a team made up of this user.
		item(Collections.singletonList(me.userId), "ours", true);
		openMain();
		// The centre of the title switches the news tab to the team list; idling lets that list
		// show.
		newsTab().getView().findViewById(R.id.tv_title_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapLead(R.id.team_information_list, "ours");
		// The details were opened as team news.
		assertTrue(lastStarted.getBooleanExtra("team", false));
	}

	/** A site button opens its link, or its child list whose rows open theirs ("http://" added). */
	@Test
	public void siteNavigation() throws Exception {
		logIn("nav");
		news.addNavigation(null, "Gov", "http://gov.example", me.userId);
		// The parent "Trade" has an empty link and holds the child "Port", whose link has no
		// scheme.
		news.addNavigation(news.addNavigation(null, "Trade", "", me.userId), "Port", "port.example/x", me.userId);
		final View root = openMain().getWindow().getDecorView();
		// The second site button reads "Trade" once the buttons have loaded.
		waitUntil("the site buttons", () -> "Trade".equals(text(root, R.id.menu_parent2)));
		// Opens the site menu.
		click(main, R.id.information_menu_imgright);
		click(main, R.id.menu_parent1);
		// A parent with a link opens it in the web view screen.
		assertEquals("http://gov.example", started(main, WebViewActivity.class).getStringExtra("url"));
		click(main, R.id.menu_parent2);
		ListView children = (ListView) main.findViewById(R.id.menu_lisview2);
		// A parent without a link shows its child list instead.
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_child2).getVisibility());
		assertEquals("Port", text(children.getAdapter().getView(0, null, children), R.id.information_site_map_item_name));
		children.performItemClick(null, 0, 0);
		// The scheme is added before the child's link opens.
		assertEquals("http://port.example/x", started(main, WebViewActivity.class).getStringExtra("url"));
	}

	/** The details screen loads the article; the review icon turns to the (empty) comment page; no share icon unless allowed. */
	@Test
	public void readNews() throws Exception {
		logIn("read");
		// Not shareable (last argument false).
		InformationApi.NewsItem item = item(null, "story", false);
		InformationDetailsActivity details = openItem(item);
		// The web view loaded the item's page path.
		assertEquals(item.newsPath, shadowOf((WebView) field(details, "webview_content")).getLastLoadedUrl());
		assertEquals(View.GONE, details.findViewById(R.id.information_details_share).getVisibility());
		click(details, R.id.information_details_review);
		// The review icon turns the pager to page 1, the comment page.
		assertEquals(1, ((ViewPager) details.findViewById(R.id.information_details_viewPager)).getCurrentItem());
		final View empty = field(details, "information_details_null_view");
		// With no comments, the empty view shows.
		waitUntil("the empty comment page", () -> empty.getVisibility() == View.VISIBLE);
	}

	/** Collect and un-collect toggle on the server; the caller gets the new state in "flag". */
	@Test
	public void collect() throws Exception {
		logIn("col");
		InformationApi.NewsItem item = item(null, "keep", true);
		String id = String.valueOf(item.newsItemId);
		InformationDetailsActivity details = openItem(item);
		click(details, R.id.information_details_collection);
		waitToast(details, R.string.collection_success);
		// The server now holds a collection pair for this user and item.
		assertTrue(news.collectedPair(me.userId, id) != null);
		// The default of -1 makes a missing extra fail; the flag reads 1 after collecting and 0
		// after un-collecting.
		assertEquals(1, shadowOf(details).getResultIntent().getIntExtra("flag", -1));
		// The same button un-collects.
		click(details, R.id.information_details_collection);
		waitToast(details, R.string.cancel_collection_success);
		assertTrue(news.collectedPair(me.userId, id) == null);
		assertEquals(0, shadowOf(details).getResultIntent().getIntExtra("flag", -1));
	}

	/** A comment is stored; another reader's comment page shows it with its writer's name. */
	@Test
	public void commentAndRead() throws Exception {
		logIn("news");
		InformationApi.NewsItem item = item(null, "talk", true);
		// commenter logs in a new user; the server comment records that writer's id.
		Store.User writer = commenter(item, "first!");
		assertEquals(writer.userId, item.comments.get(0).userId);
		// A third user reads the comment.
		logIn("reader");
		// With exactly one comment, group 0's view is that comment.
		View row = comments(openItem(item), 1).getGroupView(0, true, null, null);
		assertEquals("first!", text(row, R.id.comment_reply_content_tv));
		assertEquals(writer.username, text(row, R.id.comment_name_tv));
	}

	/** Praising another's comment counts on the server and on the row; a second tap takes it back. */
	@Test
	public void praiseComment() throws Exception {
		logIn("news");
		InformationApi.NewsItem item = item(null, "like", true);
		commenter(item, "praise me");
		// A different user praises, so the praise lands on someone else's comment.
		logIn("fan");
		InformationDetailsActivity details = openItem(item);
		tapInComment(details, R.id.comment_dianzan_layout);
		waitToast(details, R.string.praise_success);
		assertTrue(item.comments.get(0).praises.contains(me.userId));
		// The row's praise count reads 1.
		assertEquals("1", text(comments(details, 1).getGroupView(0, true, null, null), R.id.comment_dianzan_tv));
		// A second tap takes the praise back.
		tapInComment(details, R.id.comment_dianzan_layout);
		waitToast(details, R.string.cancel_praise);
		assertTrue(item.comments.get(0).praises.isEmpty());
	}

	/** Reply to another's comment, then delete the own reply and an own comment. */
	@Test
	public void replyAndDelete() throws Exception {
		logIn("news");
		final InformationApi.NewsItem item = item(null, "argue", true);
		Store.User writer = commenter(item, "my view");
		logIn("critic");
		final InformationDetailsActivity details = openItem(item);
		// A reply to a comment its writer deleted meanwhile is refused: it is not shown as sent.
		InformationApi.NewsComment deleted = item.comments.remove(0);
		tapInComment(details, R.id.comment_group_view);
		popupAction("too late");
		// The loading dialog shown for the send; its closing marks the server's answer.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil("the answer", () -> !loading.isShowing());
		assertNotEquals(details.getString(R.string.reply_success), lastToast());
		// No reply row was added.
		assertEquals(0, comments(details, 1).getChildrenCount(0));
		// Restored, so the same comment on the screen can be answered.
		item.comments.add(deleted);
		tapInComment(details, R.id.comment_group_view);
		popupAction("I disagree");
		waitToast(details, R.string.reply_success);
		assertEquals("I disagree", item.comments.get(0).replies.get(0).content);
		// The reply is addressed to the comment's writer.
		assertEquals(writer.userId, item.comments.get(0).replies.get(0).targetUserId);
		assertEquals(1, comments(details, 1).getChildrenCount(0));
		// Taps group 0's first reply, the critic's own, through the activity's handler, which
		// opens the same popup.
		details.onClickContent(0, 0, null);
		// On one's own reply the middle button deletes.
		popupAction(null);
		waitUntil("the reply deleted", () -> item.comments.get(0).replies.isEmpty() && comments(details, 1).getChildrenCount(0) == 0);
		// A second comment, written by the critic.
		comment(details, "on second thought");
		// Group 0 must be the critic's new comment: the page shows the newest first, and only
		// one's own row can be deleted.
		comments(details, 2).getGroupView(0, true, null, null).findViewById(R.id.comment_group_view).performClick();
		popupAction(null);
		waitUntil("the comment deleted", () -> item.comments.size() == 1);
		// The page goes back to showing one comment.
		comments(details, 1);
	}

	/** The share sheet offers the headline icon and WeChat; the icon shares the item into the feed. */
	@Test
	public void shareOutside() throws Exception {
		logIn("share");
		InformationApi.NewsItem item = item(null, "viral", true);
		InformationDetailsActivity details = openItem(item);
		click(details, R.id.information_details_share);
		PopupWindow sheet = popup();
		GridView grid = (GridView) sheet.getContentView().findViewById(R.id.share_gridview);
		// The sheet offers three targets.
		assertEquals(3, grid.getAdapter().getCount());
		// Target 1 shares outside the app, and the sheet closes afterwards.
		grid.performItemClick(null, 1, 0);
		assertFalse(sheet.isShowing());
		click(details, R.id.information_details_share);
		((GridView) popup().getContentView().findViewById(R.id.share_gridview)).performItemClick(null, 0, 0);
		// Target 0 asks for a text in an alert dialog whose view is the edit field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(dialog).getView()).setText("read this");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(details, R.string.share_success);
		// The shared post is taken from the end of the server list.
		HeadlineApi.Post post = HeadlineApi.of(server).posts.get(HeadlineApi.of(server).posts.size() - 1);
		assertEquals("read this", post.content);
		assertEquals(item, post.share);
		// The local share cache keeps the item's image and page paths under the post id; joining
		// them lets one assertion show both.
		com.cysabex.headline.bean.HeadLineShareBean card = new com.cysabex.headline.dao.HeadLineShareDao(details).getShareBean(String.valueOf(post.headlindId),
				com.cysabex.common.others.db.XySQLiteOpenHelper.getInstance(details).getReadableDatabase()).get(0);
		assertEquals(item.imagePath + " " + item.newsPath, card.getImagePath() + " " + card.getNewsPath());
	}

	/** Personal centre > related > comments > news shows the thread my comment got a reply in; the card
	 * opens the item, answers the newest reply and deletes my answer. */
	@Test
	public void myNewsComments() throws Exception {
		logIn("news");
		final InformationApi.NewsItem item = item(null, "topic", true);
		Store.User writer = commenter(item, "noted");
		logIn("critic");
		// me still names the critic after the log-in below, which goes through the login screen
		// and not through logIn(String).
		Store.User critic = me;
		InformationDetailsActivity details = openItem(item);
		// The critic replies to the writer's comment.
		tapInComment(details, R.id.comment_group_view);
		popupAction("why?");
		waitToast(details, R.string.reply_success);
		// The writer logs in again through the login screen; openMain then uses the main intent
		// that log-in started.
		LoginActivity login = openLogin();
		logIn(login, writer.username, "secret1");
		started(login, MainTabCarActivity.class);
		openMain();
		personalCentre(R.id.about_correlation_relayout);
		Activity related = next(main, UserCorrelationActivity.class);
		click(related, R.id.comment_relayout);
		Activity mine = next(related, UserCorrelationCommentActivity.class);
		// The button switches the page to news comments.
		click(mine, R.id.information_correlation_comment_btn);
		final CommonMyExpandableListView list = (CommonMyExpandableListView) mine.findViewById(R.id.user_information_correlation_comment_fragment);
		waitUntil("the card", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
		// Built with the list as its parent.
		View card = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		// The card shows the item's title and the critic's reply.
		assertEquals("topic", text(card, R.id.dynamic_details_share_text));
		assertEquals("why?", text(card, R.id.tv_release_content));
		card.findViewById(R.id.content_linearlayout).performClick();
		// Tapping the card's body opens the details with the item's page path.
		assertEquals(item.newsPath, started(mine, InformationDetailsActivity.class).getStringExtra("newsPath"));
		// Tapping the reply area opens a reply popup with an edit field and a send button.
		card.findViewById(R.id.reple_content_relativelayout).performClick();
		((TextView) popup().getContentView().findViewById(R.id.reply_pop_edit)).setText("because");
		popup().getContentView().findViewById(R.id.reply_pop_editsend).performClick();
		waitToast(mine, R.string.information_reply_success);
		// The writer's answer is the comment's second reply, after the critic's.
		InformationApi.NewsReply answer = item.comments.get(0).replies.get(1);
		// Joined so one assertion checks the writer, the target and the text together.
		assertEquals(writer.userId + " " + critic.userId + " because", answer.userId + " " + answer.targetUserId + " " + answer.content);
		// A freshly built card shows the newest reply, now the writer's own answer, so the tap
		// opens a dialog whose first item deletes it.
		list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.reple_content_relativelayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the answer deleted", () -> item.comments.get(0).replies.size() == 1);
	}

	/** Personal centre > collection lists the collected item; un-collecting it from there empties the list. */
	@Test
	public void myCollection() throws Exception {
		logIn("keep");
		InformationDetailsActivity first = openItem(item(null, "saved", true));
		// Collects the item from its details.
		click(first, R.id.information_details_collection);
		waitToast(first, R.string.collection_success);
		// The personal centre's collection row.
		personalCentre(R.id.collect_relayout);
		Activity collection = next(main, UserCollectionActivity.class);
		final ListView list = (ListView) collection.findViewById(R.id.user_information_collection_frament_list);
		// Waits for the adapter and for one data row.
		waitUntil("the collected item", () -> list.getAdapter() != null && rows(list).getCount() == 1);
		assertEquals("saved", text(rows(list).getView(0, null, list), R.id.user_collection_item_content));
		// performItemClick takes the ListView's own positions, which count the header rows that
		// rows() leaves out; position 1 is the collected item.
		list.performItemClick(null, 1, 0);
		InformationDetailsActivity details = details(collection);
		// Kept to return the details' result to the collection screen.
		Intent opened = lastStarted;
		click(details, R.id.information_details_collection);
		waitToast(details, R.string.cancel_collection_success);
		// The result carries the un-collect; after it the list hides and the empty view shows.
		returnResult(details, collection, opened);
		waitUntil("the list emptied", () -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, collection.findViewById(R.id.list_empty_custom_null_view).getVisibility());
	}
}
