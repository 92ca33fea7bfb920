/*
 * Holds the third-party authorization data that the server returns when a login is not yet bound
 * to an account, together with the authorization code used for that login. The ResultItem
 * constructor fills every field from the response, so later bind or direct-login requests can send
 * the same values back. After construction the getters only read the fields, and nothing in the
 * class changes them.
 */
package com.cysabex.login.bean;

import com.cysabex.common.others.http.ResultItem;

import java.io.Serializable;

/**
 * 第三方（微信）登录未绑定账号时服务器返回的授权信息，以及本次的授权码。
 * 绑定登录（010110）和免绑定直接登录（010111）原样带回这些值。
 */
public class ThirdLoginBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String access_token;
	private String expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String unionid;
	// 微信返回的授权码
	private String requst_code;

	public ThirdLoginBean() {
	}

	/**
	 * @param result 010109 的返回（result 301），授权信息在 data 中
	 * @param requstCode 本次登录使用的授权码
	 */
	public ThirdLoginBean(ResultItem result, String requstCode) {
		this.requst_code = requstCode;
		ResultItem data = result.getItem("data");
		// When the response has no data item, only the authorization code is kept and every token
		// field stays null.
		if (data != null) {
			this.access_token = data.getString("access_token");
			this.expires_in = data.getString("expires_in");
			this.refresh_token = data.getString("refresh_token");
			this.openid = data.getString("openid");
			this.scope = data.getString("scope");
			this.unionid = data.getString("unionid");
		}
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getScope() {
		return scope;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getRequst_code() {
		return requst_code;
	}
}
