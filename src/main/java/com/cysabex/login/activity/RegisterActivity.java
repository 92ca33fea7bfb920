/*
 * Collects an account name, password and confirmation, checks them locally, hashes the password
 * and submits a registration through LoginBo, which answers through the ServiceListener callbacks.
 * On creation, apps other than CLIENTC ask the server whether a referrer is required. A positive
 * answer reveals a scan-code section, and a scanned referrer is validated before its user id and
 * code token are added to the registration call. The submit button is enabled only while the
 * agreement checkbox is checked, and a broadcast can also set that checkbox. On a "200"
 * registration reply the filtered name and plain password are stored, and the activity finishes
 * with REGISTER_RESULTCODE.
 */
package com.cysabex.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.others.scancode.ScanCodeActivity;
import com.cysabex.common.others.scancode.ScanCodeUtil;
import com.cysabex.common.others.scancode.VcardCode;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.MD5Utils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.login.bo.LoginBo;
import com.cysabex.standard.R;

public class RegisterActivity extends LoginBaseActivity implements View.OnClickListener, BaseService.ServiceListener {
	private EditText mRegisterNameEt;
	private EditText mRegisterPassEt;
	private EditText mRegisterSurePassEt;
	private TextView mRegisterUpTv;
	private LoginBo loginBo;
	/**
	 * Set on each submit by chekData and read again in onRequestServiceSuccess to save the
	 * credentials, so they always hold the values from the most recent attempt.
	 */
	private String nameFilterStr;
	private String pwdFilterStr;
	/**
	 * Becomes true only through showReferralsView; while true, chekData refuses to register
	 * without a referralsBean.
	 */
	private boolean showReferrals;
	/**
	 * Set from the scanner result in onActivityResult and cleared when server validation of the
	 * referrer fails.
	 */
	private VcardCode referralsBean;
	private TextView txt_referrals;
	private LinearLayout ll_referrals;
	private CheckBox agreement_checkbox;
	private TextView agreement_textview;
	static final int REGISTER_REQUESTCODE = 1;
	/**
	 * Result code handed back to the caller after a successful registration.
	 */
	static final int REGISTER_RESULTCODE = 2;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_register);
		initeView();
		setListener();
		// Created before the referral check and before any submit; this activity serves as both
		// the context and the callback listener.
		loginBo = new LoginBo(this, this);
		if (CysaBexApp.getAppType() != AppBean.AppType.CLIENTC)
			loginBo.validateRegisterNeedReferrals();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerBoradcastReceiver();
	}

	@Override
	public void onDestroy() {
		exitBoradcastReceiver();
		super.onDestroy();
	}

	private void initeView() {

		// 控件
		super.initView();
		mRegisterNameEt = (EditText) findViewById(R.id.register_edit_username);
		mRegisterPassEt = (EditText) findViewById(R.id.register_edit_pass);
		mRegisterSurePassEt = (EditText) findViewById(R.id.register_edit_pass1);
		mRegisterUpTv = (TextView) findViewById(R.id.register_btn_sub);
		agreement_checkbox = (CheckBox)findViewById(R.id.agreement_checkbox);
		agreement_textview = (TextView)findViewById(R.id.agreement_textview);

	}

	/**
	 * Runs only when the server reports needRefereeRegister == 1. The referral views are looked up
	 * here, so txt_referrals stays null until then.
	 */
	private void showReferralsView() {
		showReferrals = true;
		ll_referrals = (LinearLayout) findViewById(R.id.referrer_scanning_twodimension_code_layout);
		ll_referrals.setVisibility(View.VISIBLE);
		txt_referrals = (TextView) findViewById(R.id.referrer_scanning_twodimension_code_name);
		ThemeImageView codeImage = (ThemeImageView) findViewById(R.id.twodimension_code_image);
		codeImage.setThemeImageSource(R.drawable.scancode_theme);
		codeImage.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mRegisterUpTv.setOnClickListener(this);
		// The root layout also uses this listener. No branch in onClick matches its id, so only
		// super.onClick sees that tap.
		findViewById(R.id.cysabexRegisterRl).setOnClickListener(this);

		mRegisterSurePassEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key submits only when the agreement is checked, matching the disabled
				// button. Returning false lets the keyboard still perform its default action.
				if (actionId == EditorInfo.IME_ACTION_DONE && agreement_checkbox.isChecked()) {
					chekData();
				}
				return false;
			}
		});
		agreement_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The submit button's enabled state always follows the checkbox, including changes
				// made by the broadcast receiver.
				mRegisterUpTv.setEnabled(isChecked);
			}
		});
		agreement_textview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.register_btn_sub) {
			chekData();
		} else if (v.getId() == R.id.twodimension_code_image) {
			// The scanned card comes back through onActivityResult, which acts only on request
			// code 100 with result 101.
			ScanCodeUtil.gotoActivity(this, true);
		} else if (v.getId() == R.id.agreement_textview) {
			new AgreementPopupWindow(RegisterActivity.this, findViewById(R.id.register_main_view),false);
		}
	}

	private void chekData() {

		// Every field goes through StringUtils.StringFilter first, so both validation and
		// submission use the filtered text rather than the raw input.
		nameFilterStr = StringUtils.StringFilter(mRegisterNameEt.getText().toString());
		pwdFilterStr = StringUtils.StringFilter(mRegisterPassEt.getText().toString());
		String confirmFilterStr = StringUtils.StringFilter(mRegisterSurePassEt.getText().toString());
		if (TextUtils.isEmpty(nameFilterStr) || TextUtils.isEmpty(pwdFilterStr)
				|| TextUtils.isEmpty(confirmFilterStr)) {
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.account_or_pass_no_null));
			return;
		}

		// Runs after the empty check, so both strings are known to be non-empty here.
		if (!confirmFilterStr.equals(pwdFilterStr)) {
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.two_enterpass_no_same));
			return;

		}

		if (pwdFilterStr.length() < 6 || confirmFilterStr.length() < 6) {
			CommonUtils.showToast(this, getString(R.string.pass_format));
			return;

		}

		// For industry type "12" outside CLIENTC the name must be eight characters. Shorter names
		// show a hint but are still submitted, left-padded with zeros; for example "1234" becomes
		// "00001234". Longer names are rejected. In every other case the only rule is at least
		// four characters.
		if ("12".equals(CysaBexApp.getBaseInfo().getIndustrytype()) && CysaBexApp.getAppType() != AppBean.AppType.CLIENTC) {
			if (nameFilterStr.length() < 8) {
				CommonUtils.showToast(RegisterActivity.this, getString(R.string.zhuo_yue_register_hint));
				int nameLengthExtra = 8 - nameFilterStr.length();
				for (int i = 0; i < nameLengthExtra; i++) {
					nameFilterStr = "0" + nameFilterStr;
				}
			} else if (nameFilterStr.length() > 8) {
				CommonUtils.showToast(RegisterActivity.this, getString(R.string.zhuo_yue_register_hint));
				return;
			}
		} else {
			if (nameFilterStr.length() < 4) {
				CommonUtils.showToast(RegisterActivity.this, getString(R.string.account_format));
				return;
			}
		}

		// Only the MD5 digest is sent; the plain filtered password stays in pwdFilterStr for
		// saving after success.
		String pwdMD5 = MD5Utils.stringToMD5(pwdFilterStr);

		if (this.showReferrals) {
			// A required referrer that was never scanned, or whose validation failed and cleared
			// it, stops the submit with a toast.
			if (referralsBean == null) {
				showToast(R.string.register_referrals_can_not_null);
			} else {
				loginBo.register(pwdMD5, nameFilterStr, referralsBean.getUserId(), referralsBean.getCodeToken());
			}
		} else {
			loginBo.register(pwdMD5, nameFilterStr);
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// The reply is a status string. Any code not listed below falls through to the generic
		// request_fail toast.
		if ("200".equals(obj)) {
			// The saved name is the padded form whenever chekData added zeros.
			LoginUserBean.setRegisterNameAndPwd(this, nameFilterStr, pwdFilterStr);
			setResult(REGISTER_RESULTCODE);
			finish();
		} else if ("400".equals(obj)) {

			CommonUtils.showToast(RegisterActivity.this, getString(R.string.parameter_abnormal));

		} else if ("302".equals(obj)) {

			CommonUtils.showToast(RegisterActivity.this, getString(R.string.exist_user));

		} else if ("305".equals(obj)) {

			CommonUtils.showToast(RegisterActivity.this, getString(R.string.exist_email));

		} else if ("306".equals(obj)) {

			CommonUtils.showToast(RegisterActivity.this, getString(R.string.email_format_error));

		} else if ("307".equals(obj)) {

			CommonUtils.showToast(RegisterActivity.this, getString(R.string.exist_phone));

		} else if ("308".equals(obj)) {

			CommonUtils.showToast(RegisterActivity.this, getString(R.string.phone_format_error));

		} else if ("310".equals(obj)) {
			showToast(R.string.register_referrals_can_not_use);
		} else if ("312".equals(obj)) {
			showToast(R.string.register_referrals_code_can_not_use);
		} else {
			showToast(R.string.request_fail);
		}
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// 2: referrer validation result, 3: whether registration needs a referrer
		if (requestTag == 2) {
			// For tag 2 the object is a status string, while for tag 3 it is a ResultItem.
			if ("200".equals(obj)) {
				txt_referrals.setTextColor(Color.BLACK);
				// The name shown comes from the card stored in onActivityResult.
				txt_referrals.setText(referralsBean.getFristNameAndLastName());
			} else {
				// Clearing the card forces a new scan before chekData will submit again.
				referralsBean = null;
				if ("310".equals(obj)) {
					showToast(R.string.register_referrals_can_not_use);
				} else if ("312".equals(obj)) {
					showToast(R.string.register_referrals_code_can_not_use);
				} else {
					showToast(R.string.register_validate_referrals_fail);
				}
			}
		} else if (requestTag == 3) {
			ResultItem dataItem = (ResultItem) obj;
			if ("200".equals(dataItem.getString("result"))) {
				// Only the value 1 reveals the referral section; any other value lets registration
				// go ahead without a referrer.
				if (dataItem.getItem("data").getIntValue("needRefereeRegister") == 1) {
					showReferralsView();
				}
			} else {
				// If the config request fails, a dialog is shown and the referral section stays
				// hidden.
				DialogUtils.showAlertDialog(this, getString(R.string.prompt), getString(R.string.register_getconfig_fail));
			}
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		CommonUtils.showToast(RegisterActivity.this, getString(R.string.register_fail));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A card with user type "1" is rejected with a toast and not sent for validation. Any
		// other card is sent to the server, and the outcome arrives as request tag 2.
		if (requestCode == 100 && resultCode == 101) {
			Bundle bundle = data.getExtras();
			referralsBean = (VcardCode) bundle.getSerializable(ScanCodeActivity.RETURN_USERBEAN);
			if ("1".equals(referralsBean.getUserType())) {
				showToast(R.string.register_referrals_must_is_sm);
			} else {
				loginBo.registerValidateReferrals(referralsBean.getUserId(), referralsBean.getCodeToken());
			}
		}

	}

	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("AGREEN_AGREENMENT_CHANGED_ACTION");
		myIntentFilter.setPriority(10);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	/**
	 * 退出广播
	 */
	private void exitBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
	/**
	 * 接收广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Setting the checkbox fires its change listener, which enables or disables the submit
			// button.
			if (intent.getAction().equals("AGREEN_AGREENMENT_CHANGED_ACTION")) {
				boolean agreen = intent.getBooleanExtra("AGREEN_AGREENMENT_STATUS",false);
				agreement_checkbox.setChecked(agreen);
			}
		}
	};
}
