/*
 * Tests of the conference screen. Meetings are seeded on the server for the user's industry under
 * a fresh type, the screen's type filter narrows the list to that type, and each test opens a
 * meeting's details to join, cancel, delete or sign in. The `type` field holds the current meeting
 * type: meetings sets it and pickType reads it, so meetings must run before a screen is filtered.
 * The screen shows one meeting on a header card and the rest as rows below it. open waits for both
 * before tapping, and confirmBottom closes a details screen and routes its result back so the list
 * refreshes.
 */
package com.cysabex.complaint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.common.others.scancode.ScanCodeActivity;
import com.cysabex.conferencetrain.activity.ConferenceTrainActivity;
import com.cysabex.conferencetrain.activity.MeetingDetailsActivity;
import com.cysabex.personalcenter.activity.QRcodeActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.MeetingApi;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends ComplaintTestBase {

	/**
	 * Milliseconds in one day, used to space the meetings' start times.
	 */
	static final long DAY = 86400000L;
	/**
	 * Replaced when a test switches to another type. pickType looks up the row with this type's
	 * name.
	 */
	MeetingApi.MeetingType type;

	/** Meetings of a new type in the user's industry, the first starting latest (no request of the app creates them). */
	MeetingApi.Meeting[] meetings(Store.User user, Store.User manager, int n) {
		MeetingApi api = MeetingApi.of(server);
		type = api.addMeetingType(user.industryId, newName("type"));
		MeetingApi.Meeting[] list = new MeetingApi.Meeting[n];
		// Start times step back one day per meeting. With n = 2, meeting 0 starts in ten days and
		// meeting 1 in nine, and each lasts two hours (7200000 ms).
		long start = System.currentTimeMillis() + 10 * DAY;
		for (int i = 0; i < n; i++) {
			// Each meeting gets its own hall name. The last argument holds only the manager's id
			// when a manager is given, and is null otherwise.
			list[i] = api.addMeeting(user.industryId, type, newName("meeting"), start - i * DAY, start - i * DAY + 7200000L, "Hall " + i,
					i == 0 ? 30 : null, null, "http://api.server.example:8080/meeting/" + i,
					manager == null ? null : Collections.singleton(manager.userId));
		}
		return list;
	}

	/** The meetings screen (nothing in the tree starts it: opened as its host would) with the list filtered to this test's type. */
	ConferenceTrainActivity meetingsOfType(boolean mine) throws Exception {
		ConferenceTrainActivity train = Robolectric.buildActivity(ConferenceTrainActivity.class).setup().get();
		if (mine) {
			// With mine set, the title's right button switches to the user's own meetings before
			// the first page is awaited.
			click(train, R.id.tv_title_right);
		}
		// Either the header card or the empty view means the first page has arrived, so this wait
		// works with and without meetings.
		waitUntil("the first page", () -> visible(train, R.id.head_title_tv) != null || visible(train, R.id.null_linearlayout) != null);
		pickType(train);
		return train;
	}

	/** Picks this test's type in the screen's type filter. */
	void pickType(ConferenceTrainActivity train) throws Exception {
		// Opening the filter shows a drop-down list of types.
		clickShown(train, R.id.all_date_relativeLayout);
		ListView types = waitShown(train, R.id.pull_down_listview);
		int row = 0;
		// Each row's view is built from the adapter and compared by its text. The loop has no
		// upper bound, so this test's type must be among the rows.
		while (!type.typeName.equals(((TextView) types.getAdapter().getView(row, null, types).findViewById(R.id.pull_down_list_text)).getText().toString())) {
			row++;
		}
		types.performItemClick(null, row, 0);
	}

	ListView waitShown(android.app.Activity screen, int id) throws Exception {
		// A shown list whose adapter is not yet set keeps the wait going.
		waitUntil("view " + id, () -> visible(screen, id) != null && ((ListView) visible(screen, id)).getAdapter() != null);
		return visible(screen, id);
	}

	/** Opens the list's meeting `index` (0 = the header card) once the list shows `title` on its card and `rows` rows below. */
	MeetingDetailsActivity open(ConferenceTrainActivity train, String title, int index, int rows) throws Exception {
		// Requires the card's title and the exact row count together, so content left over from a
		// previous filter cannot satisfy the wait.
		waitUntil("the card " + title, () -> visible(train, R.id.head_title_tv) != null
				&& title.equals(((TextView) visible(train, R.id.head_title_tv)).getText().toString())
				&& rows(visible(train, R.id.conference_invite_listview)).getCount() == rows);
		ListView list = visible(train, R.id.conference_invite_listview);
		// The card is the list's header, so meeting `index` is adapter position index + 1. In
		// joinFromInvitations, index 1 taps position 2, the first row below the card.
		list.performItemClick(null, index + 1, 0);
		MeetingDetailsActivity details = next(train, MeetingDetailsActivity.class);
		// The bottom label is filled only after the details load from the server, so an empty
		// label means the screen is still loading.
		waitUntil("the flags", () -> ((TextView) details.findViewById(R.id.meeting_details_bottom_tv)).getText().length() > 0);
		return details;
	}

	/** Taps the bottom button, confirms, and hands the closed screen's result back. */
	void confirmBottom(MeetingDetailsActivity details, ConferenceTrainActivity train, Intent started) throws Exception {
		click(details, R.id.meeting_details_bottom_layout);
		// The bottom action asks for confirmation. Without confirm the screen never finishes and
		// the wait times out.
		confirm();
		waitUntil("done", details::isFinishing);
		returnResult(details, train, started);
	}

	MeetingApi.Record record(MeetingApi.Meeting m, Store.User user) {
		for (MeetingApi.Record r : MeetingApi.of(server).records) {
			// Meetings are compared by identity, so `m` must be the instance the api returned. A
			// null result means the user has no record for it.
			if (r.meeting == m && r.userId.equals(user.userId)) {
				return r;
			}
		}
		return null;
	}

	/** The type filter lists the industry's meetings of that type; a row's details join it. */
	@Test
	public void joinFromInvitations() throws Exception {
		Store.User me = user("1", "att");
		MeetingApi.Meeting[] m = meetings(me, null, 2);
		ConferenceTrainActivity train = meetingsOfType(false);
		MeetingDetailsActivity details = open(train, m[0].title, 1, 1);
		// The web view must have loaded the description URL of the meeting in the row, m[1], not
		// the one on the card.
		assertEquals(m[1].meetingDescURL, shadowOf((android.webkit.WebView) details.findViewById(R.id.meeting_details_webview)).getLastLoadedUrl());
		confirmBottom(details, train, lastStarted);
		assertTrue(ShadowToast.showedToast(details.getString(R.string.success)));
		// Joining stores status 1. cancelAndDeleteMine reads 0 after a cancel.
		assertEquals(1, record(m[1], me).status);
		ListView list = visible(train, R.id.conference_invite_listview);
		// The joined count appears on the row only after the list refreshes from the returned
		// result.
		waitUntil("the count", () -> ((TextView) rows(list).getView(0, null, list).findViewById(R.id.join_people_number_tv)).getText().toString().contains("1"));
		assertEquals(1, rows(list).getCount());

		// A type without meetings: those of the type before are no longer shown
		type = MeetingApi.of(server).addMeetingType(me.industryId, newName("empty"));
		pickType(train);
		waitUntil("no meetings", () -> visible(train, R.id.null_linearlayout) != null);
	}

	/** My meetings list the joined one; its details cancel, then delete the record. */
	@Test
	public void cancelAndDeleteMine() throws Exception {
		Store.User me = user("1", "att");
		MeetingApi.Meeting[] m = meetings(me, null, 1);
		ConferenceTrainActivity train = meetingsOfType(false);
		// With a single meeting there is only the card, so the index is 0 and 0 rows are expected
		// below it.
		confirmBottom(open(train, m[0].title, 0, 0), train, lastStarted);
		ConferenceTrainActivity mine = meetingsOfType(true);
		MeetingDetailsActivity details = open(mine, m[0].title, 0, 0);
		assertEquals(details.getString(R.string.cancel_details_bottom_button), ((TextView) details.findViewById(R.id.meeting_details_bottom_tv)).getText().toString());
		confirmBottom(details, mine, lastStarted);
		assertEquals(0, record(m[0], me).status);
		// The expected label joins the "already joined" string, the digit 0 and the "person"
		// string, which is what the card shows after the cancel.
		String none = mine.getString(R.string.already_join) + 0 + mine.getString(R.string.person);
		waitUntil("the list refreshed", () -> none.equals(((TextView) visible(mine, R.id.head_join_people_number_tv)).getText().toString()));
		// Reopened after the cancel, the details offer deletion, because the record still exists
		// with status 0.
		details = open(mine, m[0].title, 0, 0);
		assertEquals(details.getString(R.string.del_meeting), ((TextView) details.findViewById(R.id.meeting_details_bottom_tv)).getText().toString());
		confirmBottom(details, mine, lastStarted);
		assertTrue(ShadowToast.showedToast(details.getString(R.string.del_meeting_success)));
		assertNull(record(m[0], me));
		waitUntil("the empty list", () -> visible(mine, R.id.null_linearlayout) != null);
	}

	/** The meeting's manager shows his sign-in code; an attendee scans a picture of it and is signed in. */
	@Test
	public void signInWithManagersCode() throws Exception {
		Store.User manager = user("2", "org");
		Store.User me = user("1", "att");
		MeetingApi.Meeting[] m = meetings(me, manager, 1);
		ConferenceTrainActivity train = meetingsOfType(false);
		confirmBottom(open(train, m[0].title, 0, 0), train, lastStarted);

		logInAs("2", manager);
		MeetingDetailsActivity details = open(meetingsOfType(false), m[0].title, 0, 0);
		// For the meeting's manager, the right bottom button opens his code screen. The bitmap
		// shown there is kept for the attendee to scan.
		click(details, R.id.meeting_details_bottom_layout_right);
		QRcodeActivity qr = next(details, QRcodeActivity.class);
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.my_qr_code_iv)).getDrawable()).getBitmap();

		logInAs("1", me);
		train = meetingsOfType(true);
		details = open(train, m[0].title, 0, 0);
		click(details, R.id.meeting_details_bottom_layout_right);
		ScanCodeActivity scan = next(details, ScanCodeActivity.class);
		Intent scanning = lastStarted;
		// The scan screen returns its result to its calling activity, which a plain build does not
		// set, so it is pointed at the details screen here.
		shadowOf(scan).setCallingActivity(new android.content.ComponentName(details, MeetingDetailsActivity.class));
		// Hands over the manager's bitmap as if chosen from the album. Decoding it is what makes
		// the scan screen finish, as the next assertion checks.
		pickFromAlbum(scan, code);
		assertTrue(scan.isFinishing());
		returnResult(scan, details, scanning);
		// An effectively final copy for the lambda, because `details` is reassigned above.
		MeetingDetailsActivity shown = details;
		waitUntil("signed in", () -> shown.getString(R.string.meeting_hava_signIn_status).equals(
				((TextView) shown.findViewById(R.id.meeting_details_bottom_tv_right)).getText().toString()));
		assertTrue(record(m[0], me).signedIn);
	}
}
