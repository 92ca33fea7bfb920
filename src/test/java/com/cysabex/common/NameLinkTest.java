/*
 * Checks that a commenter's name in a feed comment is a link that opens that commenter's posts.
 * The post and the comment are created through the business objects and confirmed on the test
 * server. Login screens switch the acting user between steps. The feed is then reached from the
 * personal tab, its first comment row is built straight from the adapters, and the earliest
 * clickable span in that row is tapped.
 */
package com.cysabex.common;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.common.base.BaseService;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.headline.activity.HeadLineActivity;
import com.cysabex.headline.bo.HeadLineCommentBO;
import com.cysabex.headline.bo.HeadLineListBO;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.personalcenter.activity.PersonalCenterFragment;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import backend.HeadlineApi;
import backend.Store;

import static org.junit.Assert.*;

/** The commenter's name in a feed comment row is a link to his posts. */
@RunWith(RobolectricTestRunner.class)
public class NameLinkTest extends AppTestBase {

	/**
	 * A listener that ignores every callback. The business-object calls below are fired without
	 * it, and the test waits on the server's records instead.
	 */
	private static final BaseService.ServiceListener NOBODY = new BaseService.ServiceListener() {
		public void onRequestServiceSuccess(Object obj) {
		}

		public void onRequestServiceSuccess(int requestTag, Object obj) {
		}

		public void onRequestServiceFailed(Exception e) {
		}
	};

	/**
	 * Steps run in order: a's post, b's comment, then a's view of the feed. Each step waits on the
	 * server before the user changes.
	 */
	@Test
	public void commenterNameOpensHisPosts() throws Exception {
		Store.User a = registerAndLogIn("nla");
		Store.User b = registerAndLogIn("nlb");
		befriend(a, b);
		// Publishes a post with empty picture lists and a unique text.
		new HeadLineListBO(RuntimeEnvironment.getApplication(), NOBODY).publishHeadLine(new ArrayList<String>(), new ArrayList<String>(),
				new ArrayList<String>(), newName("post"), "");
		final HeadlineApi headlines = HeadlineApi.of(server);
		// Waits until the server's first post belongs to a, so that post is the one the comment
		// and the feed checks refer to.
		waitUntil("the post", () -> !headlines.posts.isEmpty() && a.userId.equals(headlines.posts.get(0).userId));
		final HeadlineApi.Post post = headlines.posts.get(0);
		// Signs in as b through the login screen, so that the comment is sent as b.
		LoginActivity login = openLogin();
		logIn(login, b.username, "secret1");
		started(login, MainTabCarActivity.class);
		new HeadLineCommentBO(RuntimeEnvironment.getApplication(), NOBODY).sendHeadLineComment(post.headlindId + "", "nice");
		waitUntil("B's comment", () -> post.comments.size() == 1);
		// Signs back in as a to read the feed that carries b's comment.
		login = openLogin();
		logIn(login, a.username, "secret1");
		started(login, MainTabCarActivity.class);

		// the feed from the personal tab, once the tab has the user's info
		final MainTabCarActivity main = Robolectric.buildActivity(MainTabCarActivity.class, lastStarted).setup().get();
		android.view.ViewGroup tabs = (android.view.ViewGroup) main.findViewById(R.id.main_tab_bottom_layout);
		// The last child of the bottom bar is the personal tab.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// The tab's private mUres field is read by reflection. It is polled until set, because the
		// feed entry is used only after the tab holds the user's info.
		final java.lang.reflect.Field info = PersonalCenterFragment.class.getDeclaredField("mUres");
		info.setAccessible(true);
		waitUntil("personal info", () -> {
			for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
				if (f instanceof PersonalCenterFragment && info.get(f) != null) {
					return true;
				}
			}
			return false;
		});
		// Opens the headline feed from the personal tab.
		click(main, R.id.headline_relalayout);
		final HeadLineActivity feed = next(main, HeadLineActivity.class);
		// Waits until the adapter exists and its first group is the post made above; older posts
		// could otherwise come first.
		waitUntil("the feed", () -> feed.headLineExpandableListAdapter != null && feed.headLineExpandableListAdapter.getGroupCount() > 0
				&& String.valueOf(post.headlindId).equals(feed.headLineExpandableListAdapter.getGroup(0).getHeadLineID()));
		ExpandableListView list = (ExpandableListView) feed.findViewById(R.id.headline_dynamic_listview);
		// Builds the post's card and its comment row straight from the adapters, since the test
		// does not lay out the list.
		View card = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		ListView rows = (ListView) card.findViewById(R.id.lv_releace_item_replay);
		TextView text = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_discuss_reply_content);
		Spanned spanned = (Spanned) text.getText();
		// Keeps the clickable span with the smallest start. Other spans in the row may be links
		// too, and the name is the one at the very start.
		ClickableSpan name = null;
		for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
			name = name == null || spanned.getSpanStart(span) < spanned.getSpanStart(name) ? span : name;
		}
		// A start of 0 together with the text "name : nice" ties the earliest span to b's name.
		assertEquals(0, spanned.getSpanStart(name));
		assertTrue(spanned.toString(), spanned.toString().startsWith(b.username + " : nice"));
		// Fires the link as a user tap on the text would.
		name.onClick(text);
		// Runs whatever the click posted to the main thread before the started activity is
		// checked.
		ShadowLooper.idleMainLooper();
		started(feed, DynamicActivity.class);
		assertEquals(b.userId, lastStarted.getStringExtra("userId"));
		assertEquals(b.username, lastStarted.getStringExtra("userName"));
	}
}
