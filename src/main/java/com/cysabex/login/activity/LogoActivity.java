/*
 * Splash screen that shows the logo layout, swaps the background for one industry and client type,
 * and then starts automatic login through XyEntering after a short delay. XyEntering gets this
 * activity as both context and listener, but onEnteringResult is empty, so this class does nothing
 * with the login outcome.
 */
package com.cysabex.login.activity;

import android.os.Bundle;
import android.os.Handler;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseActivity;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.standard.R;

public class LogoActivity extends BaseActivity implements
		XyEntering.EnteringListener {

	private static final boolean D = true;
	private static final String TAG = LogoActivity.class.getName();
	/**
	 * Built when the activity object is constructed, before onCreate runs.
	 */
	private XyEntering entering = new XyEntering(this, this);
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 设置界面 */
		setContentView(R.layout.base_logo);
		initView();
		/*自动登录*/
		login();
	}
	
	private void initView() {
		// The background changes only when the industry type is "12" and the app type is CLIENTC.
		String industrytype = CysaBexApp.getBaseInfo().getIndustrytype();
		// 行业类型为12且为C端客户端时，修改登录界面的背景图片
		if (industrytype.equals("12") && AppBean.AppType.CLIENTC == CysaBexApp.getAppType()) {
			findViewById(R.id.logo_background).setBackgroundResource(ResourceUtils.getDrawableResourceByName("summit_bacgurng"));
		}
	}

    //自动登录
	private void login() {
		// The Handler is bound to the main thread's looper because it is created in onCreate, and
		// the 200 ms delay lets the logo layout appear before autoLogin runs.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				entering.autoLogin();
			}
		}, 200);
	}

	/**
	 * 登录回调
	 */
	@Override
	public void onEnteringResult(int aResult) {
	}
}
