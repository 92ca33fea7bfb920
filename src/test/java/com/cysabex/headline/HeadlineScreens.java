/*
 * Drives the headline screens for HeadlineTest through Robolectric. personalTab builds the main
 * screen from the intent the last log-in started and opens its personal tab. openHeadlines and
 * feedShowing continue from there to the feed, and publish runs the publishing screen and hands
 * its result back to the feed. The static helpers find a group's card on the screen, work the
 * praise/comment popups and count rows in the app's local database. Many steps call settle first,
 * which waits for background threads named after the headline package to end, so a cache read or a
 * new log-in does not overlap a save that is still running.
 */
package com.cysabex.headline;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.headline.activity.HeadLineActivity;
import com.cysabex.headline.activity.PublishHeadLineActivity;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.dao.HeadLineCommentDao;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.personalcenter.activity.PersonalCenterFragment;
import com.cysabex.standard.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import backend.HeadlineApi;
import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** Ways through the headline screens for HeadlineTest. */
abstract class HeadlineScreens extends AppTestBase {

	/** The main screen (started by the last log-in) on its personal tab, once the tab has the user's info. */
	MainTabCarActivity personalTab() throws Exception {
		// Lets earlier cache saves end before a new main screen starts loading its own pages.
		settle();
		// setup() takes the activity through create, start, resume and visible with lastStarted as
		// its intent, so lastStarted must still hold the intent the log-in started.
		MainTabCarActivity main = Robolectric.buildActivity(MainTabCarActivity.class, lastStarted).setup().get();
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tab_bottom_layout);
		// The personal tab is the bottom bar's last child.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// mUres is private, so it is read by reflection; the tab counts as ready once any
		// PersonalCenterFragment has it set.
		Field info = PersonalCenterFragment.class.getDeclaredField("mUres");
		info.setAccessible(true);
		waitUntil("personal info", () -> {
			for (Fragment f : main.getFragmentManager().getFragments()) {
				if (f instanceof PersonalCenterFragment && info.get(f) != null) {
					return true;
				}
			}
			return false;
		});
		return main;
	}

	/** Personal tab, "my headlines" row. */
	HeadLineActivity openHeadlines() throws Exception {
		MainTabCarActivity main = personalTab();
		click(main, R.id.headline_relalayout);
		return next(main, HeadLineActivity.class);
	}

	/** The feed, once it shows the post on top. */
	HeadLineActivity feedShowing(HeadlineApi.Post post) throws Exception {
		HeadLineActivity feed = openHeadlines();
		// The id check stops an older page shown from the cache from passing: group 0 must be this
		// very post.
		waitUntil("the feed", () -> feed.headLineExpandableListAdapter != null && feed.headLineExpandableListAdapter.getGroupCount() > 0
				&& shown(feed, 0).getHeadLineID().equals(String.valueOf(post.headlindId)));
		return feed;
	}

	/** Publishes a text from the feed's camera icon and hands the result back to the feed. */
	HeadlineApi.Post publish(HeadLineActivity feed, String text) throws Exception {
		click(feed, R.id.iv_head_title_right);
		PublishHeadLineActivity publish = next(feed, PublishHeadLineActivity.class);
		// Captured before any typing or tapping, while it is still the intent that started the
		// publishing screen; returnResult needs it to route the result back to the feed.
		Intent intent = lastStarted;
		type(publish, R.id.publish_content_edit, text);
		click(publish, R.id.iv_head_title_right);
		// The publishing screen finishes only after the post has gone through.
		waitUntil("the post published", publish::isFinishing);
		returnResult(publish, feed, intent);
		// Waits for the feed's cache save before the caller goes on.
		settle();
		// The server list keeps the newest post at index 0, so this is the post just published.
		return HeadlineApi.of(server).posts.get(0);
	}

	static void logInAgain(Store.User user) throws Exception {
		// Waits for the previous user's cache saves before the log-in screen opens.
		settle();
		LoginActivity login = openLogin();
		logIn(login, user.username, "secret1");
		started(login, MainTabCarActivity.class);
	}

	/** Lets the app's background saves of feed pages (threads named after the service) end, as a user's pause would. */
	static void settle() throws Exception {
		// A thread counts as busy while its name starts with the package name; the condition holds
		// once no such thread is alive.
		waitUntil("the feed cache saved", () -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().startsWith("com.cysabex.headline")) {
					return false;
				}
			}
			return true;
		});
	}

	static HeadLineListingBean shown(HeadLineActivity feed, int group) {
		// Reads the activity's adapter field directly, so the feed must have loaded; the field is
		// null before that.
		return feed.headLineExpandableListAdapter.getGroup(group);
	}

	static HeadLineListingBean shown(ExpandableListView list, int group) {
		// Used for lists reached only through their view, such as the details and related-comment
		// lists.
		return (HeadLineListingBean) list.getExpandableListAdapter().getGroup(group);
	}

	static View card(HeadLineActivity feed, int group) {
		return card((ExpandableListView) feed.findViewById(R.id.headline_dynamic_listview), group);
	}

	/** A group's card as the list shows it on the screen (scrolled to it). */
	static View card(ExpandableListView list, int group) {
		// setSelectedGroup scrolls the group into view; the layout request and the idle make the
		// list lay out its children before they are read.
		list.setSelectedGroup(group);
		list.requestLayout();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child index i is at flat position first-visible + i. The packed form separates group
			// rows from reply rows, so a visible reply row is never taken for a group.
			long packed = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
			if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
					&& ExpandableListView.getPackedPositionGroup(packed) == group) {
				return list.getChildAt(i);
			}
		}
		// Reached when the group is still off the screen after scrolling.
		throw new AssertionError("group " + group + " not on the screen");
	}

	/** The content of the popup window shown last (once it is on the screen). */
	static View popup() {
		// Runs the main looper's pending tasks, so a popup shown by a posted task is already the
		// latest one.
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A tap whose answer the app posts with a delay (the praise/comment popup). */
	static void tap(View view) {
		view.performClick();
		// Advances the main looper by 1500 ms so the delayed answer has run before the caller goes
		// on.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
	}

	/** Opens a card's praise/comment popup and taps praise or comment. */
	static void more(View card, int item) {
		card.findViewById(R.id.iv_more_click).performClick();
		// The click above opens the popup; tap gives the chosen item's delayed answer time to run.
		tap(popup().findViewById(item));
	}

	/** Types into the open comment/reply popup and sends. */
	static void send(String text) {
		// The popup is read only once, so the edit field and the send button come from the same
		// window.
		View view = popup();
		((EditText) view.findViewById(R.id.reply_pop_edit)).setText(text);
		view.findViewById(R.id.reply_pop_editsend).performClick();
	}

	/** Taps the text of a comment/reply row of a card (the rows drawn in order, as the list draws them). */
	static void tapRow(View card, int row) {
		ListView rows = (ListView) card.findViewById(R.id.lv_releace_item_replay);
		TextView text = null;
		// Builds every row from 0 up to the wanted one, in order and with no view to reuse, and
		// keeps only the text of the last one built. For row 2, for example, rows 0, 1 and 2 are
		// built.
		for (int i = 0; i <= row; i++) {
			text = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_discuss_reply_content);
		}
		Spanned spanned = (Spanned) text.getText();
		ClickableSpan content = null;
		// The text can hold several clickable spans; the one that starts last is taken as the
		// content. If there is none, content stays null and onClick throws.
		for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
			if (content == null || spanned.getSpanStart(span) > spanned.getSpanStart(content)) {
				content = span;
			}
		}
		content.onClick(text);
		// Lets the popup or dialog that the span opens appear.
		ShadowLooper.idleMainLooper();
	}

	/** Rows of the app's local database that match. */
	static int rows(String sql, String... args) {
		// The DAO only supplies the database handle; the query may read any table in it.
		Cursor cursor = new HeadLineCommentDao(RuntimeEnvironment.getApplication()).getWritableDatabase().rawQuery(sql, args);
		int n = cursor.getCount();
		// Closed before returning, so every call releases its cursor.
		cursor.close();
		return n;
	}
}
