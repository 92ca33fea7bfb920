/*
 * Attempts an automatic login from stored credentials and routes the outcome. autoLogin uses the
 * saved name and password if both exist, otherwise a saved third-party code, and otherwise goes
 * straight to the login screen. LoginBo replies through the ServiceListener callbacks. Failures
 * post ENTERING_RESULT_TO_LOGIN to EnteringHandler, which opens LoginActivity, finishes the
 * current screen and then notifies the EnteringListener. Success only calls
 * XmppMiscUtils.userLoggedIn and posts no message.
 */
package com.cysabex.login.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cysabex.chatdialogue.tools.XmppMiscUtils;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.login.bo.LoginBo;
import com.cysabex.standard.R;

public class XyEntering implements BaseService.ServiceListener {
	public static final int ENTERING_RESULT_SUCCESS = 1;
	public static final int ENTERING_RESULT_TO_LOGIN = 2;

	public static final int MSG_ENTERING_RESULT = 1;

	private Context mContext;
	private Handler handler;

	public interface EnteringListener {
		void onEnteringResult(int result);
	}

	public XyEntering(Context aContext, EnteringListener listener) {
		mContext = aContext;
		// A Handler built without a Looper binds to the constructing thread's looper, so results
		// are handled on that thread.
		handler = new EnteringHandler(this, listener);
	}
	
	private static class EnteringHandler extends Handler {
		private XyEntering ref;
		private EnteringListener listener;
		public EnteringHandler(XyEntering aRef, EnteringListener listener) {
			this.ref = aRef;
			this.listener = listener;
		}

		private void startMainActivity() {
			// Stores the context in the app's local bundle under "ToCloseActivity" before starting
			// MainTabCarActivity.
			CysaBexApp.getInstance().getLocalBundle().put("ToCloseActivity", ref.mContext);
			ActivityUtils.startActivity(ref.mContext, MainTabCarActivity.class, null);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ENTERING_RESULT:
				switch (msg.arg1) {
				case ENTERING_RESULT_SUCCESS:
					break;
				case ENTERING_RESULT_TO_LOGIN:
					ActivityUtils.startActivityFinish(ref.mContext, LoginActivity.class, null);
					break;
				default:
					break;
				}
				// The listener is told about every result, after any navigation above has started.
				if (listener != null) {
					listener.onEnteringResult(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	}

	private void sendEnteringResult(int aResult) {
		if (handler != null) {
			// Results are posted as messages instead of called directly, so navigation and the
			// listener run on the handler's thread.
			Message msg = handler.obtainMessage();
			msg.what = MSG_ENTERING_RESULT;
			msg.arg1 = aResult;
			msg.sendToTarget();
		}
	}

	private void enteringSuccess() {
		XmppMiscUtils.userLoggedIn(mContext);
	}

	private void enteringFail() {

		sendEnteringResult(ENTERING_RESULT_TO_LOGIN);
	}

	/**
	 * 转到登录界面
	 */
	private void gotoLogin() {
		sendEnteringResult(ENTERING_RESULT_TO_LOGIN);
	}

	/**
	 * 自动登录
	 */
	public void autoLogin() {
		// Both the saved name and the saved password must be non-empty. They are also copied into
		// the app bundle under LoginName and LoginPwd.
		if (!LoginUserBean.getLoginName(mContext).isEmpty() && !LoginUserBean.getLoginPwd(mContext).isEmpty()) {

			CysaBexApp.getInstance().addToBundle("LoginName", LoginUserBean.getLoginName(mContext));
			CysaBexApp.getInstance().addToBundle("LoginPwd", LoginUserBean.getLoginPwd(mContext));

			LoginBo bo = new LoginBo(mContext, this);
			bo.autoLogin(LoginUserBean.getLoginName(mContext), LoginUserBean.getLoginPwd(mContext));

		} else if (LoginUserBean.getThiredLoginType(mContext) != 0 && !LoginUserBean.getThiredLoginCode(mContext).isEmpty()) {

			// The third-party path runs when a login type is set and a code is saved. mContext is
			// cast to Activity and finished right after the request starts.
			LoginBo bo = new LoginBo(mContext, this);
			bo.weiXinLogin(LoginUserBean.getThiredLoginCode(mContext));
			((Activity) mContext).finish();
		} else {
			gotoLogin();
		}

	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

		// Any code other than "200" clears the saved password and returns to login; only 303 and
		// 304 show a specific toast first.
		if (obj.equals("200")) {
			/**
			 * 登录成功
			 */
			enteringSuccess();

		} else {
			if (obj.equals("303")) {

				CommonUtils.showToast(mContext, R.string.null_user);

			} else if (obj.equals("304")) {

				CommonUtils.showToast(mContext, R.string.login_password_error);
			}

			/**
			 * 清除密码,转入登录方式
			 */
			LoginUserBean.clearnLoginPassWord(mContext);
			gotoLogin();
		}

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {

		// In this overload the requestTag itself carries the status, and 401 shows an expiry toast
		// before the password is cleared.
		if (requestTag == 200) {
			/**
			 * 登录成功
			 */
			enteringSuccess();

		} else {

			if (requestTag == 401) {
				CommonUtils.showToast(mContext, R.string.login_user_expire);
			}

			LoginUserBean.clearnLoginPassWord(mContext);
			gotoLogin();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// An exception from the request goes to login without clearing the saved password.
		enteringFail();
	}

}
