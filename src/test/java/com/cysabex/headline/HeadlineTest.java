/*
 * Tests the headline feature end to end on Robolectric against the backend held by server. Each
 * test registers a user, moves through the screens with the HeadlineScreens helpers, then checks
 * three places: the server's records through HeadlineApi.of(server), what the adapters show, and
 * the rows the app caches in its local database. The server records are plain objects that the
 * tests also change directly, for example adding a praise or setting a picture width to zero, to
 * play another client's part before a refresh. Screens started for a result get that result back
 * through returnResult, using the intent taken from lastStarted right after each screen opened.
 */
package com.cysabex.headline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.others.db.XySQLiteOpenHelper;
import com.cysabex.common.others.imageselector.ImageSelectorActivity;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.headline.activity.HeadLineActivity;
import com.cysabex.headline.activity.HeadLineDetailsActivity;
import com.cysabex.headline.activity.PublishHeadLineActivity;
import com.cysabex.headline.bean.HeadLineCorrelationCommentBean;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.dao.HeadLineListDao;
import com.cysabex.information.activity.InformationDetailsActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.personalcenter.activity.UserCorrelationActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import backend.HeadlineApi;
import backend.InformationApi;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives each test method a fresh application environment.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineTest extends HeadlineScreens {

	/** Publish text, a picked picture and the location; the feed shows the post first and caches it; its picture opens full screen. */
	@Test
	public void publishIntoFeed() throws Exception {
		Store.User me = registerAndLogIn("hlp");
		HeadLineActivity feed = openHeadlines();
		click(feed, R.id.iv_head_title_right);
		PublishHeadLineActivity publish = next(feed, PublishHeadLineActivity.class);
		Intent publishIntent = lastStarted;
		type(publish, R.id.publish_content_edit, "first post");
		GridView grid = (GridView) publish.findViewById(R.id.gridv_dynamic_select_img);
		// The grid's last cell opens the popup that asks where the picture comes from; a click by
		// position needs no view.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		popup().findViewById(R.id.popupwindow_local_photo).performClick();
		Intent picker = started(publish, ImageSelectorActivity.class);
		// A real 40 by 30 PNG, so both the upload and the width sent with it can be checked
		// against a file that decodes.
		File png = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(png.getPath());
		// Answers the picker's request as the selector would, with the chosen paths under
		// "select_result".
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		click(publish, R.id.current_position_relative);
		// Gives the location lookup two seconds of main looper time to fill in the address before
		// the post is sent.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		click(publish, R.id.iv_head_title_right);
		waitUntil("the post published", publish::isFinishing);
		returnResult(publish, feed, publishIntent);

		// The newest post is first on the server.
		HeadlineApi.Post post = HeadlineApi.of(server).posts.get(0);
		assertEquals(me.userId, post.userId);
		assertEquals("first post", post.content);
		assertEquals("北京市东城区东长安街", post.address);
		// The width is sent as a string; "40" matches the bitmap made above.
		assertEquals("40", post.images.get(0).imageWidth);
		// Fetching and decoding the stored path shows that the upload holds the picture itself,
		// not just its name.
		try (InputStream in = new URL(post.images.get(0).imagePath).openStream()) {
			assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
		}
		assertEquals(String.valueOf(post.headlindId), shown(feed, 0).getHeadLineID());
		// The feed saves its page on a background thread; settle lets that save end before the DAO
		// reads it.
		settle();
		HeadLineListingBean cached = new HeadLineListDao(feed).getHeadLineListData().get(0);
		assertEquals("first post", cached.getHeadLinePublishContent());
		assertEquals("北京市东城区东长安街", cached.getHeadLineAddress());
		assertEquals(1, cached.getHeadLineImages().size());

		card(feed, 0).findViewById(R.id.iv_image).performClick();
		// The intent launched by the tap carries the bucket type and the list of pictures to
		// browse.
		Intent browse = started(feed, ImageSelectorBrowseActivity.class);
		assertEquals(FileOssManager.OSSBucketType.HeadlineBucket, browse.getSerializableExtra("imageType"));
		assertEquals(shown(feed, 0).getHeadLineImages().get(0).getImagePath(), browse.getStringArrayListExtra("imageUriList").get(0));

		// A picture whose width came to the server as 0 (another client's post) still shows, as wide as a narrow one.
		int width = card(feed, 0).findViewById(R.id.iv_image).getLayoutParams().width;
		// Changing the server record and refreshing makes the feed fetch a zero width, as though
		// another client had sent it.
		post.images.get(0).imageWidth = "0";
		feed.onRefresh();
		// Waits for the refreshed bean, not the old one, before measuring again.
		waitUntil("the feed again", () -> "0".equals(shown(feed, 0).getHeadLineImages().get(0).getImageWidth()));
		// The layout width must equal the one measured for the 40-pixel-wide picture.
		assertEquals(width, card(feed, 0).findViewById(R.id.iv_image).getLayoutParams().width);
	}

	/** After a full page of 10, pulling up loads the older posts below the last one (040112 / 040113). */
	@Test
	public void loadMorePages() throws Exception {
		registerAndLogIn("hlm");
		HeadLineActivity feed = openHeadlines();
		// The first post is the oldest one, so after ten more posts it falls off the first page of
		// ten.
		String oldest = String.valueOf(publish(feed, "post 0").headlindId);
		for (int i = 1; i <= 10; i++) {
			publish(feed, "post " + i);
		}
		// The refresh makes the feed read all eleven posts from the server, newest first.
		feed.onRefresh();
		waitUntil("a full first page", () -> feed.headLineExpandableListAdapter.getGroupCount() == 10);
		// Tapping the list footer asks for the next page.
		feed.findViewById(R.id.common_zlv_footer_content).performClick();
		waitUntil("the next page", () -> feed.headLineExpandableListAdapter.getGroupCount() > 10);
		// Index 10 is the eleventh card: the oldest post, below the ten newer ones.
		assertEquals(oldest, shown(feed, 10).getHeadLineID());

		click(feed, R.id.head_portrait);
		// The avatar opens the user's own posts, which also page in tens.
		DynamicActivity mine = next(feed, DynamicActivity.class);
		ExpandableListView posts = (ExpandableListView) mine.findViewById(R.id.personage_dynamic_listview);
		waitUntil("my first page", () -> posts.getExpandableListAdapter() != null && posts.getExpandableListAdapter().getGroupCount() == 10);
		mine.findViewById(R.id.common_zlv_footer_content).performClick();
		waitUntil("my next page", () -> posts.getExpandableListAdapter().getGroupCount() == 11);
		assertEquals(oldest, shown(posts, 10).getHeadLineID());
		// The second page brought one post, fewer than ten, and the footer must be hidden after
		// it.
		assertEquals(View.GONE, mine.findViewById(R.id.common_zlv_footer_content).getVisibility());
	}

	/** B (A's friend) praises A's post, takes it back, comments; A replies to B's comment (the second row) and deletes the reply and his own comment. */
	@Test
	public void praiseCommentReplyDelete() throws Exception {
		Store.User a = registerAndLogIn("hla");
		HeadLineActivity feed = openHeadlines();
		HeadlineApi.Post post = publish(feed, "talk to me");
		// A comments on his own post first, so B's comment later becomes the second one.
		more(card(feed, 0), R.id.iv_dynamic_discus);
		send("mine first");
		waitUntil("A's comment", () -> post.comments.size() == 1);

		// Lets A's cache save end before the second registration.
		settle();
		Store.User b = registerAndLogIn("hlb");
		befriend(a, b);
		// B logs in again after the friendship exists, and feedShowing then builds the main screen
		// from that log-in.
		logInAgain(b);
		HeadLineActivity feedB = feedShowing(post);
		more(card(feedB, 0), R.id.iv_dynamic_item_laud);
		// The praise must show both in the server record and in the toast.
		waitUntil("the praise", () -> post.praises.contains(b.userId) && feedB.getString(R.string.praise_success).equals(lastToast()));
		// The praise row shows B's name followed by the praise wording.
		assertEquals(b.username + feedB.getString(R.string.feel_praise),
				((TextView) card(feedB, 0).findViewById(R.id.tv_releace_item_praisename)).getText().toString());
		String postId = String.valueOf(post.headlindId);
		// The local feed cache keeps the praise too: the row is flagged and holds B's id.
		waitUntil("the praise kept", () -> rows("select * from ta_headline_list where headLineID = ? and isPraises = 1 and praiseUsersId = ?", postId, b.userId) == 1);
		// The same menu item toggles, so a second tap takes the praise back.
		more(card(feedB, 0), R.id.iv_dynamic_item_laud);
		waitUntil("the praise taken back", () -> post.praises.isEmpty() && feedB.getString(R.string.cancel_praise).equals(lastToast()));
		more(card(feedB, 0), R.id.iv_dynamic_discus);
		send("nice one");
		waitUntil("B's comment", () -> post.comments.size() == 2);
		// Index 1, because A's comment is at index 0.
		String commentId = String.valueOf(post.comments.get(1).commentId);
		// B's comment is cached locally under its server id.
		waitUntil("B's comment kept", () -> rows("select * from ta_headline_comment where currentCommentId = ?", commentId) == 1);
		assertEquals("nice one", shown(feedB, 0).getHeadLineComments().get(1).getCommentContent());

		logInAgain(a);
		// feedShowing builds its main screen from A's new log-in.
		HeadLineActivity feedA = feedShowing(post);
		waitUntil("B's comment on A's phone", () -> shown(feedA, 0).getHeadLineComments().size() == 2);
		// Rows are drawn in comment order: row 0 is A's comment and row 1 is B's, so this tap
		// opens a reply to B.
		tapRow(card(feedA, 0), 1);
		send("thanks");
		waitUntil("A's reply", () -> post.comments.get(1).replies.size() == 1);
		// A reply to B's comment is addressed to B.
		assertEquals(b.userId, post.comments.get(1).replies.get(0).targetUserId);
		String replyId = String.valueOf(post.comments.get(1).replies.get(0).replyId);
		waitUntil("the reply kept", () -> rows("select * from ta_headline_reply where replyId = ?", replyId) == 1);
		// Now that the reply is drawn under B's comment, row 2 is A's own reply; tapping it opens
		// a dialog whose first item deletes it.
		tapRow(card(feedA, 0), 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the reply deleted", () -> post.comments.get(1).replies.isEmpty()
				&& shown(feedA, 0).getHeadLineComments().get(1).getmHeadLineCommentReplyBean().isEmpty());
		assertEquals(feedA.getString(R.string.delete_reply_success), lastToast());
		// The local cache drops the reply as well.
		assertEquals(0, rows("select * from ta_headline_reply where replyId = ?", replyId));
		// The card is fetched once, so both taps below act on rows drawn before the delete is
		// answered.
		View cardA = card(feedA, 0);
		// Row 0 is A's own comment; the first item of the dialog deletes it.
		tapRow(cardA, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Before the server answers, A taps B's comment (it opens the reply popup): B's comment stays.
		tapRow(cardA, 1);
		waitUntil("the comment deleted", () -> post.comments.size() == 1 && shown(feedA, 0).getHeadLineComments().size() == 1);
		// Only B's comment is left, now at index 0.
		assertEquals("nice one", shown(feedA, 0).getHeadLineComments().get(0).getCommentContent());
	}

	/** A post's details from its feed card: share to WeChat, forward it, delete it. */
	@Test
	public void detailsShareForwardDelete() throws Exception {
		Store.User me = registerAndLogIn("hld");
		HeadLineActivity feed = openHeadlines();
		HeadlineApi.Post post = publish(feed, "look here");
		// Tapping the card's body opens the post's details.
		card(feed, 0).findViewById(R.id.head_line_linearlayout).performClick();
		HeadLineDetailsActivity details = next(feed, HeadLineDetailsActivity.class);
		// Kept so the details' result can be returned to the feed later.
		Intent detailsIntent = lastStarted;
		ExpandableListView list = (ExpandableListView) details.findViewById(R.id.dynamic_detail);
		waitUntil("the details", () -> list.getExpandableListAdapter() != null);
		assertEquals("look here", shown(list, 0).getHeadLinePublishContent());
		// Pulling down shows what changed meanwhile (a praise given from another phone).
		post.praises.add(me.userId);
		// onRefresh is what a pull-down calls.
		details.onRefresh();
		// Praises are keyed by user id.
		waitUntil("the refreshed details", () -> shown(list, 0).getHeadLinePraises().containsKey(me.userId));

		click(details, R.id.dynamic_deteils_share);
		// The share sheet is the latest popup; its link sits in a private webURL field of the
		// popup's own class.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Field url = share.getClass().getDeclaredField("webURL");
		url.setAccessible(true);
		// The link is the service address, then the share path, then the post's id.
		assertEquals(CysaBexConstant.NETWORK_URL_INTER() + "/headlineShareDetails/" + post.headlindId, url.get(share));
		((GridView) popup().findViewById(R.id.share_gridview)).performItemClick(null, 0, 0);
		// Tapping the first share target closes the sheet.
		assertFalse(share.isShowing());

		click(details, R.id.dynamic_deteils_forward);
		PublishHeadLineActivity forward = next(details, PublishHeadLineActivity.class);
		Intent forwardIntent = lastStarted;
		// The forward screen opens with the post's text already filled in.
		assertEquals("look here", ((EditText) forward.findViewById(R.id.publish_content_edit)).getText().toString());
		click(forward, R.id.iv_head_title_right);
		waitUntil("the forward published", forward::isFinishing);
		returnResult(forward, details, forwardIntent);
		// The details screen is finished by hand so its result also reaches the feed.
		details.finish();
		returnResult(details, feed, detailsIntent);
		// The forward is a new post, so it goes first on the server and pushes the original to
		// index 1; the feed then shows the forward on top.
		assertEquals(1, HeadlineApi.of(server).posts.indexOf(post));
		assertEquals(String.valueOf(HeadlineApi.of(server).posts.get(0).headlindId), shown(feed, 0).getHeadLineID());

		// A picture whose width came to the server as 0 (another client's upload) shows on the details screen.
		HeadlineApi.Image picture = new HeadlineApi.Image();
		picture.imagePath = "http://xymobile-headline.oss-cn-shenzhen.aliyuncs.com:8080/zero.png";
		picture.imageWidth = "0";
		picture.imageHeight = "30";
		// Added straight to the server record, so the details screen fetches it when it opens.
		post.images.add(picture);
		// The original post is now the feed's second card.
		card(feed, 1).findViewById(R.id.head_line_linearlayout).performClick();
		HeadLineDetailsActivity second = next(feed, HeadLineDetailsActivity.class);
		detailsIntent = lastStarted;
		ExpandableListView list2 = (ExpandableListView) second.findViewById(R.id.dynamic_detail);
		waitUntil("the details", () -> list2.getExpandableListAdapter() != null);
		// The picture must be visible even though its width is zero.
		assertEquals(View.VISIBLE, card(list2, 0).findViewById(R.id.iv_image).getVisibility());
		card(list2, 0).findViewById(R.id.dynamic_details_del).performClick();
		// Deleting first asks for confirmation in a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_sweet_confirm).performClick();
		// The details screen finishes once the delete has been answered.
		waitUntil("the post deleted", second::isFinishing);
		returnResult(second, feed, detailsIntent);
		assertFalse(HeadlineApi.of(server).posts.contains(post));
		// No card left in the feed may carry the deleted post's id.
		for (int i = 0; i < feed.headLineExpandableListAdapter.getGroupCount(); i++) {
			assertNotEquals(String.valueOf(post.headlindId), shown(feed, i).getHeadLineID());
		}
	}

	/** My posts from the feed avatar (none yet: no load-more); my related comments from the feed header and from the personal centre; a card opens the post. */
	@Test
	public void dynamicsAndRelatedComments() throws Exception {
		Store.User me = registerAndLogIn("hlc");
		HeadLineActivity feed = openHeadlines();
		// The avatar opens the posts screen of the logged-in user.
		click(feed, R.id.head_portrait);
		DynamicActivity empty = next(feed, DynamicActivity.class);
		// Here lastStarted is the intent the avatar tap started.
		assertEquals(me.userId, lastStarted.getStringExtra("userId"));
		waitUntil("my posts", () -> ((ExpandableListView) empty.findViewById(R.id.personage_dynamic_listview)).getExpandableListAdapter() != null);
		// With no posts there is nothing to page, so the footer stays hidden.
		assertEquals(View.GONE, empty.findViewById(R.id.common_zlv_footer_content).getVisibility());

		HeadlineApi.Post post = publish(feed, "my own words");
		more(card(feed, 0), R.id.iv_dynamic_discus);
		send("and a note");
		waitUntil("the comment", () -> post.comments.size() == 1);
		// Opened again after publishing, the screen shows the one post.
		click(feed, R.id.head_portrait);
		DynamicActivity mine = next(feed, DynamicActivity.class);
		ExpandableListView posts = (ExpandableListView) mine.findViewById(R.id.personage_dynamic_listview);
		waitUntil("my posts", () -> posts.getExpandableListAdapter() != null && posts.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("my own words", shown(posts, 0).getHeadLinePublishContent());

		click(feed, R.id.my_comment_tv);
		// Fully qualified names keep apart two activities with the same simple name: the feed
		// header's and the personal centre's.
		assertRelated(next(feed, com.cysabex.headline.activity.UserCorrelationCommentActivity.class), post);
		// The same related comments must also be reachable from the personal tab.
		MainTabCarActivity main = personalTab();
		click(main, R.id.about_correlation_relayout);
		UserCorrelationActivity correlation = next(main, UserCorrelationActivity.class);
		click(correlation, R.id.comment_relayout);
		Activity related = next(correlation, com.cysabex.personalcenter.activity.UserCorrelationCommentActivity.class);
		assertRelated(related, post);
		// Tapping the body of the first related card opens that post's details, passing its id.
		card((ExpandableListView) related.findViewById(R.id.headline_correlation_comment_listview), 0).findViewById(R.id.content_linearlayout).performClick();
		assertEquals(String.valueOf(post.headlindId), started(related, HeadLineDetailsActivity.class).getStringExtra("headlineId"));
	}

	/**
	 * Waits until the related-comments list has a card, then checks that its first card names the
	 * post and holds the comment "and a note" written on it.
	 */
	private static void assertRelated(Activity related, HeadlineApi.Post post) throws Exception {
		ExpandableListView list = (ExpandableListView) related.findViewById(R.id.headline_correlation_comment_listview);
		waitUntil("my related comments", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		HeadLineCorrelationCommentBean card = (HeadLineCorrelationCommentBean) list.getExpandableListAdapter().getGroup(0);
		assertEquals(String.valueOf(post.headlindId), card.getHeadlindId());
		assertEquals("and a note", card.getContent());
	}

	/** Share a news item into the feed from the share sheet of its details (opened with the extras the news list gives). */
	@Test
	public void shareNewsIntoFeed() throws Exception {
		registerAndLogIn("hln");
		// The news item is listed by the server and can be shared (last argument true).
		InformationApi news = InformationApi.of(server);
		InformationApi.NewsItem item = news.addNewsItem(news.addNewsGroup("19", null, System.currentTimeMillis()), "Harbour opens",
				"http://xymobile-information.oss-cn-shenzhen.aliyuncs.com:8080/harbour.jpg", "http://news.example/harbour.html", true);
		// Only the item id and its page path are passed, as the news list would pass them.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), InformationDetailsActivity.class)
				.putExtra("newsItemId", String.valueOf(item.newsItemId)).putExtra("newsPath", item.newsPath);
		InformationDetailsActivity details = Robolectric.buildActivity(InformationDetailsActivity.class, open).setup().get();
		// The share button appears only once the screen allows the item to be shared.
		waitUntil("the share button", () -> details.findViewById(R.id.information_details_share).getVisibility() == View.VISIBLE);
		click(details, R.id.information_details_share);
		((GridView) popup().findViewById(R.id.share_gridview)).performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("worth a read");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the share", () -> details.getString(R.string.share_success).equals(lastToast()));
		// The shared post is the newest one on the server.
		HeadlineApi.Post post = HeadlineApi.of(server).posts.get(0);
		// The post refers to the news item it shares.
		assertEquals(item, post.share);
		assertEquals("worth a read", post.content);
		// The local cache keeps the share link under the post's id.
		assertEquals(1, rows("select * from ta_headline_share_link where recordId = ?", String.valueOf(post.headlindId)));

		HeadLineActivity feed = feedShowing(post);
		// The feed card shows the news title as its share text.
		assertEquals("Harbour opens", ((TextView) card(feed, 0).findViewById(R.id.tv_dynamic_share_text)).getText().toString());
	}

	/** Section 5: a database of version 3 (before the headline and news tables) upgrades, and the feed cache then works. */
	@Test
	public void oldDatabaseUpgrades() throws Exception {
		// The tables are dropped through the app's own helper, on the database file the app reads.
		XySQLiteOpenHelper helper = XySQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		for (String table : new String[] {"ta_headline_list", "ta_headline_comment", "ta_headline_reply", "ta_headline_share_link", "tb_newsgroup", "tb_news_list", "tb_media", "tb_collection"}) {
			db.execSQL("drop table " + table);
		}
		// After the file is marked as version 3 and the helper is closed, the next open (the DAO
		// below) sees version 3 and runs the helper's upgrade from it.
		db.setVersion(3);
		helper.close();
		// Once the upgrade has recreated the list table, the read returns an empty list instead of
		// failing.
		assertEquals(0, new HeadLineListDao(RuntimeEnvironment.getApplication()).getHeadLineListData().size());
		// The upgrade must also recreate both triggers, found by name in sqlite_master.
		assertEquals(1, rows("select * from sqlite_master where type = 'trigger' and name = ?", "HeadLine_Delete_Comment"));
		assertEquals(1, rows("select * from sqlite_master where type = 'trigger' and name = ?", "HeadLineComment_Delete"));
	}
}
