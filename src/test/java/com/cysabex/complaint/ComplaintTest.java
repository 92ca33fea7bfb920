/*
 * Robolectric tests that drive the complaint screens end to end against the test server, switching
 * the phone's app type between customer "1", staff "2" and manager "3" by logging in again. Most
 * tests start from complaintInTeam, which sets up a manager with two team members and a customer
 * whose complaint against the first member is the server's newest. designate then has the manager
 * assign a handler. Assertions read the newest stored complaint through last(), and the state
 * label shown in the list rows through stateOf.
 */
package com.cysabex.complaint;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.complaint.activity.ComplaintDetailsActivity;
import com.cysabex.complaint.activity.MyAskComplaintActivity;
import com.cysabex.complaint.activity.MyComplaintActivity;
import com.cysabex.complaint.activity.MyComplaintActivityS;
import com.cysabex.complaint.activity.TeamComplaintActivity;
import com.cysabex.complaint.activity.TeamComplaintListActivity;
import com.cysabex.relationship.activity.ChoiceFriendActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.ComplaintApi;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest extends ComplaintTestBase {

	/**
	 * The newest complaint held by the test server; the checks rely on each filing being appended
	 * at the end of that list.
	 */
	ComplaintApi.Complaint last() {
		return ComplaintApi.of(server).complaints.get(ComplaintApi.of(server).complaints.size() - 1);
	}

	/** Fills in the complaint screen that `from` started and hands its result back; the new complaint heads the list. */
	void file(Activity from, String text, boolean anonymous) throws Exception {
		// The intent that opened the form is kept, because returnResult needs it to deliver the
		// form's result to from.
		MyAskComplaintActivity ask = next(from, MyAskComplaintActivity.class);
		Intent asked = lastStarted;
		type(ask, R.id.complaint_text, text);
		if (anonymous) {
			// The anonymity toggle carries the id R.id.frends; one tap makes the stored anonymous
			// flag 1, as the final assertion checks.
			click(ask, R.id.frends);
		}
		click(ask, R.id.iv_head_title_right);
		waitUntil("filed", ask::isFinishing);
		// The form's result reaches from only when it is handed back explicitly; from then reloads
		// and must show exactly one row.
		returnResult(ask, from, asked);
		waitRows(from, R.id.receive_evaluate_list, 1);
		assertEquals(text, last().content);
		assertEquals(anonymous ? 1 : 0, last().anonymous);
	}

	/** A customer picks a business manager and files an anonymous complaint; it heads his pending list. */
	@Test
	public void customerFilesComplaint() throws Exception {
		Store.User staff = user("2", "stf"), me = user("1", "cus");
		bind(staff);
		MyComplaintActivity mine = fromHub(R.id.complaint_relayout, MyComplaintActivity.class);
		waitUntil("the empty pending list", () -> visible(mine, R.id.receive_evaluate_custom_null_view) != null);
		click(mine, R.id.iv_head_title_right);
		// The picker is opened with friend type 1, the same type bind passed to openAddressBook,
		// so the bound staff member is listed.
		assertEquals(1, shadowOf(mine).peekNextStartedActivity().getIntExtra(ChoiceFriendActivity.BUNDLE_FRIENDTYPE, 0));
		pick(mine, staff);
		file(mine, "rude on the phone", true);
		assertEquals(me.userId, last().fromUserId);
		assertEquals(staff.userId, last().toUserId);
		// Status 0 is a complaint with no handler yet, and its row shows the
		// my_complaint_stay_designate label.
		assertEquals(0, last().status);
		assertEquals(mine.getString(R.string.my_complaint_stay_designate), stateOf(mine, 0));
	}

	/** The customer's complaints against him; "+" files one. */
	@Test
	public void customerComplainsFromFriendPage() throws Exception {
		Store.User[] people = complaintInTeam();
		// people[1] is the staff member the complaint targets, and people[3] is the customer who
		// filed it.
		assertEquals(people[1].userId, last().toUserId);
		assertEquals(people[3].userId, last().fromUserId);
	}

	/** The team's complaints awaiting designation; the manager names a handler. */
	@Test
	public void managerDesignatesHandler() throws Exception {
		Store.User[] people = complaintInTeam();
		// After designation the status becomes 1 and handleUserId names people[2].
		designate(people[0], people[2]);
		assertEquals(1, last().status);
		assertEquals(people[2].userId, last().handleUserId);

		// The team's complaints in hand, the screen left before they arrive.
		TeamComplaintActivity team = fromHub(R.id.complaint_relayout, TeamComplaintActivity.class);
		// A second copy of the team screen is destroyed before its tab data arrives, so the late
		// answer reaches a finished screen; the original screen must still fill its list
		// afterwards.
		leaveBeforeAnswer(TeamComplaintActivity.class, lastStarted, R.id.complaint_center_btn);
		click(team, R.id.complaint_center_btn);
		waitRows(team, R.id.receive_evaluate_list, 1);
	}

	/** The handler starts and completes the complaint; the customer sees it solved. */
	@Test
	public void staffHandlesComplaint() throws Exception {
		Store.User[] people = complaintInTeam();
		// The handler named here is people[1], the member the complaint was filed against, so the
		// same user receives and handles it.
		designate(people[0], people[1]);
		logInAs("2", people[1]);
		MyComplaintActivityS s = fromHub(R.id.complaint_relayout, MyComplaintActivityS.class);
		waitRows(s, R.id.receive_evaluate_list, 1);
		click(s, R.id.complaint_center_btn);
		ComplaintDetailsActivity details = openRow(s, waitRows(s, R.id.receive_evaluate_list, 1), 0);
		click(details, R.id.handle_button);
		waitUntil("handling", () -> details.getString(R.string.complete_handle).equals(((TextView) details.findViewById(R.id.handle_button)).getText().toString()));
		// Starting the work sets status 2 and relabels the button to complete_handle.
		assertEquals(2, last().status);
		click(details, R.id.handle_button);
		// Completing opens a popup, found as the application's latest popup window; choosing the
		// success option and saving sends the typed text as handleCount.
		View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.already_handle_success_layout).performClick();
		((TextView) popup.findViewById(R.id.handle_complaint_edittext)).setText("apologised");
		popup.findViewById(R.id.handle_complaint_save).performClick();
		waitUntil("completed", details::isFinishing);
		// Status 4 marks a solved complaint; the staff list's first row then shows
		// my_complaint_already_solve.
		assertEquals(4, last().status);
		assertEquals("apologised", last().handleCount);
		waitUntil("the handled tab", () -> stateOf(s, 0).equals(s.getString(R.string.my_complaint_already_solve)));

		// The customer sees the same solved label once he switches to the evaluate_center_btn tab
		// of his own screen.
		logInAs("1", people[3]);
		MyComplaintActivity mine = fromHub(R.id.complaint_relayout, MyComplaintActivity.class);
		click(mine, R.id.evaluate_center_btn);
		waitUntil("the customer's handled tab", () -> stateOf(mine, 0).equals(mine.getString(R.string.my_complaint_already_solve)));
	}

	/** A manager {0} with staff {1} and {2} in his team, and a customer {3} who filed a complaint against {1} from his data page. */
	Store.User[] complaintInTeam() throws Exception {
		// The customer is created last, so he is the user logged in when the complaint is filed
		// below.
		Store.User manager = user("3", "mgr"), staff = user("2", "stf"), handler = user("2", "hdl");
		// The team and its memberships are written straight into the store, with no creation or
		// application screen involved.
		Store.Team team = server.store.addTeam(manager, newName("team"));
		for (Store.User member : new Store.User[] { staff, handler }) {
			Store.TeamMember m = new Store.TeamMember();
			m.teamId = team.teamId;
			m.userId = member.userId;
			server.store.teamMembers.add(m);
		}
		Store.User customer = user("1", "cus");
		// The staff member's data page is opened directly with his id and name, so the complaint
		// filed from it targets him.
		TeamComplaintListActivity list = Robolectric.buildActivity(TeamComplaintListActivity.class, new Intent()
				.putExtra("user_ID", staff.userId).putExtra("userName", staff.username)).setup().get();
		waitUntil("the empty list", () -> visible(list, R.id.receive_evaluate_custom_null_view) != null);
		click(list, R.id.iv_head_title_right);
		file(list, "late delivery", false);
		return new Store.User[] { manager, staff, handler, customer };
	}

	/** The manager opens the member's complaints awaiting designation and names the handler. */
	void designate(Store.User manager, Store.User handler) throws Exception {
		logInAs("3", manager);
		openAddressBook(2, handler);
		TeamComplaintActivity team = fromHub(R.id.complaint_relayout, TeamComplaintActivity.class);
		// The manager's team screen shows one row here; tapping its layout opens that member's
		// list, where the complaint is row 0.
		tapRow(waitRows(team, R.id.receive_evaluate_list, 1), 0, R.id.team_evaluate_layout);
		TeamComplaintListActivity list = next(team, TeamComplaintListActivity.class);
		ComplaintDetailsActivity details = openRow(list, waitRows(list, R.id.receive_evaluate_list, 1), 0);
		click(details, R.id.handle_button);
		pick(details, handler);
		confirm();
		waitUntil("designated", details::isFinishing);
		// Success also shows the designate_success toast, and the member's pending list empties
		// once the complaint has a handler.
		assertTrue(ShadowToast.showedToast(details.getString(R.string.designate_success)));
		waitUntil("the member's list emptied", () -> visible(list, R.id.receive_evaluate_custom_null_view) != null);
	}

	static ComplaintDetailsActivity openRow(Activity screen, ListView list, int row) throws Exception {
		tapRow(list, row, R.id.complaint_adapter_layout);
		return next(screen, ComplaintDetailsActivity.class);
	}

	static String stateOf(Activity screen, int row) {
		ListView list = visible(screen, R.id.receive_evaluate_list);
		// An empty string comes back when the list is missing, has no adapter, or has too few
		// rows, so waitUntil conditions that compare labels stay false until the row appears.
		return list == null || list.getAdapter() == null || rows(list).getCount() <= row ? ""
				: ((TextView) rows(list).getView(row, null, list).findViewById(R.id.complaint_adapter_state_tv)).getText().toString();
	}
}
