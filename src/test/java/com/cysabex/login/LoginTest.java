/*
 * Robolectric tests that drive the account screens against an in-process backend whose store holds
 * the registered users, their MD5 passwords, tokens and phone codes. Each test registers a fresh
 * user, then clicks and types through real activities and checks both the toast shown and what the
 * store now holds. Server answers arrive asynchronously, so anything that depends on a request is
 * awaited with waitUntil, while local input checks are asserted at once. Login state lives in
 * CysaBexApp and LoginUserBean and carries from one step of a test to the next.
 */
package com.cysabex.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cysabex.AppTestBase;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.login.activity.FindPassAuthCodeActivity;
import com.cysabex.login.activity.FindPassResetPassWordActivity;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.LogoActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.activity.RegisterActivity;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.common.utils.MD5Utils;
import com.cysabex.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	/**
	 * Reads the app's stored access token through its callback into a one-element array; it
	 * returns token[0] straight away, so it gives null unless the callback ran before
	 * getLoginAccessToken returned.
	 */
	private static String appToken(LoginActivity login) {
		final String[] token = new String[1];
		LoginUserBean.getInstance().getLoginAccessToken(login, o -> token[0] = (String) o);
		return token[0];
	}

	/** Register from the login screen; the server keeps the MD5 password and the login screen is filled in. */
	@Test
	public void registerFillsLoginScreen() throws Exception {
		String name = newName("reg");
		LoginActivity login = register(name, "secret1");
		Store.User user = server.store.byName(name);
		assertNotNull(user);
		// The server holds the MD5 hex of the password, never the plain text, so the expected
		// value is hashed the same way.
		assertEquals(MD5Utils.stringToMD5("secret1"), user.password);
		assertEquals("1", user.role);
		// Industry "19" matches the spec that StartTest checks the application loads.
		assertEquals("19", user.industryId);
		assertEquals(name, ((EditText) login.findViewById(R.id.et_login_usr_name)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.et_login_usr_password)).getText().toString());

		// A second pass through the register screen, with the account now existing, exercises the
		// local confirmation check and the server's duplicate check.
		LoginActivity again = openLogin();
		click(again, R.id.tv_login_title_register);
		RegisterActivity second = next(again, RegisterActivity.class);
		type(second, R.id.register_edit_username, name);
		type(second, R.id.register_edit_pass, "secret1");
		type(second, R.id.register_edit_pass1, "secret2");
		((CheckBox) second.findViewById(R.id.agreement_checkbox)).setChecked(true);
		click(second, R.id.register_btn_sub);
		// No waitUntil here: a mismatched confirmation is caught on the screen before any request,
		// so the toast is already shown.
		assertEquals(second.getString(R.string.two_enterpass_no_same), lastToast());
		type(second, R.id.register_edit_pass1, "secret1");
		// Done on the last field with the agreement unticked registers nothing, as the button would not.
		String unticked = newName("reg");
		// A name that is not registered, so the assertNull below can prove the Done action sent
		// nothing.
		type(second, R.id.register_edit_username, unticked);
		((CheckBox) second.findViewById(R.id.agreement_checkbox)).setChecked(false);
		((EditText) second.findViewById(R.id.register_edit_pass1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		((CheckBox) second.findViewById(R.id.agreement_checkbox)).setChecked(true);
		// Back to the existing name so that the real submit below reaches the server and hits the
		// duplicate.
		type(second, R.id.register_edit_username, name);
		click(second, R.id.register_btn_sub);
		waitUntil("the duplicate refused", () -> second.getString(R.string.exist_user).equals(lastToast()));
		assertNull(server.store.byName(unticked));
		// A refused duplicate leaves the register screen open instead of finishing it.
		assertFalse(second.isFinishing());
	}

	/** The login screen refuses an empty name, a short and a wrong password, then logs in and binds XMPP. */
	@Test
	public void passwordLogin() throws Exception {
		String name = newName("log");
		final LoginActivity login = register(name, "secret1");
		// An empty name is rejected locally with no request, so the toast is checked without
		// waiting.
		logIn(login, "", "secret1");
		assertEquals(login.getString(R.string.login_err_usr_name), lastToast());
		logIn(login, name, "12345");
		// The message is formatted with 6, the minimum length; "12345" has five characters, so it
		// fails before any request.
		assertEquals(login.getString(R.string.login_err_usr_password, 6), lastToast());
		logIn(login, name, "wrong-1");
		waitUntil("the wrong password refused", () -> login.getString(R.string.login_password_error).equals(lastToast()));
		// A refused login must not leave this user set as the logged-in one.
		assertNotEquals(server.store.byName(name).userId, CysaBexApp.getLoginUserId());

		logIn(login, name, "secret1");
		final Store.User user = server.store.byName(name);
		started(login, MainTabCarActivity.class);
		assertEquals(user.userId, CysaBexApp.getLoginUserId());
		// The token the app keeps must be the one the server issued at login.
		assertEquals(user.accessToken, appToken(login));
		assertEquals(user.xmppPassword, LoginUserBean.getLoginXmppPwd(login));
		// The app keeps the MD5 of the password, which the logo screen later sends on its own.
		assertEquals(MD5Utils.stringToMD5("secret1"), LoginUserBean.getLoginPwd(login));
	}

	/** A later start logs in with the stored name and password; a refused one goes back to login once. */
	@Test
	public void logoAutoLogin() throws Exception {
		String name = newName("auto");
		LoginActivity login = register(name, "secret1");
		logIn(login, name, "secret1");
		final Store.User user = server.store.byName(name);
		started(login, MainTabCarActivity.class);
		// Resets the base info with nulls before the logo screen is built, so the next login there
		// starts from the stored name and password.
		CysaBexApp.getBaseInfo().init(null, null, null);

		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The logo screen acts only after time passes; advancing the shadow clock by one second
		// lets that delayed step run.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		started(logo, MainTabCarActivity.class);
		assertEquals(user.userId, CysaBexApp.getLoginUserId());

		// Changing the hash on the server makes the stored password fail on the next automatic
		// login.
		user.password = MD5Utils.stringToMD5("changed");
		final LogoActivity refused = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		next(refused, LoginActivity.class);
		assertEquals(refused.getString(R.string.login_password_error), lastToast());
		// Only one screen follows the refusal: after LoginActivity nothing else is started.
		assertNull(shadowOf(refused).getNextStartedActivity());
		// After the refusal the stored password is cleared to an empty string.
		assertEquals("", LoginUserBean.getLoginPwd(refused));
	}

	/** Find the password by phone: the code the server sends resets it, and the login screen gets the account. */
	@Test
	public void findPasswordByPhone() throws Exception {
		// Builds an 11-digit number from "139" and the last eight digits of nanoTime, zero-padded;
		// nanoTime ending in 12345 gives "13900012345".
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		LoginActivity login = register(phone, "secret1");
		click(login, R.id.tv_login_title_findpwd);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser is the phone way of finding the password.
		shadowOf(choose).clickOnItem(0);
		final FindPassAuthCodeActivity codeScreen = next(login, FindPassAuthCodeActivity.class);
		// Kept so that the result can be handed back to the login screen at the end.
		Intent started = lastStarted;
		assertEquals(phone, ((EditText) codeScreen.findViewById(R.id.account_et)).getText().toString());
		type(codeScreen, R.id.phone_et, phone);
		click(codeScreen, R.id.get_messege_anthcode_tv);
		final FindPassResetPassWordActivity reset = next(codeScreen, FindPassResetPassWordActivity.class);
		Intent resetStarted = lastStarted;
		// The code is read from the server store, where the backend keeps the last code sent to
		// each phone.
		String code = server.store.lastCode(phone).code;
		type(reset, R.id.find_code, code);
		type(reset, R.id.new_password_et, "newpass1");
		type(reset, R.id.new_password_sure_et, "newpass1");
		click(reset, R.id.affirm_submit_tv);
		waitUntil("the reset", () -> reset.isFinishing());
		assertEquals(MD5Utils.stringToMD5("newpass1"), server.store.byName(phone).password);
		// Results are passed back by hand, innermost first, so the account travels from the reset
		// screen through the code screen to the login screen.
		returnResult(reset, codeScreen, resetStarted);
		returnResult(codeScreen, login, started);
		assertEquals(phone, ((EditText) login.findViewById(R.id.et_login_usr_name)).getText().toString());
	}

	/** Once the token expires, the next signed request first refreshes it through 020023. */
	@Test
	public void tokenRefreshedWhenExpired() throws Exception {
		String name = newName("tok");
		// Tokens issued from here on last 1500 ms, so the login token below expires quickly.
		server.store.tokenLifetime = 1500;
		final LoginActivity login = register(name, "secret1");
		logIn(login, name, "secret1");
		final Store.User user = server.store.byName(name);
		waitUntil("login", () -> user.userId.equals(CysaBexApp.getLoginUserId()));
		final String first = user.accessToken;
		// Two hours (7,200,000 ms), so the refreshed token stays valid for the rest of this part.
		server.store.tokenLifetime = 2 * 60 * 60 * 1000;
		// 1600 ms is past the 1500 ms lifetime, so the token is expired when the request is sent.
		Thread.sleep(1600);

		final ResultItem[] answer = new ResultItem[1];
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020005");
		map.put("userId", user.userId);
		JsonRequestListener signed = new JsonRequestListener(login) {
			@Override
			public void resultHandle(boolean isSuccess, ResultItem item, int action) {
				answer[0] = item;
			}
		};
		RequestUtils.addRequestEntity(map, signed);
		waitUntil("the signed request", () -> answer[0] != null);
		assertEquals("200", answer[0].getString("result"));
		// A new token on the server shows that the refresh happened before the request.
		assertNotEquals(first, user.accessToken);
		assertEquals(user.accessToken, appToken(login));

		// Logged in again, then elsewhere once the token expired: the refused refresh still sends the request, which the server refuses.
		server.store.tokenLifetime = 1500;
		// The current token is kept so the wait below can see when the new login has replaced it.
		final String second = user.accessToken;
		logIn(login, name, "secret1");
		waitUntil("the second login", () -> !second.equals(appToken(login)));
		Thread.sleep(1600);
		// Issuing another token on the server, as a login elsewhere would, leaves the app with an
		// expired token that the server no longer accepts.
		server.store.newToken(user);
		answer[0] = null;
		RequestUtils.addRequestEntity(map, signed);
		waitUntil("the request after the refused refresh", () -> answer[0] != null);
		assertEquals("403", answer[0].getString("result"));
	}
}
