/*
 * Serializable record of which Facebook, QQ, WeChat and Weibo accounts are bound to the user, with
 * one status string per service; "0" means unbound, and the class does no checking or conversion
 * of these values.
 */
package com.cysabex.personalcenter.bean;

import java.io.Serializable;

/**
 * 第三方账号绑定情况，"0"为未绑定
 */
public class ThirdAuthorizationInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Facebook绑定 */
	private String facebook;

	/** QQ绑定 */
	private String qq;

	/** 微信绑定 */
	private String wechat;

	/** 微博绑定 */
	private String weibo;

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
}
