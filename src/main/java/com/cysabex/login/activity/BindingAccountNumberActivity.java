/*
 * Screen shown when a third-party login has no bound account; it offers to bind an existing
 * account or to log in directly without binding. The ThirdLoginBean arrives in the intent extras
 * under weiXinLoginNoBindingBean, and initData copies its token fields. Those tokens are either
 * forwarded to BindingAccountNumberLoginActivity or sent through
 * LoginBo.weiXinNoBindingDirectLogin. LoginBo answers through the ServiceListener methods, and the
 * result code is routed through a Handler before skipMainActivity decides whether to open
 * MainTabCarActivity.
 */
package com.cysabex.login.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.login.bean.ThirdLoginBean;
import com.cysabex.login.bo.LoginBo;
import com.cysabex.standard.R;

/*绑定界面*/

public class BindingAccountNumberActivity extends BaseTitleActivity implements
		BaseService.ServiceListener {
	private ImageView bunding_background_iv;
	private ImageView xin_yuan_iv;
	private ImageView bunding_add_iv;
	private ImageView bunding_wei_xin_iv;
	private TextView bunding_explain_top_tv;
	private TextView bunding_explain_bottom_tv;
	private TextView bunding_button;
	private TextView bunding_login_textview;
	/**
	 * When the intent holds no bean, this and the token fields stay null and the direct-login link
	 * does nothing.
	 */
	private ThirdLoginBean weiXinLoginNoBindingBean;
	/**
	 * Written only by the handler from a success callback and read by skipMainActivity.
	 */
	private String resultCode;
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
		setMainContentView(R.layout.bunding_account_number_activity);
	}

	@Override
	protected void setListener() {
		bunding_button.setOnClickListener(this);
		bunding_login_textview.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.bunding_title));
		// Each label splices the app name between two string resources, so translations must be
		// written as a prefix and a suffix.
		String app_name=getResources().getString(R.string.app_name);
		bunding_explain_top_tv.setText(getResources().getString(
				R.string.if_you_already)+app_name+getResources().getString(R.string.account_number));
		bunding_explain_bottom_tv.setText(getResources().getString(
				R.string.now_can_bunding)+app_name+getResources().getString(R.string.account_number_deer_bleating));
		bunding_button.setText(getResources().getString(
				R.string.bunding)+app_name+getResources().getString(R.string.account_number_two));
		weiXinLoginNoBindingBean = (ThirdLoginBean) this.getIntent()
				.getExtras().getSerializable("weiXinLoginNoBindingBean");
		if (weiXinLoginNoBindingBean != null) {
			access_token = weiXinLoginNoBindingBean.getAccess_token();
			expires_in = weiXinLoginNoBindingBean.getExpires_in();
			refresh_token = weiXinLoginNoBindingBean.getRefresh_token();
			openid = weiXinLoginNoBindingBean.getOpenid();
			scope = weiXinLoginNoBindingBean.getScope();
			unionid = weiXinLoginNoBindingBean.getUnionid();
		}
		// LoginBo receives this activity both as context and as listener, so its results arrive in
		// the onRequestService methods below.
		loginBo = new LoginBo(this, this);
	}

	@Override
	protected void initView() {
		bunding_background_iv = (ImageView) findViewById(R.id.bunding_background_iv);
		bunding_background_iv.setImageResource(ResourceUtils
				.getDrawableResourceByName("bunding_background"));
		
		xin_yuan_iv = (ImageView) findViewById(R.id.xin_yuan_iv);
		xin_yuan_iv.setImageResource(ResourceUtils
				.getDrawableResourceByName("custom_shar_icon"));
		
		bunding_add_iv = (ImageView) findViewById(R.id.bunding_add_iv);
		bunding_add_iv.setImageResource(ResourceUtils
				.getDrawableResourceByName("ic_add"));
		
		bunding_wei_xin_iv = (ImageView) findViewById(R.id.bunding_wei_xin_iv);
		bunding_wei_xin_iv.setImageResource(ResourceUtils
				.getDrawableResourceByName("logo_wechat"));
		
		bunding_explain_top_tv = (TextView) findViewById(R.id.bunding_explain_top_tv);
		bunding_explain_bottom_tv = (TextView) findViewById(R.id.bunding_explain_bottom_tv);
		bunding_button = (TextView) findViewById(R.id.bunding_button);
		bunding_login_textview = (TextView) findViewById(R.id.bunding_login_textview);
	}

	@Override
	protected void viewClick(View v) {
		if (v.getId() == R.id.bunding_button) {
			// The bean is passed on unchanged so the bind-and-login screen can reuse the same
			// tokens.
			Bundle bundle = new Bundle();
			bundle.putSerializable("weiXinLoginNoBindingBean",
					weiXinLoginNoBindingBean);
			ActivityUtils.startActivity(this,
					BindingAccountNumberLoginActivity.class, bundle);
		}
		if (v.getId() == R.id.bunding_login_textview) {
			if (weiXinLoginNoBindingBean != null) {
				loginBo.weiXinNoBindingDirectLogin(
						weiXinLoginNoBindingBean.getRequst_code(), access_token,
						expires_in, refresh_token, openid, scope, unionid);
			}
			
		}
	}

	/**
	 * This two-argument success callback is left empty. Results handled by this screen come
	 * through the one-argument form below.
	 */
	@Override
	public void onRequestServiceSuccess(int result, Object obj) {

	}
	/**
	 * 跳转到主页面
	 */
	protected void skipMainActivity() {
		// Only the exact string "200" moves on; any other code, or none, leaves the user here with
		// no message. The code is forwarded as an extra, and this activity finishes so that Back
		// does not return to it.
		if (resultCode != null && resultCode.equals("200")) {
			Bundle bundle = new Bundle();
			bundle.putString("resultCode", resultCode);
			ActivityUtils.startActivity(BindingAccountNumberActivity.this,
					MainTabCarActivity.class,bundle);
			finish();
		}
	}
	@Override
	public void onRequestServiceFailed(Exception e) {
		// Every failure, with or without an exception, shows the same toast.
		showToast(R.string.analysis_exception);
	}
	@Override
	public void onRequestServiceSuccess(Object obj) {
		// Posting to handler makes skipMainActivity run on the looper of the thread that created
		// this activity, not on whatever thread invoked the callback.
		Message msg = handler.obtainMessage();
		msg.what = 3; // 微信登陆
		msg.obj = obj;
		msg.sendToTarget();
	}
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case 3:
					// The result object must be a String code for this cast to succeed.
					resultCode = (String) msg.obj;
					skipMainActivity();
	                break;
	        }
	    }
	};
}
