/*
 * Runs the login screen: it validates the account and password, sends them to LoginBo and reacts
 * to the status code it reports back. Because onStart calls initView and initData, the views and
 * the stored name and password are reloaded each time the screen becomes visible. The login button
 * and the keyboard Done action run the same checks: a non-blank name and a password of at least 6
 * characters, then a login only when the network is up. Register and password recovery are started
 * for a result, and onActivityResult fills the account back in. Any edit to the account field
 * clears the password.
 */
package com.cysabex.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.cysabex.chatdialogue.tools.XmppMiscUtils;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.login.bo.LoginBo;
import com.cysabex.login.service.WXLoginUtils;
import com.cysabex.standard.R;

/**
 * 登录界面
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener,
		BaseService.ServiceListener {

	private static final String TAG = LoginActivity.class.getName();
	private EditText mLoginNameEt;
	private EditText mLoginPwdEt;
	/**
	 * Created again in each initData call, with this activity as both the context and the
	 * ServiceListener that receives the result.
	 */
	private LoginBo bo;
	private ImageView wei_xin;
	private LinearLayout id_note;
	/**
	 * Records the recovery choice from the list dialog (item 0 gives true, any other item false)
	 * and is passed to FindPassAuthCodeActivity as "flag".
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_login);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getBoolean returns false when the key is missing, so the tip dialog only appears
			// when the caller explicitly put true.
			boolean otherDeviceLogin = bundle.getBoolean("otherDeviceLogin");
			if (otherDeviceLogin) {
				DialogUtils
						.showTipDialog(
								this,
								getResources().getString(
										R.string.exit_login_dialog_message));
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Done in onStart rather than onCreate, so coming back from another screen reloads the
		// saved name and password and registers the listeners again.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		mLoginNameEt = (EditText) findViewById(R.id.et_login_usr_name);
		mLoginPwdEt = (EditText) findViewById(R.id.et_login_usr_password);	
		wei_xin = (ImageView) findViewById(R.id.wei_xin);
		wei_xin.setImageResource(ResourceUtils.getDrawableResourceByName("weixin"));
		id_note = (LinearLayout) findViewById(R.id.id_note);
		// The third_Login resource works as a switch: "1" shows the WeChat button and its note,
		// and any other value hides both.
		if("1".equals(getResources().getString(R.string.third_Login))){
			wei_xin.setVisibility(View.VISIBLE);
			id_note.setVisibility(View.VISIBLE);
		}else{
			wei_xin.setVisibility(View.GONE);
			id_note.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 初始化Data
	 */
	private void initData() {
		bo = new LoginBo(this, this);
		mLoginPwdEt.removeTextChangedListener(txtPwdWatcher);
		// The name is filled before the password, so if the name watcher fires and clears the
		// password, the saved password written on the next line still ends up in the field.
		mLoginNameEt.setText(LoginUserBean.getLoginName(this));
		mLoginPwdEt.setText(LoginUserBean.getLoginPwd(this));		
		findViewById(R.id.btn_login_login).setOnClickListener(this);
		findViewById(R.id.tv_login_title_register).setOnClickListener(this);
		findViewById(R.id.tv_login_title_findpwd).setOnClickListener(this);
		findViewById(R.id.wei_xin).setOnClickListener(this);
		// From here on, every change to the account text, including setText calls, empties the
		// password field.
		mLoginNameEt.addTextChangedListener(txtPwdWatcher);
		// Tapping the root layout hides the soft keyboard for both fields.
		findViewById(R.id.login_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				CommonUtils.hideSoftinput(LoginActivity.this, mLoginNameEt);
				CommonUtils.hideSoftinput(LoginActivity.this, mLoginPwdEt);
			}
		});
		// The Done key repeats the login button's validation and request, so the user can submit
		// from the keyboard.
		mLoginPwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (StringUtils.isBlank(mLoginNameEt.getText().toString())) {
						mLoginNameEt.setFocusable(true);
						mLoginNameEt.setFocusableInTouchMode(true);
						mLoginNameEt.requestFocus();
						showToast(R.string.login_err_usr_name);
					} else if (!StringUtils.isLeastLength(mLoginPwdEt.getText()
							.toString(), 6)) {
						// Reached when StringUtils.isLeastLength says the raw password is shorter
						// than 6; the same 6 is formatted into the error text.
						mLoginPwdEt.setFocusable(true);
						mLoginPwdEt.setFocusableInTouchMode(true);
						mLoginPwdEt.requestFocus();
						showToast(getResources().getString(
								R.string.login_err_usr_password, 6));
					} else {
						// Trimming happens only here, after the length check on the untrimmed
						// text, so leading and trailing spaces count toward the six characters.
						String loginPwd = mLoginPwdEt.getText().toString()
								.trim();
						String LoginName = mLoginNameEt.getText().toString()
								.trim();
						// With no network nothing is sent, and no message is shown from this
						// method.
						if (CommonUtils.isNetwork()) {
							bo.login(LoginName, loginPwd);
						}					
					}
				}
				// Returning false leaves the event unconsumed, so the system still performs its
				// default Done handling.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps that CommonUtils.isFastClick reports as too quick are ignored.
		if (!CommonUtils.isFastClick()) {
			int clickId = v.getId();
			// Register uses request code 1; onActivityResult only reacts when it returns result
			// code 2.
			if (R.id.tv_login_title_register == clickId) {
				// 注册
				ActivityUtils.startActivityForResult(this,
						RegisterActivity.class, null, 1);
			} else if (R.id.tv_login_title_findpwd == clickId) {
				// 找回密码
				if ("1" .equals( getResources().getString( R.string.sms_support))) {
					// When sms_support is "1", the user picks a recovery method from a list;
					// otherwise recovery opens directly with flag false.
					String[] items = getResources().getStringArray(
							R.array.find_password_dialog_items);
					DialogUtils.showListDialog(this, null, items,
							new  DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Bundle bundle = new Bundle();
									if (which == 0) {
										flag = true;
									} else {
										flag = false;
									}
									bundle.putBoolean("flag", flag);
									// The current trimmed account is handed to the recovery
									// screen, which uses request code 202.
									bundle.putString("account", LoginActivity.this.mLoginNameEt.getText().toString().trim());
									ActivityUtils.startActivityForResult(LoginActivity.this,
											FindPassAuthCodeActivity.class,
											bundle, 202);
								}
							});
				} else {
					Bundle bundle=new Bundle();
					bundle.putBoolean("flag", false);
					bundle.putString("account", mLoginNameEt.getText().toString().trim());		
					ActivityUtils.startActivityForResult(LoginActivity.this,
							FindPassAuthCodeActivity.class, bundle, 202);
				}
			} else if (R.id.btn_login_login == clickId) {
				if (StringUtils.isBlank(mLoginNameEt.getText()
						.toString())) {
					mLoginNameEt.setFocusable(true);
					mLoginNameEt.setFocusableInTouchMode(true);
					mLoginNameEt.requestFocus();
					showToast(R.string.login_err_usr_name);
				} else if (!StringUtils.isLeastLength(mLoginPwdEt.getText()
						.toString(), 6)) {
					mLoginPwdEt.setFocusable(true);
					mLoginPwdEt.setFocusableInTouchMode(true);
					mLoginPwdEt.requestFocus();
					showToast(getResources().getString(
							R.string.login_err_usr_password, 6));
				} else {
					String loginPwd = mLoginPwdEt.getText().toString().trim();
					String LoginName = mLoginNameEt.getText().toString().trim();
					if (CommonUtils.isNetwork()) {
						bo.login(LoginName, loginPwd);
					}						
				}
			}else if(R.id.wei_xin == clickId){
				// Passes true as the flag stored on WXLoginUtils before the authorization request
				// is sent.
				callWeiXinInterface(this, true);
			} 
		}
	}
	/**
	 * 调用微信接口方法
	 * @param activity
	 * @param flag
	 */
	public static void callWeiXinInterface(Activity activity,boolean flag){
		WXLoginUtils.getInstance(activity);
		WXLoginUtils.getInstance(activity).setFlag(flag);
		// Builds a WeChat SendAuth request with the user-info scope and a fixed state string, then
		// sends it through FirstActivity.api; any exception is only printed, so a failed send
		// leaves the user on this screen with no message.
		final SendAuth.Req rep = new SendAuth.Req();
		rep.scope = "snsapi_userinfo";
		rep.state = "wechat_sdk_demo_test";
		try{
			FirstActivity.api.sendReq(rep);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	// 当网络断开时，跳转至登录页面
		private static boolean checkNet(Context context, String className) {
			// Returns true when the network is available; otherwise it calls gotoLoginActivity and
			// returns false.
			if (!CommonUtils.isNetwork()) {
				gotoLoginActivity(context, className);
				return false;
			}
			return true;
		}
		
		private static void gotoLoginActivity(Context context, String className) {
			// Navigation happens only when className is null; for any other value this method does
			// nothing.
			if (className == null) {
				ActivityUtils.startActivityFinish((Activity) context,
						LoginActivity.class, null);
				((Activity) context).finish();
			}
			
		}
	// 注册或找回密码返回登录界面时，回填账号
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After registration returns code 2, the name and password saved in LoginUserBean are
		// shown and a success toast appears.
		if (requestCode == 1 && resultCode == 2) {
			mLoginNameEt.setText(LoginUserBean.getLoginName(this));
			mLoginPwdEt.setText(LoginUserBean.getLoginPwd(this));
			CommonUtils.showToast(this, R.string.login_register_succsee);
		} else if (requestCode == 202 && resultCode == 110) {
			// Recovery returns code 110 with the account in the "name" extra; it is saved with an
			// empty password.
			String extra = data.getStringExtra("name");
			LoginUserBean.setLoginNameAndPwd(this,extra,"");
			// This setText also triggers the name watcher, so the password field is cleared.
			mLoginNameEt.setText(extra);
		}
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// LoginBo reports a status string: "200" hands the session to XmppMiscUtils.userLoggedIn,
		// "303" shows the unknown-user toast, "304" shows the wrong-password toast, and any other
		// value is ignored.
		if (obj.equals("200")) {
			XmppMiscUtils.userLoggedIn(this);			
		}else if (obj.equals("303")) { 
			CommonUtils.showToast(this, R.string.null_user);
		}else if (obj.equals("304")) {
			CommonUtils.showToast(this, R.string.login_password_error);
		}
	}
	
	// 账号输入变化时清空密码
	private TextWatcher txtPwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clears the password on every change to the watched text, whatever the edit was.
			mLoginPwdEt.setText("");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
}
