package com.hk9777.c.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.login.service.WXLoginUtils;

/**
 * 微信回调界面（微信要求位于 &lt;应用包名&gt;.wxapi.WXEntryActivity）。
 * 收到授权（SendAuth）成功的返回时，把授权码交给WXLoginUtils登录或绑定，然后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使用ShareSDK.xml配置
		String appId = ResourceUtils.getShareAppId(this, "ShareSDK.xml", "Wechat", "AppId");
		api = WXAPIFactory.createWXAPI(this, appId);
		// 没有可处理的微信回调时直接关闭
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 用户同意授权，拿到授权码；取消或拒绝时直接关闭
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			WXLoginUtils wxLoginUtils = WXLoginUtils.getInstance(this);
			wxLoginUtils.setMyCode(((SendAuth.Resp) resp).code);
			wxLoginUtils.login();
		}
		finish();
	}
}
