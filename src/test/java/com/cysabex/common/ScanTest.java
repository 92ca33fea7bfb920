/*
 * Tests each action reached by scanning a QR code, using a code drawn with ScanCodeEncoding and
 * fed to the scan screen as an album picture. card builds the text a user's code carries. scan
 * hands the picture in, turning it a quarter each time zxing finds nothing. Tests change the app
 * type through the shared CysaBexApp base info to act as customer ("1"), staff ("2") or manager
 * ("3") apps, and the After method puts the customer type back.
 */
package com.cysabex.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.c.relationship.AddSaleActivity;
import com.cysabex.common.others.scancode.ScanCodeActivity;
import com.cysabex.common.others.scancode.ScanCodeEncoding;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.RegisterActivity;
import com.cysabex.relationship.activity.AddressBookMoreActivity;
import com.cysabex.relationship.activity.StrangerInfoActivity;
import com.cysabex.relationship.activity.UserJoinTeamActivity;
import com.cysabex.standard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import backend.Store;
import backend.Users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each action of the QR scan, decoding (zxing) a picture of the code handed in from the album. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase {

	/**
	 * The app type lives in shared static state, so it is reset after every test in case a test
	 * ends on another type.
	 */
	@After
	public void customerPhone() {
		CysaBexApp.getBaseInfo().setAppType("1");
	}

	/** The user's card as his phone shows it (the staff and manager apps add their promo code, team or referrer token). */
	private static String card(Store.User u, String role, String extra) {
		// Lines are FN for the name, the X-XY;U and X-XY;R lines for user id and role, then any
		// extra lines, which start with their own newline.
		return "BEGIN:VCARD\nFN:" + u.username + "\nX-XY;U:" + u.userId + "\nX-XY;R:" + role + extra + "\nEND:VCARD";
	}

	/** The scan screen that `from` started reads a picture of the code, picked in the album. zxing finds no code in
	 * some pixel-exact upright pictures (about 1 in 250 cards); there the user picks the picture taken sideways. */
	private static ScanCodeActivity scan(Activity from, String text) throws Exception {
		// The scan screen must already have been started by `from`.
		ScanCodeActivity scan = next(from, ScanCodeActivity.class);
		Bitmap code = ScanCodeEncoding.createQRCode(text, 400);
		// Tries at most four orientations, upright then each quarter turn, and stops at the first
		// the scan screen accepts. If all four fail, the screen is returned anyway.
		for (int turn = 0; turn < 4 && !pickFromAlbum(scan, code); turn++) {
			code = sideways(code);
		}
		return scan;
	}

	/** The picture turned a quarter clockwise. */
	private static Bitmap sideways(Bitmap picture) {
		// A w by h picture becomes h by w.
		int w = picture.getWidth(), h = picture.getHeight();
		int[] pixels = new int[w * h], turned = new int[w * h];
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixel (x, y) goes to row x, column h-1-y. With w=3 and h=2, the top-left pixel
				// (0, 0) lands at index 1, the top-right of the 2-wide result.
				turned[x * h + (h - 1 - y)] = pixels[y * w + x];
			}
		}
		// The turned picture is h wide, so h is both its width and the stride passed to setPixels.
		Bitmap result = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
		result.setPixels(turned, 0, h, 0, 0, h, w);
		return result;
	}

	/**
	 * Item 1 of the address book's more menu starts the scan screen.
	 */
	private static ScanCodeActivity scanFromMenu(String text) throws Exception {
		AddressBookMoreActivity more = Robolectric.buildActivity(AddressBookMoreActivity.class).setup().get();
		((ListView) more.findViewById(R.id.cysabex_dialogue_select_friends_type)).performItemClick(null, 1, 0);
		return scan(more, text);
	}

	/**
	 * Depth-first search for a TextView whose whole text equals `text`, so that a dialog's message
	 * can be found whatever its layout.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// Non-group views end the loop at once, and leaves are checked only by the first test
		// above.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Add friend: a customer's own card only prompts (scanning goes on); another customer's card opens his stranger page. */
	@Test
	public void addFriend() throws Exception {
		// b signs in last, so b is the current user when a card is scanned.
		Store.User a = registerAndLogIn("qa");
		Store.User b = registerAndLogIn("qb");
		// b's own card is scanned first; it should only prompt.
		final ScanCodeActivity self = scanFromMenu(card(b, "1", ""));
		waitUntil("the prompt", () -> ShadowDialog.getLatestDialog() != null
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), self.getString(R.string.oneself_sweep_oneself)));
		// After the prompt the scan screen stays open, so scanning can go on.
		assertFalse(self.isFinishing());
		// a's card, scanned by b, leads to a's stranger page.
		ScanCodeActivity scan = scanFromMenu(card(a, "1", ""));
		started(scan, StrangerInfoActivity.class);
		assertEquals(a.userId, lastStarted.getStringExtra(StrangerInfoActivity.StrangerUserId));
		assertTrue(scan.isFinishing());
	}

	/** Salesman: a staff card opens "add salesman" with his promo code; saving binds him. */
	@Test
	public void salesman() throws Exception {
		// The salesman is registered on the staff app, then the app switches back to the customer
		// app for the customer who scans.
		CysaBexApp.getBaseInfo().setAppType("2");
		Store.User sales = registerAndLogIn("qs");
		CysaBexApp.getBaseInfo().setAppType("1");
		Store.User customer = registerAndLogIn("qc");
		// The promo code is taken from the server store and put into the card's EC line.
		String code = Users.extendCode(server.store, sales);
		ScanCodeActivity scan = scanFromMenu(card(sales, "2", "\nX-XY;EC:" + code));
		final AddSaleActivity add = next(scan, AddSaleActivity.class);
		assertEquals(code, ((EditText) add.findViewById(R.id.promo_code_et)).getText().toString());
		click(add, R.id.iv_head_title_right);
		// Saving finishes the screen once the server accepts the binding, and the store then
		// records the salesman.
		waitUntil("bound", add::isFinishing);
		assertEquals(sales.userId, server.store.currentSales(customer.userId).salesId);
	}

	/** Join team: on the staff app's join screen, a manager's team card fills in the team name. */
	@Test
	public void joinTeam() throws Exception {
		// The manager registers on the manager app, and the team is added directly in the server
		// store.
		CysaBexApp.getBaseInfo().setAppType("3");
		Store.User manager = registerAndLogIn("qm");
		Store.Team team = server.store.addTeam(manager, newName("team"));
		CysaBexApp.getBaseInfo().setAppType("2");
		registerAndLogIn("qt");
		UserJoinTeamActivity join = Robolectric.buildActivity(UserJoinTeamActivity.class).setup().get();
		click(join, R.id.scan_code_add_new_team_btn);
		// The join screen starts the scan itself; the manager's card carries the team name in its
		// TN line.
		ScanCodeActivity scan = scan(join, card(manager, "3", "\nX-XY;TN:" + team.teamName));
		// Kept so that the scan result can be returned to the join screen.
		Intent scanning = lastStarted;
		waitUntil("the scan screen closed", scan::isFinishing);
		// The join screen fills the team name only when it receives the scan screen's result.
		returnResult(scan, join, scanning);
		assertEquals(team.teamName, ((EditText) join.findViewById(R.id.new_team_name_et)).getText().toString());
	}

	/** Referrer: the staff app's register screen refuses a customer's card, takes a staff card (checked by 010113) and registers with him. */
	@Test
	public void referrer() throws Exception {
		// The referrer is a staff user; the other user, registered on the customer app, is the
		// card that must be refused.
		CysaBexApp.getBaseInfo().setAppType("2");
		Store.User staff = registerAndLogIn("qr");
		CysaBexApp.getBaseInfo().setAppType("1");
		Store.User other = registerAndLogIn("qo");
		// a staff member registers on the staff app, where the industry asks for a referrer
		CysaBexApp.getBaseInfo().setAppType("2");
		// Industry "19" is put in the store's referee industries only until the register screen
		// shows its referrer row, and then removed again.
		server.store.refereeIndustries.add("19");
		LoginActivity login = openLogin();
		click(login, R.id.tv_login_title_register);
		final RegisterActivity register = next(login, RegisterActivity.class);
		waitUntil("the referrer row", () -> register.findViewById(R.id.referrer_scanning_twodimension_code_layout).getVisibility() == View.VISIBLE);
		server.store.refereeIndustries.remove("19");
		// The customer card goes first and is refused with a toast; the staff card, with its token
		// line, is then accepted.
		for (String text : new String[] {card(other, "1", ""), card(staff, "2", "\nX-XY;T:" + staff.codeToken)}) {
			click(register, R.id.twodimension_code_image);
			ScanCodeActivity scan = scan(register, text);
			Intent scanning = lastStarted;
			waitUntil("the scan screen closed", scan::isFinishing);
			returnResult(scan, register, scanning);
		}
		// The staff user's name in the referrer row shows that the second scan was taken.
		waitUntil("the referrer shown", () -> staff.username.equals(
				((TextView) register.findViewById(R.id.referrer_scanning_twodimension_code_name)).getText().toString()));
		// The refusal of the customer card left this toast.
		assertTrue(ShadowToast.showedToast(register.getString(R.string.register_referrals_must_is_sm)));
		String name = newName("ref");
		type(register, R.id.register_edit_username, name);
		type(register, R.id.register_edit_pass, "secret1");
		type(register, R.id.register_edit_pass1, "secret1");
		((android.widget.CheckBox) register.findViewById(R.id.agreement_checkbox)).setChecked(true);
		click(register, R.id.register_btn_sub);
		// Registration completes once the server knows the new name, and the new user's referee id
		// must be the staff user.
		waitUntil("registered", () -> server.store.byName(name) != null);
		assertEquals(staff.userId, server.store.byName(name).refereeUserId);
	}
}
