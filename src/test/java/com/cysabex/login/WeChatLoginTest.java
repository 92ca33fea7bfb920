/*
 * Tests of the WeChat login flows, simulating the WeChat app's callback by building
 * WXEntryActivity with an auth code. The backend treats that code as the WeChat identity, so an
 * unknown code leads to the binding screen and a known one logs straight in. mainOnline finds the
 * logged-in user, starts an XMPP server and waits for that user's session. freshProcess clears two
 * static fields by reflection before each test, and one test calls it again in the middle.
 */
package com.cysabex.login;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.AppTestBase;
import com.cysabex.chatdialogue.tools.XmppMiscUtils;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.utils.MD5Utils;
import com.cysabex.login.activity.BindingAccountNumberActivity;
import com.cysabex.login.activity.BindingAccountNumberLoginActivity;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.service.WXLoginUtils;
import com.cysabex.standard.R;
import com.hk9777.c.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.XmppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends AppTestBase {

	/** Each test is a fresh app process: no WeChat helper and no XMPP service left from an earlier test. */
	@Before
	public void freshProcess() throws Exception {
		// Each pair is a class name and a static field; setting it to null on a null instance only
		// works because the field is static.
		for (String[] f : new String[][] {{WXLoginUtils.class.getName(), "wXLoginUtils"}, {XmppMiscUtils.class.getName(), "service"}}) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Taps WeChat on the login screen; the WeChat app then calls WXEntryActivity back with this code. */
	private static LoginActivity weChat(String code) throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.wei_xin);
		// The code given here is what the backend keeps as the user's wechatId, as directLogin and
		// bindToAccount check.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(login, WXEntryActivity.class)
				.putExtra(SendAuth.Resp.EXTRA_CODE, code)).setup();
		return login;
	}

	/** The main screen opened as the system would, once the XMPP session of the user runs. */
	private MainTabCarActivity mainOnline(android.app.Activity from, Store.User known, String identity) throws Exception {
		MainTabCarActivity main = next(from, MainTabCarActivity.class);
		Store.User found = known;
		// Picks the user whose wechatId equals identity, the last match winning; with identity ""
		// nothing matches and the known user is kept.
		for (Store.User u : server.store.users.values()) {
			found = identity.equals(u.wechatId) ? u : found;
		}
		final Store.User user = found;
		// The XMPP server is started only after the main screen has opened, and the test then
		// waits until the user's session is available.
		final XmppServer xmpp = XmppServer.start(server);
		waitUntil("the XMPP session", () -> xmpp.isAvailable(user.userId));
		assertEquals(user.userId, CysaBexApp.getLoginUserId());
		return main;
	}

	private MainTabCarActivity mainOnline(android.app.Activity from, Store.User user) throws Exception {
		// An empty identity never matches, so the given user is always the one used.
		return mainOnline(from, user, "");
	}

	/** An unknown WeChat user logs in directly: a new account, the hint tells its name and the password that works. */
	private Store.User directLogin() throws Exception {
		String identity = newName("wx");
		LoginActivity login = weChat(identity);
		// An identity the backend does not know leads to the binding screen, not the main screen.
		BindingAccountNumberActivity binding = next(login, BindingAccountNumberActivity.class);
		click(binding, R.id.bunding_login_textview);
		// No known user is passed here; the new account can only be found by its WeChat identity.
		MainTabCarActivity main = mainOnline(binding, null, identity);
		Store.User user = server.store.byId(CysaBexApp.getLoginUserId());
		assertEquals("200", lastStarted.getStringExtra("resultCode"));
		// The new account's password is the MD5 of the app's number_two string.
		assertEquals(MD5Utils.stringToMD5(main.getString(R.string.number_two)), user.password);
		PopupWindow hint = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(((TextView) hint.getContentView().findViewById(R.id.main_hint_popup_center_tv_one)).getText().toString().endsWith(user.username));
		assertTrue(((TextView) hint.getContentView().findViewById(R.id.main_hint_popup_center_tv_two)).getText().toString().endsWith("123456"));
		return user;
	}

	@Test
	public void directLoginThenPassword() throws Exception {
		Store.User user = directLogin();
		LoginActivity login = openLogin();
		// Logging in with "123456" proves the password shown in the hint really works.
		logIn(login, user.username, "123456");
		started(login, MainTabCarActivity.class);
	}

	/** A bound WeChat user logs in through WXEntryActivity; an invalid code is refused. */
	@Test
	public void weChatLogin() throws Exception {
		Store.User user = directLogin();
		// Clears the static state again so the second WeChat login starts as if in a new process.
		freshProcess();
		LoginActivity login = weChat(user.wechatId);
		mainOnline(login, user);

		weChat("");
		// An empty code is refused; the test waits for that toast.
		waitUntil("the invalid code refused", () -> ShadowToast.showedToast("myCode无效"));
	}

	/** An unknown WeChat user binds an existing account (wrong password refused), logs in and is online. */
	@Test
	public void bindToAccount() throws Exception {
		String name = newName("acc");
		register(name, "secret1");
		Store.User user = server.store.byName(name);
		String identity = newName("wx");
		LoginActivity login = weChat(identity);
		BindingAccountNumberActivity binding = next(login, BindingAccountNumberActivity.class);
		click(binding, R.id.bunding_button);
		final BindingAccountNumberLoginActivity account = next(binding, BindingAccountNumberLoginActivity.class);
		type(account, R.id.binding_et_login_usr_name, name);
		type(account, R.id.binding_et_login_usr_password, "wrong-1");
		click(account, R.id.binding_btn_login_login);
		waitUntil("the wrong password refused", () -> account.getString(R.string.login_password_error).equals(lastToast()));
		// A refused password must leave the account without a WeChat identity.
		assertNull(user.wechatId);
		type(account, R.id.binding_et_login_usr_password, "secret1");
		click(account, R.id.binding_btn_login_login);
		mainOnline(account, user);
		// Only the successful login stores the WeChat identity on the existing account.
		assertEquals(identity, user.wechatId);
	}
}
