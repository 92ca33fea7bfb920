/*
 * Drives the WeChat login and binding flow for one Activity. login sends either the first-login
 * request or the bind-to-current-user request through LoginBo, and this object receives the
 * replies as its ServiceListener. Tagged success callbacks are posted as Messages to a Handler,
 * which opens the main screen (200), opens the binding screen with the returned ThirdLoginBean
 * (301), reports an invalid code (401) or shows the binding result (4). setMyCode and setFlag must
 * be called before login.
 */
package com.cysabex.login.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.login.activity.BindingAccountNumberActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.bean.ThirdLoginBean;
import com.cysabex.login.bo.LoginBo;
import com.cysabex.standard.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 功能说明：微信登陆公共类,包含微信
 */
public class WXLoginUtils implements BaseService.ServiceListener {

	private Activity context;
	private LoginBo loginBo;
	/**
	 * Starts as an empty bean and is replaced by the object carried in a 301 message before
	 * skipBindingActivity passes it on.
	 */
	private ThirdLoginBean weiXinLoginNoBindingBean = new ThirdLoginBean();

	/**
	 * One shared instance, kept until its Activity is finishing.
	 */
	private static WXLoginUtils wXLoginUtils = null;
	private BindingCallBack bindingCallBack;
	/**
	 * Result code of the last binding reply, set by the Handler just before bindingWeiXin reads
	 * it.
	 */
	private String resultCode;
	private String myCode;
	private boolean flag;

	public WXLoginUtils(Activity myContext) {
		this.context = myContext;
		this.loginBo = new LoginBo(myContext, this);
	}
	
	public interface BindingCallBack {
		void onBindingCallBack(String code);
	}

	public void setBindingCallBack(BindingCallBack myBindingCallBack){
		this.bindingCallBack = myBindingCallBack;
	}

	public void setMyCode(String myCode) {
		this.myCode = myCode;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public static WXLoginUtils getInstance(Activity activity){
		// Only a missing instance or one whose Activity is finishing is replaced; otherwise the
		// given activity is ignored and the old instance keeps its code, flag and callback.
		if(null == wXLoginUtils || wXLoginUtils.context.isFinishing()){
			wXLoginUtils = new WXLoginUtils(activity);
		}
		return wXLoginUtils;
	}

	/**
	 * 登陆
	 */
	public void login(){
		// true sends the code as a first WeChat login; false binds it to the logged-in user.
		if(flag){
			loginBo.weiXinLogin(myCode);
		}else {
			loginBo.bindingWeiXin(myCode);
		}
	}

	/**
	 * 绑定微信
	 */
	protected void bindingWeiXin() {
		if("200".equals(resultCode)){
			// bindingCallBack is called without a null check, so it must be set first; codes other
			// than 200 and 300 show nothing.
			bindingCallBack.onBindingCallBack(resultCode);
			CommonUtils.showToast(context, context.getResources().getString(R.string.binding_success));
		}else if("300".equals(resultCode)){
			CommonUtils.showToast(context, context.getResources().getString(R.string.binding_fail));
		}
	}

	/**
	 * 跳转主界面
	 */
	protected void skipMainActivity() {
		ActivityUtils.startActivity(context, MainTabCarActivity.class, null);
	}

	/**
	 * 跳转绑定界面
	 */
	protected void skipBindingActivity() {
		if(weiXinLoginNoBindingBean != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("weiXinLoginNoBindingBean", weiXinLoginNoBindingBean);
			ActivityUtils.startActivity(context, BindingAccountNumberActivity.class, bundle);
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Results go to the Handler rather than being acted on here, so screen changes and toasts
		// run on the thread that created this object; unknown tags are dropped.
		if(requestTag == 4){
			Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.obj = obj;
			msg.sendToTarget();
		}
		if(requestTag == 200){
			Message msg = handler.obtainMessage();
			msg.what = 200;
			msg.obj = obj;
			msg.sendToTarget();
		}
		if(requestTag == 301){
			Message msg = handler.obtainMessage();
			msg.what = 301;
			msg.obj = obj;
			msg.sendToTarget();
		}
		if(requestTag == 401){
			Message msg = handler.obtainMessage();
			msg.what = 401;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// The stack trace is written into memory so it can be logged as one string; the toast
		// appears on every failure, including a null exception.
		if(null != e) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(bos));
				bos.flush();
				String errText = bos.toString();
				bos.close();
				LogUtils.e("WXLoginUtils", errText);
			}catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		CommonUtils.showToast(context, "解析异常!");
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4:
					resultCode = (String)msg.obj;
					bindingWeiXin();
					break;
				case 200:
					skipMainActivity();
					break;
				case 301:
					weiXinLoginNoBindingBean = (ThirdLoginBean)msg.obj;
					skipBindingActivity();
					break;
				case 401:
					CommonUtils.showToast(context, "myCode无效");
					break;
			}
		}
	};
}
