/*
 * Tests of the profile screens behind the personal-info list: binding and unbinding an e-mail with
 * codes from the backend, changing the password, editing work companies, custom info entries, and
 * WeChat binding. Each test walks the screens with taps, copying every child's intent from
 * lastStarted as it opens. It then unwinds the screens with returnResult, innermost first, and
 * checks the backend Store and the info rows afterwards.
 */
package com.cysabex.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cysabex.common.utils.MD5Utils;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.personalcenter.activity.ChoiceMessageActivity;
import com.cysabex.personalcenter.activity.CompanyActivity;
import com.cysabex.personalcenter.activity.CorrelationBindingActivity;
import com.cysabex.personalcenter.activity.MessageDesignationActivity;
import com.cysabex.personalcenter.activity.NewAddMessageActivity;
import com.cysabex.personalcenter.activity.PersonalInfoActivity;
import com.cysabex.personalcenter.activity.TextGetCode;
import com.cysabex.personalcenter.activity.UserBindingPhone;
import com.cysabex.personalcenter.activity.UserChangePassActivity;
import com.cysabex.personalcenter.activity.UserChangePhone;
import com.cysabex.personalcenter.bean.MessageNameBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;
import com.hk9777.c.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends PersonalCentreBase {

	/** Binds an e-mail with the code the server sent (a wrong code is refused), then unbinds it. */
	@Test
	public void bindAndUnbindMail() throws Exception {
		// A fresh phone per run: "139" followed by the last eight digits of nanoTime, zero-padded.
		// For example, a nanoTime ending in 1234 gives "13900001234".
		final Store.User user = openCentre("mail", "139" + String.format("%08d", System.nanoTime() % 100000000));
		PersonalInfoActivity info = openInfo();
		// The phone row: back from the unbind code screen without a result, the next tap is for the phone again.
		rows(info).performItemClick(null, 7, 0);
		UserChangePhone phone = next(info, UserChangePhone.class);
		click(phone, R.id.bt_amend_phone);
		// The first code screen is cancelled with no result, so the phone screen must stay ready
		// to start the next one.
		shadowOf(phone).receiveResult(started(phone, TextGetCode.class), Activity.RESULT_CANCELED, null);
		click(phone, R.id.bt_amend_phone);
		// The second tap starts the code screen again, with type "3".
		assertEquals("3", started(phone, TextGetCode.class).getStringExtra("type"));
		final String mail = newName("m") + "@example.com";
		// Row 8 is the e-mail row.
		rows(info).performItemClick(null, 8, 0);
		UserChangePhone change = next(info, UserChangePhone.class);
		Intent changeIntent = lastStarted;
		click(change, R.id.bt_amend_phone);
		UserBindingPhone bind = next(change, UserBindingPhone.class);
		Intent bindIntent = lastStarted;
		type(bind, R.id.et_number, mail);
		click(bind, R.id.bt_binding_phone);
		TextGetCode code = enterCode(bind, mail);
		Intent codeIntent = lastStarted;
		// Results are returned innermost first: code to bind, bind to change, change to info. Each
		// uses the intent captured when that screen opened.
		returnResult(code, bind, codeIntent);
		returnResult(bind, change, bindIntent);
		returnResult(change, info, changeIntent);
		assertEquals(mail, user.email);
		// The row now shows the bound address.
		assertEquals(mail, text(row(info, 8), R.id.personage_info_center_text));

		// Tapping the row again once an e-mail is bound leads to unbinding: the change screen goes
		// straight to the code screen, without the binding screen.
		rows(info).performItemClick(null, 8, 0);
		change = next(info, UserChangePhone.class);
		changeIntent = lastStarted;
		click(change, R.id.bt_amend_phone);
		code = enterCode(change, mail);
		// Here lastStarted is still the code screen's intent, since nothing was started after it.
		returnResult(code, change, lastStarted);
		returnResult(change, info, changeIntent);
		assertNull(user.email);
		// Once unbound, the store holds null and the row shows an empty string.
		assertEquals("", text(row(info, 8), R.id.personage_info_center_text));
	}

	/** On the code screen: asks for a code, tries a wrong one, then enters the one sent to `to`. */
	private TextGetCode enterCode(android.app.Activity from, final String to) throws Exception {
		final TextGetCode code = next(from, TextGetCode.class);
		click(code, R.id.bt_text_get_code);
		waitUntil("the code sent", () -> server.store.lastCode(to) != null);
		// The "x" prefix makes the first entry wrong on purpose, so the refusal can be checked
		// before the real code.
		type(code, R.id.code_et_number, "x" + server.store.lastCode(to).code);
		click(code, R.id.iv_head_title_right);
		// A refused code shows a toast and leaves the screen open for another try.
		waitUntil("the wrong code refused", () -> code.getString(R.string.verification_code_errer_tautology).equals(lastToast()));
		// The code is looked up again here and compared against the code last stored for the same
		// address.
		type(code, R.id.code_et_number, server.store.lastCode(to).code);
		click(code, R.id.iv_head_title_right);
		// The screen finishes only after the right code is accepted.
		waitUntil("the code accepted", code::isFinishing);
		return code;
	}

	/** A wrong old password is refused on the screen; the right one changes it and goes back to login. */
	@Test
	public void changePassword() throws Exception {
		Store.User user = openCentre("pwd");
		PersonalInfoActivity info = openInfo();
		tap(footer(info).findViewById(R.id.change_password));
		UserChangePassActivity pass = next(info, UserChangePassActivity.class);
		type(pass, R.id.change_oldpass, "wrong12");
		type(pass, R.id.change_pass1, "secret2");
		type(pass, R.id.change_pass2, "secret2");
		click(pass, R.id.iv_head_title_right);
		// A wrong old password is shown as an error on the old-password field.
		assertEquals(pass.getString(R.string.wrong_pwd), ((EditText) pass.findViewById(R.id.change_oldpass)).getError().toString());
		// "secret1" must be the account's current password for this step to succeed.
		type(pass, R.id.change_oldpass, "secret1");
		click(pass, R.id.iv_head_title_right);
		started(pass, LoginActivity.class);
		// The backend stores the new password as its MD5 string.
		assertEquals(MD5Utils.stringToMD5("secret2"), user.password);
		assertEquals(pass.getString(R.string.update_password_success), lastToast());
	}

	/** Adds two work companies and saves them (the first shows on the info screen), then deletes one. */
	@Test
	public void workCompanies() throws Exception {
		Store.User user = openCentre("co");
		PersonalInfoActivity info = openInfo();
		// Row 10 is the work-companies row.
		rows(info).performItemClick(null, 10, 0);
		final CompanyActivity company = next(info, CompanyActivity.class);
		Intent started = lastStarted;
		// With no companies yet, the screen reports "no data" as a toast.
		waitUntil("no companies yet", () -> company.getString(R.string.not_data).equals(lastToast()));
		ViewGroup rowsOf = (ViewGroup) company.findViewById(R.id.company_activity_linearlayout);
		String[] names = { newName("Acme"), newName("Bolt") };
		for (String name : names) {
			click(company, R.id.company_activity_relativelayout);
			// Each tap of the add row appends a new company row, so the last child is the one just
			// added.
			View row = rowsOf.getChildAt(rowsOf.getChildCount() - 1);
			((EditText) row.findViewById(R.id.company_name_edit)).setText(name);
			((EditText) row.findViewById(R.id.company_position_edit)).setText("CEO");
			((EditText) row.findViewById(R.id.company_business_edit)).setText("Bolts");
		}
		click(company, R.id.iv_head_title_right);
		waitUntil("the companies saved", company::isFinishing);
		returnResult(company, info, started);
		// The info row shows only the first company; the second is checked in the store.
		assertEquals(names[0], text(row(info, 10), R.id.personage_info_center_text));
		// companies keeps the store's order, so index 1 is the second saved company.
		assertEquals(names[1], companies(user).get(1).name);

		rows(info).performItemClick(null, 10, 0);
		final CompanyActivity again = next(info, CompanyActivity.class);
		final ViewGroup shown = (ViewGroup) again.findViewById(R.id.company_activity_linearlayout);
		// Reopening loads both saved companies as rows.
		waitUntil("the companies listed", () -> shown.getChildCount() == 2);
		// The delete icon of the second row raises a dialog, and the deletion goes through only
		// after it is confirmed.
		tap(shown.getChildAt(1).findViewById(R.id.delete_company_image));
		confirm();
		waitUntil("the company deleted", () -> again.getString(R.string.delete_success).equals(lastToast()));
		assertEquals(1, companies(user).size());
		assertEquals(1, shown.getChildCount());

		// An unsaved edit stays when a row added after it is deleted again.
		((EditText) shown.getChildAt(0).findViewById(R.id.company_name_edit)).setText(names[1]);
		click(again, R.id.company_activity_relativelayout);
		tap(shown.getChildAt(1).findViewById(R.id.delete_company_image));
		confirm();
		// The first row still has the text typed before the add and delete.
		assertEquals(names[1], text(shown.getChildAt(0), R.id.company_name_edit));
	}

	/**
	 * Filters the store's companies to this user, in store order.
	 */
	private List<Store.Company> companies(Store.User user) {
		List<Store.Company> list = new ArrayList<Store.Company>();
		for (Store.Company c : server.store.companies) {
			if (c.userId.equals(user.userId)) {
				list.add(c);
			}
		}
		return list;
	}

	/** A custom entry named from the industry's list, of type e-mail (format checked), added, edited and deleted. */
	@Test
	public void customInfo() throws Exception {
		Store.User user = openCentre("info");
		// The info name is added to the user's industry, so the name list can find it.
		final Store.InfoName hobby = server.store.addInfoName(user.industryId, newName("Hobby"));
		PersonalInfoActivity info = openInfo();
		tap(footer(info).findViewById(R.id.new_add_message_button));
		final NewAddMessageActivity add = next(info, NewAddMessageActivity.class);
		Intent addIntent = lastStarted;
		click(add, R.id.new_add_message_activity_name_layout);
		MessageDesignationActivity names = next(add, MessageDesignationActivity.class);
		Intent started = lastStarted;
		final ListView nameList = (ListView) names.findViewById(R.id.message_designation_listview);
		// The list's adapter is wrapped for header rows; it counts as loaded only once the wrapped
		// adapter exists.
		waitUntil("the names", () -> nameList.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) nameList.getAdapter()).getWrappedAdapter() != null);
		// Position 1 is the search row; clicking it must not pick a name and close the screen.
		nameList.performItemClick(null, 1, 0);
		assertFalse(names.isFinishing());
		EditText search = (EditText) nameList.getAdapter().getView(1, null, nameList).findViewById(R.id.message_designation_search_et);
		search.setText(hobby.name);
		// The search runs from the keyboard's search action on the header's edit box.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Position 2 is the first result after the header rows, and it must be the added name.
		waitUntil("the name found", () -> nameList.getAdapter().getCount() > 2
				&& hobby.name.equals(((MessageNameBean) nameList.getAdapter().getItem(2)).getInfoName()));
		nameList.performItemClick(null, 2, 0);
		returnResult(names, add, started);
		click(add, R.id.new_add_message_activity_type_relativelayout);
		ChoiceMessageActivity types = next(add, ChoiceMessageActivity.class);
		started = lastStarted;
		((ListView) types.findViewById(R.id.choice_message_listview)).performItemClick(null, 3, 0);
		returnResult(types, add, started);
		type(add, R.id.new_add_message_activity_input_content, "not a mail");
		click(add, R.id.iv_head_title_right);
		// The e-mail type checks the format before saving, so a malformed value only gives a
		// toast.
		assertEquals(add.getString(R.string.enter_correct_mail), lastToast());
		type(add, R.id.new_add_message_activity_input_content, "me@example.com");
		click(add, R.id.iv_head_title_right);
		waitUntil("the entry added", add::isFinishing);
		returnResult(add, info, addIntent);
		Store.DefineInfo saved = server.store.defineInfos.get(server.store.defineInfos.size() - 1);
		// All saved fields are compared as one concatenated string against the expected values.
		assertEquals(user.userId + hobby.id + hobby.name + "email" + "me@example.com",
				saved.userId + saved.infoNameId + saved.infoName + saved.infoType + saved.infoValue);
		View entry = footer(info).findViewById(R.id.new_add_linearlayout);
		assertEquals("me@example.com", text(entry, R.id.new_add_text_value));

		tap(entry);
		final NewAddMessageActivity edit = next(info, NewAddMessageActivity.class);
		type(edit, R.id.new_add_message_activity_input_content, "you@example.com");
		click(edit, R.id.iv_head_title_right);
		waitUntil("the entry updated", edit::isFinishing);
		returnResult(edit, info, lastStarted);
		// The same stored record is changed in place, so the reference taken after adding sees the
		// new value.
		assertEquals("you@example.com", saved.infoValue);
		entry = footer(info).findViewById(R.id.new_add_linearlayout);
		assertEquals("you@example.com", text(entry, R.id.new_add_text_value));

		tap(entry);
		final NewAddMessageActivity delete = next(info, NewAddMessageActivity.class);
		click(delete, R.id.info_details_delete_bt);
		confirm();
		waitUntil("the entry deleted", delete::isFinishing);
		returnResult(delete, info, lastStarted);
		assertTrue(!server.store.defineInfos.contains(saved));
		// After deletion the footer no longer holds an entry view.
		assertNull(footer(info).findViewById(R.id.new_add_linearlayout));
	}

	/** Binding WeChat: the WeChat app's answer reaches WXEntryActivity, 010112 binds the account, the row shows it. */
	@Test
	public void bindWeChat() throws Exception {
		final Store.User user = openCentre("wx");
		PersonalInfoActivity info = openInfo();
		tap(footer(info).findViewById(R.id.correlation_binding_relative));
		final CorrelationBindingActivity binding = next(info, CorrelationBindingActivity.class);
		Intent started = lastStarted;
		final ListView list = (ListView) binding.findViewById(R.id.correlation_binding_listview);
		// Row 0 of the binding list is tapped on its "not bound" label, which starts the WeChat
		// request.
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.not_binding_tv));
		final String identity = newName("wx");
		// Instead of the real WeChat app, the test builds WXEntryActivity directly with the auth
		// code extra; the generated identity is used as that code.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(binding, WXEntryActivity.class)
				.putExtra(SendAuth.Resp.EXTRA_CODE, identity)).setup();
		// The test waits for both the store's WeChat id and the binding screen's result code, 300.
		waitUntil("WeChat bound", () -> identity.equals(user.wechatId) && shadowOf(binding).getResultCode() == 300);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.already_binding_tv).getVisibility());
		assertEquals(binding.getString(R.string.binding_success), lastToast());
		returnResult(binding, info, started);
		// The info screen's result carries the updated user bean, whose WeChat flag must be "1".
		assertEquals("1", ((UserInfoBean) shadowOf(info).getResultIntent().getSerializableExtra("data"))
				.getThirdAuthorizationInfoBean().getWechat());
	}
}
