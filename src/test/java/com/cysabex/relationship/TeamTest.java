/*
 * Robolectric tests of team membership and team creation, acting alternately as staff and as a
 * manager. Teams are put straight into the store already approved, and join() crosses both phones:
 * staff applies by team name, then the manager logs in and approves through decide(), with phone()
 * switching the app type and resetting singletons between the two. Small readers fetch list rows
 * through the header wrapper, find attached fragments by type and locate a team's row. The tests
 * then click rows and dialog buttons and check the store's members, audit marks and current team.
 */
package com.cysabex.relationship;

import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.menu.bean.CreateTeamAuditMessageBean;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.activity.AddressBookActivity;
import com.cysabex.relationship.activity.AddressBookCenterFragment;
import com.cysabex.relationship.activity.AddressBookLeftFragment;
import com.cysabex.relationship.activity.DataAuditFlagActivity;
import com.cysabex.relationship.activity.FriendInfoActivity;
import com.cysabex.relationship.activity.UserJoinTeamActivity;
import com.cysabex.relationship.activity.UserTeamListActivity;
import com.cysabex.relationship.bean.TeamBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.TeamBo;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamTest extends RelationTestBase {

	/** A manager with an approved team (the platform's audit is a fixture). */
	Store.Team managerWithTeam() throws Exception {
		phone("3");
		// The team goes straight into the store for the new manager rather than through the app's
		// create flow.
		return server.store.addTeam(registerAndLogIn("mgr"), newName("team"));
	}

	/** The staff user applies to the team by name on the join screen; its manager approves in his verification messages. */
	void join(Store.User staff, Store.Team team) throws Exception {
		// Staff applies on a staff-type install; the manager's side below switches to type "3".
		phone("2");
		logInAs(staff);
		final UserJoinTeamActivity join = Robolectric.buildActivity(UserJoinTeamActivity.class,
				new Intent().putExtra(UserJoinTeamActivity.JoinTeamName, team.teamName)).setup().get();
		type(join, R.id.new_team_remark_et, "let me in");
		tap(join, R.id.iv_head_title_right);
		await("applied", join::isFinishing);
		phone("3");
		// The manager is found by the team's creator id, so the approval comes from the right
		// account.
		logInAs(server.store.byId(team.createUserId));
		decide(R.id.cysabex_look_throught_tv_btn);
		// The store gains the member only once the approval is processed, which this wait
		// confirms.
		await("joined", () -> server.store.teamMember(team.teamId, staff.userId) != null);
	}

	static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		// Reads the wrapped adapter, so header and footer rows are left out and index 0 is the
		// first data row.
		android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	static android.app.Fragment fragment(android.app.Activity host, Class<?> type) {
		for (android.app.Fragment f : host.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		// Fails the test when no fragment of the type is attached.
		throw new AssertionError("no " + type.getSimpleName());
	}

	static boolean listed(ListView list, String userId) {
		for (Object o : rows(list)) {
			// Rows that are not users are skipped.
			if (o instanceof UserInfoBean && userId.equals(((UserInfoBean) o).getUserId())) {
				return true;
			}
		}
		return false;
	}

	static int rowOf(ListView teams, Store.Team team) {
		List<Object> rows = rows(teams);
		for (int i = 0; i < rows.size(); i++) {
			// Every row is cast to TeamBean; -1 is returned when the team is absent.
			if (((TeamBean) rows.get(i)).getTeamId().equals(team.teamId)) {
				return i;
			}
		}
		return -1;
	}

	/** Staff joins by name; the manager sees him in his members tab and marks his data audited. */
	@Test
	public void joinTeamListMemberAndAudit() throws Exception {
		Store.Team team = managerWithTeam();
		phone("2");
		final Store.User staff = registerAndLogIn("stf");
		join(staff, team);
		// Adds an audit mark for the staff user's industry, so the mark list offers it.
		Store.AuditMark mark = server.store.addAuditMark(staff.industryId, newName("checked"));

		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		final ListView members = (ListView) fragment(book, AddressBookLeftFragment.class).getView().findViewById(R.id.cysabex_common_zlv);
		await("the member listed", () -> listed(members, staff.userId));

		final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("userID", staff.userId)).setup().get();
		// The audit row shows on the member's profile once it has loaded.
		await("the audit row", () -> info.findViewById(R.id.data_audit_relativelayout).getVisibility() == android.view.View.VISIBLE);
		tap(info, R.id.data_audit_relativelayout);
		final DataAuditFlagActivity flags = next(info, DataAuditFlagActivity.class);
		// Kept so returnResult() can deliver the flag screen's result back to the profile that
		// started it; lastStarted changes with the next start.
		Intent started = lastStarted;
		final ListView marks = (ListView) flags.findViewById(R.id.data_audit_flag_listview);
		await("the marks", () -> marks.getAdapter() != null && marks.getAdapter().getCount() > 0);
		// Position 0 here has no header offset and picks the first mark.
		marks.performItemClick(null, 0, 0);
		tap(flags, R.id.iv_head_title_right);
		await("marked", flags::isFinishing);
		// Without delivering the result the profile would not update; then both the store and the
		// profile text must show the mark.
		returnResult(flags, info, started);
		assertEquals(mark.markId, staff.markId);
		assertEquals(mark.name, ((TextView) info.findViewById(R.id.data_audit_text)).getText().toString());

		// Opened again, the mark set shows checked (also when the list binds its row again, as on scrolling back) and is saved as it is
		tap(info, R.id.data_audit_relativelayout);
		final DataAuditFlagActivity again = next(info, DataAuditFlagActivity.class);
		final ListView shown = (ListView) again.findViewById(R.id.data_audit_flag_listview);
		await("the marks", () -> shown.getChildCount() > 0);
		// Passing the child already shown as the convert view makes the adapter bind that same
		// view again.
		android.view.View row = shown.getAdapter().getView(0, shown.getChildAt(0), shown);
		assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.data_audit_flag_checked_image).getVisibility());
		tap(again, R.id.iv_head_title_right);
		await("saved", again::isFinishing);
		// Saving without changing the selection keeps the same mark.
		assertEquals(mark.markId, staff.markId);
	}

	/** Staff in two teams switches his current team, then leaves one. */
	@Test
	public void switchAndLeaveTeam() throws Exception {
		// Each call runs phone("3") and registers a new manager with his own team.
		Store.Team first = managerWithTeam(), second = managerWithTeam();
		phone("2");
		final Store.User staff = registerAndLogIn("stf");
		join(staff, first);
		join(staff, second);
		// join() ends on the manager's type, so the app goes back to staff and logs in without the
		// main screen.
		phone("2");
		logInOnly(staff);
		final UserTeamListActivity list = Robolectric.buildActivity(UserTeamListActivity.class).setup().get();
		final ListView teams = (ListView) list.findViewById(R.id.teamlist_zlv);
		await("both teams", () -> rows(teams).size() == 2);
		// The first team joined starts with "1" as its current flag.
		assertEquals("1", ((TeamBean) rows(teams).get(rowOf(teams, first))).getIsCurrentTeam());
		// The click position is rowOf() plus 1 because the list's positions count its header while
		// rows() does not.
		teams.performItemClick(null, rowOf(teams, first) + 1, 0);
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.team_pop_btnswitch).performClick();
		// After the switch button in the team dialog, the store records the first team as current.
		await("switched", () -> first.teamId.equals(staff.currentTeamId));
		// The colleagues tab shows the people of the team now joined
		await("the joined team kept", () -> first.teamId.equals(LoginUserBean.getInstance().getJoinTeamId()));
		// The controller is kept so this screen can be destroyed once checked.
		org.robolectric.android.controller.ActivityController<AddressBookActivity> book = Robolectric.buildActivity(AddressBookActivity.class).setup();
		// Tapping the title moves to the colleagues tab; its transaction is run at once so the
		// center fragment can be found.
		tap(book.get(), R.id.tv_title_center);
		book.get().getFragmentManager().executePendingTransactions();
		final ListView colleagues = (ListView) fragment(book.get(), AddressBookCenterFragment.class).getView().findViewById(R.id.cysabex_common_zlv);
		// The first team's creator must be among the colleagues.
		await("the team's manager listed", () -> listed(colleagues, first.createUserId));
		settle();
		book.pause().stop().destroy();

		settle();
		// Back on the team list, the first team's flag now reads "0".
		await("marked current", () -> "0".equals(((TeamBean) rows(teams).get(rowOf(teams, first))).getIsCurrentTeam()));
		// The delete button in the team dialog, then the confirmation, removes staff from the
		// first team.
		teams.performItemClick(null, rowOf(teams, first) + 1, 0);
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.team_pop_btndel).performClick();
		confirmDialog();
		await("left", () -> server.store.teamMember(first.teamId, staff.userId) == null);
		// The list drops to one row while the second membership stays.
		await("the row gone", () -> rows(teams).size() == 1);
		assertNotNull(server.store.teamMember(second.teamId, staff.userId));
	}

	/** A manager applies to create teams; after two refusals the status lists both refused applications. */
	@Test
	public void teamCreationStatus() throws Exception {
		phone("3");
		Store.User manager = registerAndLogIn("mgr");
		final Object[] got = new Object[1];
		// One listener slot serves every request and is cleared before each.
		TeamBo bo = new TeamBo(org.robolectric.RuntimeEnvironment.getApplication(), listener(got));
		for (int i = 0; i < 2; i++) {
			got[0] = null;
			bo.newTeamName(newName("new team"));
			// A successful application answers with the string "200".
			await("applied", () -> "200".equals(got[0]));
			// The newest team is audited in the store with status 2 after each application, so the
			// status lists two under verify-fail and nothing waiting.
			server.store.auditTeam(server.store.teams.get(server.store.teams.size() - 1).teamId, 2);
		}
		got[0] = null;
		bo.createTeamAuditMessage();
		await("the status", () -> got[0] instanceof CreateTeamAuditMessageBean);
		assertEquals(2, ((CreateTeamAuditMessageBean) got[0]).getVerifyFail().size());
		assertNull(((CreateTeamAuditMessageBean) got[0]).getVerifyWait());
		assertEquals(manager.userId, ((CreateTeamAuditMessageBean) got[0]).getVerifyFail().get(0).getCreateUserId());
	}
}
