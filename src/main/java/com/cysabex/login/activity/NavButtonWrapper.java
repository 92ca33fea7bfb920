package com.cysabex.login.activity;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

/**
 * 主界面底部可插拔的Tab项。具体版本（如商城）实现它，主界面按配置的类名创建。
 */
public interface NavButtonWrapper {
	/**
	 * Tab对应的页面，null表示该Tab没有页面，只响应点击
	 */
	public Fragment getFragment();

	/**
	 * Tab按钮的点击动作
	 */
	public View.OnClickListener getOnClickListener();

	/**
	 * 绑定所在的Activity，点击前调用
	 */
	public void attachActivity(Activity activity);
}
