/*
 * Forwards login, registration, verification-code, password-reset and WeChat binding requests from
 * the UI to LoginService, with only login adding any processing of its own. Results do not come
 * back through return values: the ServiceListener given to the constructor is passed both to the
 * base class and to the LoginService, so every response reaches the same listener. Each method
 * starts one service call and returns without waiting.
 */
package com.cysabex.login.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.MD5Utils;
import com.cysabex.login.service.LoginService;

public class LoginBo extends BaseBo {
	/**
	 * Created once in the constructor and shared by every request method, all reporting to the
	 * same listener.
	 */
	private LoginService loginService = null;
	
	public LoginBo(Context context, BaseService.ServiceListener resultListener) {
		super(context, resultListener);
		loginService = new LoginService(context, resultListener);
	}
	
	/**
	 * 登录
	 * @param loginName
	 * @param loginPwd
	 */
	public void login(String loginName,String loginPwd){
		// The plain password is hashed with MD5 here, so the service only ever receives the digest
		// from this path.
		String pwdMD5 = MD5Utils.stringToMD5(loginPwd);
		loginService.login(loginName, pwdMD5);

	}

	/**
	 * 自动登录
	 * @param loginName
	 * @param loginPwd
	 */
	public void autoLogin(String loginName,String loginPwd){
		// No hashing here: the password goes to the service unchanged, so the caller must already
		// supply it in the form login would send.
		loginService.login(loginName, loginPwd);
	}
	
	
	/**
	 * 获取手机验证码
	 * @param mobile
	 * @param loginName
	 */
	public void getCodeByPhone(String mobile,String loginName){
		loginService.getCodeByPhone(mobile, loginName);
	}
	
	
	/**
	 * 获取邮箱验证码
	 * @param email
	 * @param loginName
	 */
	public void getCodeByEmail(String email,String loginName){
		loginService.getCodeByEmail(email, loginName);
	}
	
	/**
	 * 忘记密码
	 * @param newPassWord
	 * @param validateCode
	 * @param loginName
	 */
	public void modificationPassword(String newPassWord,String validateCode,String loginName){
		loginService.modificationPassword(newPassWord, validateCode, loginName);
	}
	
	/**
	 * 注册用户
	 * @param password
	 * @param username
	 */
	public void register(String password,String username){
		loginService.register(password, username);
	}

	/**
	 * 注册用户加推荐人userid
	 * @param password
	 * @param username
	 * @param referralsId
	 * @param token
	 */
	public void register(String password, String username, String referralsId, String token) {
		// Sends the referrer's user id and token along with the new account; the two-argument
		// overload omits them.
		loginService.register(password, username,referralsId,token);
	}
	
	/**
	 * 验证注册是否需要推荐人
	 */
	public void validateRegisterNeedReferrals() {
		loginService.validateRegisterNeedReferrals();
	}
	
	
	/**
	 * 注册验证推荐人
	 * @param userId
	 * @param token
	 */
	public void registerValidateReferrals(String userId, String token) {
		loginService.registerValidateReferrals(userId, token);
	}

	/**
	 * 微信登录
	 * @param code
	 */
	public void weiXinLogin(String code){
		loginService.weiXinLogin(code);
	}

	/**
	 * 微信绑定系统用户
	 *
	 * @param requstCode
	 * @param accessToken
	 * @param expiresIn
	 * @param refreshToken
	 * @param openId
	 * @param scope
	 * @param unionId
	 * @param name 用户名
	 * @param pwd 密码
	 */
	public void weiXinBindingLogin(String requstCode, String accessToken, String expiresIn, String refreshToken, String openId, String scope, String unionId, String name, String pwd) {
		// The WeChat OAuth values and the system account name and password go to the service as
		// given; the password is not hashed here as it is in login.
		loginService.weiXinBindingLogin(requstCode, accessToken, expiresIn, refreshToken, openId, scope, unionId, name, pwd);
	}


	/**
	 * 未绑定微信直接登录
	 *
	 * @param requstCode
	 * @param accessToken
	 * @param expiresIn
	 * @param refreshToken
	 * @param openId
	 * @param scope
	 * @param unionId
	 */
	public void weiXinNoBindingDirectLogin(String requstCode, String accessToken, String expiresIn, String refreshToken, String openId, String scope, String unionId) {
		loginService.weiXinNoBindingDirectLogin(requstCode, accessToken, expiresIn, refreshToken, openId, scope, unionId);
	}

	/**
	 * 账号绑定微信
	 *
	 * @param requstCode
	 */
	public void bindingWeiXin(String requstCode) {
		loginService.bindingWeiXin(requstCode);
	}

}
