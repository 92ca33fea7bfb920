/*
 * Robolectric tests for the evaluation screens. A customer rates a staff member either from the
 * hub's sent tab or from the member's data page, and each result is checked both in the server's
 * newest evaluation through last() and in the list rows through text(). evaluate fills in the
 * rating, text and anonymity toggle of the form that a screen started, then returns the form's
 * result to that screen. A manager's hub lists team members, and a member's row opens his received
 * evaluations.
 */
package com.cysabex.complaint;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cysabex.evaluation.activity.FriendCorrelationEvaluateActivity;
import com.cysabex.evaluation.activity.MyEvaluateActivity;
import com.cysabex.evaluation.activity.ReceiveEvaluateFragment;
import com.cysabex.evaluation.activity.SponsorEvaluationActivity;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.EvaluationApi;
import backend.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest extends ComplaintTestBase {

	/**
	 * The test server's newest evaluation, so each test's assertions cover the one it has just
	 * filed.
	 */
	EvaluationApi.Evaluation last() {
		return EvaluationApi.of(server).evaluations.get(EvaluationApi.of(server).evaluations.size() - 1);
	}

	/** Fills in the evaluation screen that `from` started and hands its result back. */
	void evaluate(android.app.Activity from, float stars, String text, boolean anonymous) throws Exception {
		SponsorEvaluationActivity sponsor = next(from, SponsorEvaluationActivity.class);
		// Saved before the form is filled in, so that returnResult can deliver the form's result
		// to from.
		Intent started = lastStarted;
		((RatingBar) sponsor.findViewById(R.id.to_heart_ratingbar)).setRating(stars);
		type(sponsor, R.id.input_centent_et, text);
		if (anonymous) {
			click(sponsor, R.id.toggle_btn);
		}
		click(sponsor, R.id.iv_head_title_right);
		waitUntil("evaluated", sponsor::isFinishing);
		returnResult(sponsor, from, started);
	}

	static String text(ListView list, int row, int id) {
		// Builds the row's view again from the adapter without the refresh header, then reads the
		// text view with the given id.
		return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** A customer evaluates a staff member from his sent tab; the staff member receives it. */
	@Test
	public void customerEvaluatesStaff() throws Exception {
		Store.User staff = user("2", "stf");
		Store.User me = user("1", "cus");
		bind(staff);
		MyEvaluateActivity mine = fromHub(R.id.evaluate_relayout, MyEvaluateActivity.class);
		// The same screen left before its empty sent list arrives.
		leaveBeforeAnswer(MyEvaluateActivity.class, lastStarted, R.id.evaluate_center_btn);
		click(mine, R.id.evaluate_center_btn);
		waitUntil("the empty sent list", () -> visible(mine, R.id.receive_evaluate_custom_null_view) != null);
		click(mine, R.id.iv_head_title_right);
		pick(mine, staff);
		evaluate(mine, 4, "quick and kind", false);
		assertEquals(me.userId, last().userId);
		assertEquals(staff.userId, last().toUserId);
		assertEquals(4, last().level);
		assertEquals("quick and kind", last().content);
		// After a single 4-star evaluation the staff member's stored level is exactly 4; the delta
		// of 0 demands equality.
		assertEquals(4f, staff.level, 0);
		ListView sent = waitRows(mine, R.id.receive_evaluate_list, 1);
		assertEquals(staff.username, text(sent, 0, R.id.evaluation_list_username));

		// Logging in again as the staff member on a staff phone; his received list must show the
		// customer's name and text.
		logInAs("2", staff);
		MyEvaluateActivity his = fromHub(R.id.evaluate_relayout, MyEvaluateActivity.class);
		ListView received = waitRows(his, R.id.receive_evaluate_list, 1);
		assertEquals(me.username, text(received, 0, R.id.evaluation_list_username));
		assertEquals("quick and kind", text(received, 0, R.id.evaluation_list_content));

		// The received list's next page asked for, and the screen left before the answer (no more).
		ActivityController<MyEvaluateActivity> gone = Robolectric.buildActivity(MyEvaluateActivity.class, lastStarted).setup();
		// Waiting for the first page makes sure the fragment is in place before onLoadMore asks
		// for the next page.
		waitRows(gone.get(), R.id.receive_evaluate_list, 1);
		((ReceiveEvaluateFragment) gone.get().getFragmentManager().findFragmentByTag("ReceiveEvaluateFragment")).onLoadMore();
		// Destroyed right after the request, so answered lets the reply reach a screen that is
		// gone; the test only needs this to pass without an error.
		gone.pause().stop().destroy();
		answered();
	}

	/** A customer evaluates a staff member anonymously from his data page. */
	@Test
	public void customerEvaluatesFromFriendPage() throws Exception {
		Store.User staff = user("2", "stf");
		user("1", "cus");
		evaluateFromFriendPage(staff);
		// The anonymity flag stored as 1 and the 2 stars stored as level 2, both set by
		// evaluateFromFriendPage.
		assertEquals(1, last().anonymous);
		assertEquals(2, last().level);
	}

	void evaluateFromFriendPage(Store.User staff) throws Exception {
		// The data page opens with the staff member's id and name, and its list starts out empty.
		FriendCorrelationEvaluateActivity page = Robolectric.buildActivity(FriendCorrelationEvaluateActivity.class, new Intent()
				.putExtra("user_ID", staff.userId).putExtra("userName", staff.username)).setup().get();
		waitUntil("the empty list", () -> visible(page, R.id.receive_evaluate_custom_null_view) != null);
		click(page, R.id.iv_head_title_right);
		evaluate(page, 2, "slow answers", true);
		ListView list = waitRows(page, R.id.receive_evaluate_list, 1);
		// An anonymous evaluation shows the anonymity_user label in place of the customer's name.
		assertEquals(page.getString(R.string.anonymity_user), text(list, 0, R.id.evaluation_list_username));
		assertEquals(staff.userId, last().toUserId);
	}

	/** The manager's team evaluations count per member; a member's row opens his received evaluations. */
	@Test
	public void managerSeesTeamEvaluations() throws Exception {
		Store.User manager = user("3", "mgr"), staff = user("2", "stf");
		// The membership is written straight into the store; the customer is created afterwards,
		// so he is the one logged in when the evaluation is made.
		Store.TeamMember m = new Store.TeamMember();
		m.teamId = server.store.addTeam(manager, newName("team")).teamId;
		m.userId = staff.userId;
		server.store.teamMembers.add(m);
		user("1", "cus");
		evaluateFromFriendPage(staff);
		logInAs("3", manager);
		MyEvaluateActivity team = fromHub(R.id.evaluate_relayout, MyEvaluateActivity.class);
		ListView members = waitRows(team, R.id.receive_evaluate_list, 1);
		assertEquals(staff.username, text(members, 0, R.id.team_evaluate_username));
		tapRow(members, 0, R.id.team_evaluate_layout);
		// Tapping the member's row opens a second MyEvaluateActivity that lists that member's
		// received evaluations.
		MyEvaluateActivity his = next(team, MyEvaluateActivity.class);
		ListView received = waitRows(his, R.id.receive_evaluate_list, 1);
		assertEquals("slow answers", text(received, 0, R.id.evaluation_list_content));
	}
}
