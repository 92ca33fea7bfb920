// Stand-in for the WeChat OpenSDK's sign-in ("auth") request and response. The response reaches the app as the
// WeChat app's callback intent to <appPackage>.wxapi.WXEntryActivity, whose extras are named by the EXTRA_ constants
// below; IWXAPI.handleIntent reads them back into a Resp.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		/** Intent extra (String): the auth code. */
		public static final String EXTRA_CODE = "wxapi_auth_code";
		/** Intent extra (String): the state the request carried, handed back unchanged. */
		public static final String EXTRA_STATE = "wxapi_auth_state";
		/** Intent extra (int): the error code, a BaseResp.ErrCode value (ERR_OK when absent). */
		public static final String EXTRA_ERR_CODE = "wxapi_err_code";

		/**
		 * Resp has only code and state here; the OpenSDK's also carries url, lang and country.
		 */
		public String code;
		public String state;
	}
}
