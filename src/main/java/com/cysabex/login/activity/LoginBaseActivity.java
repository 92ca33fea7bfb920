/*
 * Base activity whose click handler hides the soft keyboard and whose initView and setListener
 * hooks are empty. Subclasses that override onClick call super.onClick to keep the keyboard
 * hiding.
 */
package com.cysabex.login.activity;

import android.view.View;

import com.cysabex.common.base.BaseActivity;
import com.cysabex.common.utils.CommonUtils;

/**
 * 登录、注册、找回密码界面的基类。子类在 setContentView 之后调用 initView 和 setListener，
 * 点击界面（背景等）时收起软键盘。
 */
public class LoginBaseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 初始化界面控件，子类覆盖时先调用super
	 */
	protected void initView() {
	}

	/**
	 * 设置监听，子类覆盖时先调用super
	 */
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		// 隐藏键盘
		CommonUtils.hideSoftinput(this);
	}
}
