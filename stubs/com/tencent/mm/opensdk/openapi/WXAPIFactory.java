// Stand-in for the WeChat OpenSDK's API factory. There is no WeChat app here: the handle says WeChat is installed,
// sendReq hands the request to nobody (so no reply comes; the requests are kept in `sent`, as the WeChat app got them), and handleIntent turns a callback intent carrying the
// SendAuth.Resp extras into a SendAuth.Resp for the handler's onResp.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/** Every request handed to WeChat, oldest first. */
	public static final java.util.List<BaseReq> sent = new java.util.ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true here, unlike the OpenSDK, which checks that WeChat is installed.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Only records the request; the OpenSDK hands it to the WeChat app.
				sent.add(req);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !(intent.hasExtra(SendAuth.Resp.EXTRA_CODE)
						|| intent.hasExtra(SendAuth.Resp.EXTRA_ERR_CODE))) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(SendAuth.Resp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.code = intent.getStringExtra(SendAuth.Resp.EXTRA_CODE);
				resp.state = intent.getStringExtra(SendAuth.Resp.EXTRA_STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
