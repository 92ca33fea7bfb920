/*
 * Lets a user log in with an existing account and bind it to a pending third-party login in one
 * step. initData reads the ThirdLoginBean from the intent and prefills the name and password from
 * LoginUserBean. The login button and the keyboard's done action run the same checks (name not
 * blank, password at least 6 characters, network available). Only then do they call
 * LoginBo.weiXinBindingLogin with the tokens and the MD5Utils form of the password. LoginBo
 * reports a code string to onRequestServiceSuccess, which either stores the password and opens
 * MainTabCarActivity or shows a toast. The forgot-password flow can return a new account name
 * through onActivityResult.
 */
package com.cysabex.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.MD5Utils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.login.bean.ThirdLoginBean;
import com.cysabex.login.bo.LoginBo;
import com.cysabex.standard.R;

/*绑定登陆界面*/
public class BindingAccountNumberLoginActivity extends BaseTitleActivity implements
BaseService.ServiceListener {
	private ImageView binding_iv_app_icon;									//应用图标	
	private EditText binding_et_login_usr_name;								//用户名
	private EditText binding_et_login_usr_password;							//用户密码
	private Button binding_btn_login_login;									//登录按钮
	private TextView binding_tv_login_forgot_passwd;						//忘记密码
	private RelativeLayout binding_login_main;									//背景布局
	/**
	 * LoginName and loginPwd are trimmed copies of the inputs, taken only after validation passes.
	 * loginPwd is kept so a successful result can store its MD5Utils form.
	 */
	private String LoginName;												//用户名
	private String loginPwd;												//密码
	/**
	 * Stays null when the intent carries no bean. Validation still runs in that case, but no
	 * request is sent.
	 */
	private ThirdLoginBean weiXinLoginNoBindingBean;
	private String access_token;
	private String expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String unionid;
	private LoginBo loginBo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.binding_account_number_login_activity);		
	}
	
	@Override
	protected void setListener() {
		binding_btn_login_login.setOnClickListener(this);
		binding_tv_login_forgot_passwd.setOnClickListener(this);
		binding_login_main.setOnClickListener(this);
		//软键盘完成键触发绑定登录
		binding_et_login_usr_password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int id,
							KeyEvent arg2) {
						// Repeats the login-button branch in viewClick, so a change to one set of
						// checks must be copied to the other to keep both entry points alike.
						if (id == EditorInfo.IME_ACTION_DONE) {
							if (StringUtils.isBlank(binding_et_login_usr_name
									.getText().toString())) {
								binding_et_login_usr_name.setFocusable(true);
								binding_et_login_usr_name
										.setFocusableInTouchMode(true);
								binding_et_login_usr_name.requestFocus();
								showToast(R.string.login_err_usr_name);

							} else {
								if (!StringUtils.isLeastLength(
										binding_et_login_usr_password.getText()
												.toString(),
										6)) {
									binding_et_login_usr_password
											.setFocusable(true);
									binding_et_login_usr_password
											.setFocusableInTouchMode(true);
									binding_et_login_usr_password
											.requestFocus();
									showToast(getResources().getString(
											R.string.login_err_usr_password,
											6));
								} else {
									
									// The length check ran on the untrimmed text, so "  abcd "
									// (seven characters) passes the check of 6 even though the
									// trimmed value used is four characters long.
									loginPwd = binding_et_login_usr_password
											.getText().toString().trim();
									LoginName = binding_et_login_usr_name
											.getText().toString().trim();
									if (!CommonUtils.isNetwork()) {
										// Without a network it stops here and sends no request.
										return false;
									}
									if (weiXinLoginNoBindingBean != null) {
										String mPassword = MD5Utils
												.stringToMD5(loginPwd);
										loginBo.weiXinBindingLogin(
												weiXinLoginNoBindingBean
														.getRequst_code(),
												access_token, expires_in,
												refresh_token, openid, scope,
												unionid, LoginName, mPassword);
									}
								}
							}
						}
						// Returning false on every path leaves the editor's default done handling
						// in place.
						return false;
					}
				});

		
	}
	
	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.bunding_title));
		// The name and password are filled before the watcher is attached in the last line, so
		// this prefill is not cleared by it.
		binding_et_login_usr_name.setText(LoginUserBean.getLoginName(this));
		binding_et_login_usr_password.setText(LoginUserBean.getLoginPwd(this));
		loginBo = new LoginBo(this, this);
		weiXinLoginNoBindingBean = (ThirdLoginBean) this.getIntent().getExtras()
				.getSerializable("weiXinLoginNoBindingBean");
		if (weiXinLoginNoBindingBean != null) {
			access_token = weiXinLoginNoBindingBean.getAccess_token();
			expires_in = weiXinLoginNoBindingBean.getExpires_in();
			refresh_token = weiXinLoginNoBindingBean.getRefresh_token();
			openid = weiXinLoginNoBindingBean.getOpenid();
			scope = weiXinLoginNoBindingBean.getScope();
			unionid = weiXinLoginNoBindingBean.getUnionid();
		}

		// Although named for the password, this watcher sits on the name field: any edit of the
		// name clears the password field.
		binding_et_login_usr_name.addTextChangedListener(txtPwdWatcher); 
	}
	private TextWatcher txtPwdWatcher=new TextWatcher(){  
		  // Fires on every change to the name, including the setText in onActivityResult, so a
		  // returned account name always arrives with an empty password.
		  public void onTextChanged(CharSequence s, int start, int befort, int count){  
			  binding_et_login_usr_password.setText("");  
		  }  
		@Override  
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
		@Override  
		public void afterTextChanged(Editable s) {}  
	};   
	
	@Override
	protected void initView() {
		binding_iv_app_icon=(ImageView) findViewById(R.id.binding_iv_app_icon); //应用图标
		binding_iv_app_icon.setImageResource(ResourceUtils.getDrawableResourceByName("app_icon"));
		binding_et_login_usr_name=(EditText) findViewById(R.id.binding_et_login_usr_name);		//用户名
		binding_et_login_usr_password=(EditText) findViewById(R.id.binding_et_login_usr_password);	//用户密码
		binding_btn_login_login=(Button) findViewById(R.id.binding_btn_login_login);				//登陆按钮
		binding_tv_login_forgot_passwd=(TextView) findViewById(R.id.binding_tv_login_forgot_passwd);//忘记密码
		binding_login_main=(RelativeLayout) findViewById(R.id.binding_login_main);					//背景布局
	
		
	}

	@Override
	protected void viewClick(View v) {
		if (v.getId() == R.id.binding_btn_login_login) {						//处理登陆按钮事件
			if (StringUtils.isBlank(binding_et_login_usr_name.getText()
					.toString())) {
				binding_et_login_usr_name.setFocusable(true);
				binding_et_login_usr_name.setFocusableInTouchMode(true);
				binding_et_login_usr_name.requestFocus();
				showToast(R.string.login_err_usr_name);

			} else {
				// The same 6 appears in this check and in the formatted error text, so both must
				// change together; the done-key path repeats them as well.
				if (!StringUtils.isLeastLength(binding_et_login_usr_password
						.getText().toString(),
						6)) {
					binding_et_login_usr_password.setFocusable(true);
					binding_et_login_usr_password.setFocusableInTouchMode(true);
					binding_et_login_usr_password.requestFocus();
					showToast(getResources()
							.getString(
									R.string.login_err_usr_password,
									6));
				} else {
					loginPwd = binding_et_login_usr_password.getText().toString()
							.trim();
					LoginName = binding_et_login_usr_name.getText().toString().trim();
					if (!CommonUtils.isNetwork()) {
						return;
					}
					if (weiXinLoginNoBindingBean != null) {
                    	// weiXinBindingLogin receives the MD5Utils.stringToMD5 value instead of
                    	// the typed text, together with the stored tokens and the bean's request
                    	// code.
                    	String mPassword = MD5Utils.stringToMD5(loginPwd);
                    	loginBo.weiXinBindingLogin(weiXinLoginNoBindingBean.getRequst_code(), access_token, expires_in, refresh_token, openid, scope, unionid, LoginName, mPassword);
                    }
				}
			}
		}else if (v.getId() == R.id.binding_tv_login_forgot_passwd) {//处理忘记密码按钮事件
			Bundle bundle = new Bundle();
			// FindPassAuthCodeActivity receives flag false and the current trimmed name. Request
			// code 202 is what onActivityResult matches on.
			bundle.putBoolean("flag", false);
			bundle.putString("account", binding_et_login_usr_name.getText().toString().trim());
			ActivityUtils.startActivityForResult(this, FindPassAuthCodeActivity.class, bundle, 202);
		}

		//隐藏软键盘
		if(v.getId()==R.id.binding_login_main){
			CommonUtils.hideSoftinput(this, binding_et_login_usr_name);
			CommonUtils.hideSoftinput(this, binding_et_login_usr_password);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 110 for request 202 is handled. The returned name is saved with an
		// empty password and shown in the field, where the watcher then clears the password.
		if (requestCode == 202
				&& resultCode == 110) {
			String name = data.getStringExtra("name");
			LoginUserBean.setLoginNameAndPwd(this, name, "");
			binding_et_login_usr_name.setText(name);
		} 
	
	}
	
	@Override
	public void onRequestServiceSuccess(Object obj) {

		// obj is compared by equals against code strings. "200" saves the MD5Utils form of
		// loginPwd and replaces this screen with MainTabCarActivity; each other listed code shows
		// its own toast, and any unlisted code is ignored silently.
		if (obj.equals("200")) {
			LoginUserBean.setLoginPwd(this, MD5Utils.stringToMD5(loginPwd));
			ActivityUtils
					.startActivityFinish(this, MainTabCarActivity.class, null);
		} else if (obj.equals("303")) {
			CommonUtils.showToast(this, R.string.null_user);
		} else if (obj.equals("304")) {
			CommonUtils.showToast(this, R.string.login_password_error);
		}else if (obj.equals("202")) {
			CommonUtils.showToast(this, R.string.bunding_login_fail);
		}else if (obj.equals("300")) {
			CommonUtils.showToast(this, R.string.binding_fail);
		}
	}
}
