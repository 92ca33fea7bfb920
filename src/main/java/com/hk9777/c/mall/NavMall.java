/*
 * Drives the mall tab, which has no fragment, only a click listener. A tap reopens the web mall
 * directly when a token was received earlier and the mall's history is not empty. Otherwise the
 * tap starts a chain of asynchronous calls: fetch the user's personal info, cache it, fetch the
 * mall property, then post the user's login and contact details to the mall's user-interface URL.
 * The URL and token in that reply are opened in WebMallActivity. attachActivity must be called
 * before taps do anything, since every step uses the stored activity.
 */
package com.hk9777.c.mall;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.http.RequestManager;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.login.activity.NavButtonWrapper;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.mall.MallProperty;
import com.cysabex.mall.MallService;
import com.cysabex.mall.activity.WebMallActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.service.UserInfoService;

import java.util.HashMap;
import java.util.Map;

/**
 * "商城"的Tab项的UI类
 */
public class NavMall implements NavButtonWrapper {
	private final static String LogTag = "NavMall";
	private final static int REQUEST_TAG_MALL_USER_INTF = 1001;
	private Activity mActivity = null;
	/**
	 * Set from the mall user call's reply, and true only when that reply carried a non-empty
	 * token. Only a later reply can reset it to false.
	 */
	private boolean hasToken = false;

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored until an activity is attached.
			if (mActivity != null) {
				if (hasToken && !WebMallActivity.isHistoryEmpty()) {
					showWebMall();
				} else {
					getUserInfoThenGetToMall();
				}
			}
		}

	};

	public NavMall() {
		super();
	}

	@Override
	public Fragment getFragment() {
		return null;
	}

	@Override
	public OnClickListener getOnClickListener() {
		return listener;
	}

	@Override
	public void attachActivity(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Cached by onUserInfo so the later mall-property callback can pass it to callMallUserIntf. It
	 * stays null until the first personal-info reply.
	 */
	private UserInfoBean userInfo = null;

	/**
	 * The untagged success callback forwards the result to onUserInfo. The tagged variant is left
	 * empty here, unlike in getMallPropertyThenShow.
	 */
	private void getUserInfoThenGetToMall() {
		UserInfoService uiSvc = new UserInfoService(mActivity,
				new BaseService.ServiceListener() {
					@Override
					public void onRequestServiceSuccess(int requestTag,
							Object response) {
					}

					@Override
					public void onRequestServiceSuccess(Object response) {
						onUserInfo((UserInfoBean) response);
					}

					// A failed personal-info request is dropped without logging, so that tap opens
					// no mall.
					@Override
					public void onRequestServiceFailed(Exception e) {
					};
				}, null);
		uiSvc.getPersonalInfo();
	}

	private void onUserInfo(UserInfoBean userinfo) {
		this.userInfo = userinfo;
		getMallPropertyThenShow();
	}

	private void callMallUserIntf(UserInfoBean userinfo, String userIntfUrl) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("client", "app");
		data.put("username", CysaBexApp.getLoginUserId());
		// 本地的"LoginPwd"只在自动登录时写入(手动登录后没有，或是上一个用户的)；
		// 取登录时保存的密码(自动登录写入的也是它)
		String savedPwd = LoginUserBean.getLoginPwd(mActivity);
		if (savedPwd != null && savedPwd.length() > 0) {
			data.put("password", savedPwd);
		} else {
			data.put("password", "123456");
		}
		data.put("useremail", userinfo.getMailbox());
		data.put("usermobile", userinfo.getTelephone());
		RequestManager.getInstance().post(userIntfUrl, data,
				new JsonRequestListener(mActivity) {
					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultObj, int actionId) {
						if (successflag) {
							String url = resultObj.getString("url");
							String token = resultObj.getString("token");
							hasToken = (token != null && token.length() > 0) ? true
									: false;
							// The mall opens only when status is 1. Any other status still updates
							// hasToken but shows nothing.
							int status = resultObj.getIntValue("status");
							if (status == 1) {
								showMallInWebView(url, token);
							}
						} else {
							LogUtils.e(LogTag, "调用不成功");
						}
					}
				}, REQUEST_TAG_MALL_USER_INTF);
	}

	private void getMallPropertyThenShow() {
		MallService svc = new MallService(mActivity,
				new BaseService.ServiceListener() {
					@Override
					public void onRequestServiceSuccess(int requestTag,
							Object response) {
						// Only replies tagged 1 that are a MallProperty with a non-null
						// user-interface URL continue the chain. Anything else ends it silently.
						if (requestTag == 1) {
							if (response instanceof MallProperty) {
								MallProperty mp = (MallProperty) response;
								if (mp.getUserIntfUrl() != null) {
									callMallUserIntf(userInfo,
											mp.getUserIntfUrl());
								}
							}
						}
					}

					@Override
					public void onRequestServiceSuccess(Object response) {
						LogUtils.e(LogTag,
								"can't call this method without requestTag");
					}

					@Override
					public void onRequestServiceFailed(Exception e) {
						LogUtils.e(LogTag, "getMallProperty failed: " + e);
					};
				}, null);
		svc.getMallProperty();
	}

	private void showMallInWebView(String mallUrl, String mallToken) {
		Intent intent = new Intent(mActivity, WebMallActivity.class);
		intent.putExtra("url", mallUrl);
		intent.putExtra("token", mallToken);
		mActivity.startActivity(intent);
	}

	/**
	 * Opens WebMallActivity without url or token extras. It is reached only when hasToken is set
	 * and the mall history is not empty.
	 */
	private void showWebMall() {
		Intent intent = new Intent(mActivity, WebMallActivity.class);
		mActivity.startActivity(intent);
	}
}
