/*
 * Builds the parameter maps for login, registration, verification-code and WeChat requests, hands
 * each to RequestUtils and turns each reply into a ServiceListener callback. The account-password
 * calls each carry their own anonymous JsonRequestListener. The four WeChat calls go through
 * requestService with an action tag (1 first login, 2 binding or direct login, 3 binding to the
 * current user) to the shared Listener, which branches on that tag. Successful logins pass through
 * getLoginUserInfo, which copies the reply's data section into LoginUserBean and the app's base
 * info. The requstCode field links weiXinLogin to the 301 branch of Listener.
 */
package com.cysabex.login.service;

import android.content.Context;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.login.bean.ThirdLoginBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 功能说明：登录相关业务服务
 */
public class LoginService extends BaseService{
	
	/**
	 * Shared handler for every request sent through requestService; it is built once in the
	 * constructor with the same context.
	 */
	private Listener listener;
	/**
	 * Authorization code of the latest weiXinLogin call; Listener attaches it to the
	 * ThirdLoginBean of a 301 reply, so it always holds whichever code was sent last.
	 */
	private String requstCode;
	
	public LoginService(Context ctx, ServiceListener listner) {
		super(ctx, listner);
		listener = new Listener(ctx);
	}
	
	/**
	 * 登录
	 */
	public void login(final String loginName,final String passWord) {
		// LinkedHashMap keeps the parameters in the order they are put; every account request here
		// also sends the app type number as role.
		Map<String,String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "010101");
		map.put("password", passWord);
		map.put("username", loginName);
		map.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		RequestUtils.addRequestEntityOthers(map,
				new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int requestId) {
				if(successflag){
					try {
						// The password typed by the user is stored before the reply is parsed;
						// getLoginUserInfo afterwards stores the name and password the server
						// returns when userInfo is present.
						LoginUserBean.setLoginPwd(context, passWord);
						// Any exception while reading the data section goes to
						// onRequestServiceFailed instead of the success callback.
						getLoginUserInfo(resultItem);
						// Listeners get only the raw result code string, not the parsed user.
						serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					} 
				}else{
					// A server reply reports its result code; only a request without one fails.
					if(resultItem!=null && resultItem.getString("result")!=null){
						serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
					}else{
						serviceListener.onRequestServiceFailed(null);
					}
				}
			}

		});
	}
	
	/**
	 * 通过手机号码获取验证码
	 * @param phone
	 */
	public void getCodeByPhone(String phone,String username){
		// successflag is not checked here: any reply, even one marked unsuccessful, is forwarded
		// with its result code, and only a null resultItem counts as failure.
		LinkedHashMap<String,String> commonMap=new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010103");
		commonMap.put("phone", phone);
		commonMap.put("username", username);
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		RequestUtils.addRequestEntityOthers(commonMap,
				new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int requestId) {
				if(resultItem!=null){
					serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}

		});
	}
	
	/**
	 * 通过邮箱获取验证码
	 * @param mailbox
	 */
	public void getCodeByEmail(String mailbox,String username){
		// Same reply handling as getCodeByPhone, with the email address sent in place of the
		// phone.
		LinkedHashMap<String,String> commonMap=new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010104");
		commonMap.put("email", mailbox);
		commonMap.put("username", username);
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		RequestUtils.addRequestEntityOthers(commonMap,
				new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int requestId) {
				if(resultItem!=null){
					serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}

		});
	}
	
	
	/**
	 * 修改密码
	 * @param password
	 * @param validateCode
	 * @param username
	 */
	public void modificationPassword(String password, String validateCode,String username) {
		LinkedHashMap<String,String> commonMap=new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010105");
		commonMap.put("password", password);
		commonMap.put("validateCode", validateCode);
		commonMap.put("username", username);
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		// Unlike the other account calls, this one goes through addRequestEntity rather than
		// addRequestEntityOthers.
		RequestUtils.addRequestEntity(commonMap,
				new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int requestId) {
				if(resultItem!=null){
					serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}

		});
	}
	
	/**
	 * 注册
	 * @param password
	 * @param username
	 */
	public void register(String password, String username) {
		// Besides role, sends the industry id from the app's base info.
		LinkedHashMap<String,String> commonMap=new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010102");
		commonMap.put("password", password);
		commonMap.put("username", username);
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		commonMap.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		RequestUtils.addRequestEntityOthers(commonMap,
				new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int requestId) {
				if(resultItem!=null){
					serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}

		});
	}
	
	/**
	 * 注册推荐人和分销码
	 * @param password
	 * @param username
	 * @param referralsId  推荐人的id
	 * @param token        分销码
	 */
	public void register(String password, String username, String referralsId, String token) {
		// Uses the same request type 010102 as the two-argument register, plus the referrer's user
		// id and the QR code token.
		LinkedHashMap<String,String> commonMap=new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010102");
		commonMap.put("password", password);
		commonMap.put("username", username);
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		commonMap.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		commonMap.put("refereeUserId", referralsId);
		commonMap.put("QRCodeToken", token);
		RequestUtils.addRequestEntityOthers(commonMap,
				new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int requestId) {
				if(resultItem!=null){
					serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}

		});
	}
	
	/**
	 * 验证推荐人的id和分销码
	 * @param userId  推荐人的id
	 * @param token   分销码
	 */
	public void registerValidateReferrals(String userId, String token) {
		LinkedHashMap<String,String> commonMap=new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010113");
		commonMap.put("userId", userId);
		commonMap.put("QRCodeToken", token);
		RequestUtils.addRequestEntityOthers(commonMap,
				new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int requestId) {
				if(resultItem!=null){
					// Tag 2 marks the referrer check in the two-argument success callback, so a
					// caller sharing one ServiceListener can tell it apart from other replies.
					serviceListener.onRequestServiceSuccess(2,resultItem.getString("result"));
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}

		});
	}
	
	/**
	 * 用户注册验证是否需要分销码
	 */
	public void validateRegisterNeedReferrals(){
		LinkedHashMap<String,String> commonMap=new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010114");
		commonMap.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		RequestUtils.addRequestEntityOthers(commonMap,
				new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int requestId) {
				if(resultItem!=null){
					// Tag 3 carries the whole ResultItem rather than only the result code, leaving
					// the caller to read the fields it needs.
					serviceListener.onRequestServiceSuccess(3,resultItem);
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}

		});
	}
	
	
	/**
	 * Branches on the action tag given to requestService; a null resultItem throws at getString
	 * and ends in onRequestServiceFailed with that exception.
	 */
	private class Listener extends JsonRequestListener {

		public Listener(Context activity) {
			super(activity);
		}

		@Override
		public void resultHandle(boolean successflag, ResultItem resultItem, int requestTag) {
			try {
				String reslt = resultItem.getString("result");
				switch (requestTag) {
				// First WeChat login: 200 stores the user and reports tag 200, 301 reports the
				// reply wrapped with the saved requstCode, and 401 reports tag 401. Any other code
				// is reported as a failure only when the request itself failed; otherwise no
				// callback is made.
				case 1:
					if ("200".equals(reslt)) {
						getLoginUserInfo(resultItem);
						serviceListener.onRequestServiceSuccess(200, null);
					} else if ("301".equals(reslt)){
						serviceListener.onRequestServiceSuccess(301,new ThirdLoginBean(resultItem, requstCode));
					} else if ("401".equals(reslt)){
						serviceListener.onRequestServiceSuccess(401, null);
					} else if (!successflag){
						serviceListener.onRequestServiceFailed(null);
					}
					break;
				// Binding or direct login: user data is stored only on 200, but the result code is
				// forwarded through the one-argument callback for every reply.
				case 2:
					if("200".equals(reslt)){
						getLoginUserInfo(resultItem);
					}
					serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
					break;
				// Binding to the logged-in user is reported as tag 4, which WXLoginUtils handles
				// as the binding result.
				case 3:
					serviceListener.onRequestServiceSuccess(4, reslt);
					break;
				}
			} catch (Exception e) {
				serviceListener.onRequestServiceFailed(e);
			}
		}
	}


	/**
	 * 微信登录 不带用户名相关信息
	 * @param requstCode
	 */
	public void weiXinLogin(String requstCode) {
		// Saved before sending, since Listener reads it when a 301 reply arrives.
		this.requstCode = requstCode;
		LinkedHashMap<String, String> commonMap = new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010109");
		commonMap.put("authorizationCode", requstCode);
		commonMap.put("thirdType", "2");
		commonMap.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		// Tag 1 selects the first-login branch of Listener.
		requestService(1,commonMap);
	}

	/**
	 * 微信绑定登录
	 * @param authorizationCode
	 * @param access_token
	 * @param expires_in
	 * @param refresh_token
	 * @param openid
	 * @param scope
	 * @param unionid
	 * @param userName
	 * @param password
	 */
	public void weiXinBindingLogin(String authorizationCode, String access_token, String expires_in, String refresh_token, String openid, String scope, String unionid, String userName, String password) {
		LinkedHashMap<String, String> commonMap = new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010110");
		commonMap.put("authorizationCode", authorizationCode);
		commonMap.put("access_token", access_token);
		commonMap.put("expires_in", expires_in);
		commonMap.put("refresh_token", refresh_token);
		commonMap.put("openid", openid);
		commonMap.put("scope", scope);
		commonMap.put("unionid", unionid);
		commonMap.put("thirdType", "2");
		commonMap.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		commonMap.put("username", userName);
		commonMap.put("password", password);
		// Shares tag 2 with weiXinNoBindingDirectLogin, so Listener handles both replies the same
		// way.
		requestService(2,commonMap);
	}

	/**
	 * 微信免绑定直接登录
	 * @param authorizationCode
	 * @param access_token
	 * @param expires_in
	 * @param refresh_token
	 * @param openid
	 * @param scope
	 * @param unionid
	 */
	public void weiXinNoBindingDirectLogin(String authorizationCode, String access_token, String expires_in, String refresh_token, String openid, String scope, String unionid) {
		// Sends the same WeChat token fields as weiXinBindingLogin, but without username and
		// password.
		LinkedHashMap<String, String> commonMap = new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010111");
		commonMap.put("authorizationCode", authorizationCode);
		commonMap.put("access_token", access_token);
		commonMap.put("expires_in", expires_in);
		commonMap.put("refresh_token", refresh_token);
		commonMap.put("openid", openid);
		commonMap.put("scope", scope);
		commonMap.put("unionid", unionid);
		commonMap.put("thirdType", "2");
		commonMap.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		requestService(2,commonMap);
	}

	/**
	 * 微信绑定
	 * @param myCode
	 */
	public void bindingWeiXin(String myCode) {
		LinkedHashMap<String, String> commonMap = new LinkedHashMap<String, String>();
		commonMap.put("requestType", "010112");
		commonMap.put("authorizationCode", myCode);
		commonMap.put("thirdType", "2");
		commonMap.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		commonMap.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		// Sends the id of the user already logged in, so this call needs a prior login.
		commonMap.put("userId", CysaBexApp.getLoginUserId());
		// Tag 3 makes Listener report the result as tag 4.
		requestService(3,commonMap);
	}

	/**
	 * 使用公共监听器发送请求
	 * @param action
	 * @param commonMap
     */
	private void requestService(final int action,final LinkedHashMap<String, String> commonMap){
		// All tagged requests share the single listener field, which tells them apart only by the
		// action passed here.
		RequestUtils.addRequestEntityOthers(commonMap, action, listener);
	}

	
	/**
	 * 提取公共代码
	 * @param resultItem
	 */
	private void getLoginUserInfo(ResultItem resultItem){
		// Every sub-item below is checked for null and is optional, but data itself is not
		// checked, so it must be present.
		ResultItem resultItems = resultItem.getItem("data");
		// Only CLIENTM apps read the team the user owns; CLIENTM and CLIENTS both read the team
		// the user currently belongs to, and CLIENTC reads the current sales contact.
		if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) {
			ResultItem teamInfo = resultItems.getItem("teamInfo");
			if(teamInfo!=null){
				// teamId is read as an int and stored as decimal text, e.g. 42 becomes "42".
				LoginUserBean.getInstance().setMyTeamId(String.valueOf(teamInfo.getIntValue("teamId")));
				LoginUserBean.getInstance().setMyTeamName(String.valueOf(teamInfo.getString("teamName")));
			}
		}
		if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTM||CysaBexApp.getAppType() == AppBean.AppType.CLIENTS){
			ResultItem currentTeamInfo = resultItems.getItem("currentTeamInfo");
			if(currentTeamInfo!=null){
				LoginUserBean.getInstance().setJoinTeamId(String.valueOf(currentTeamInfo.getIntValue("teamId")));
				LoginUserBean.getInstance().setJoinTeamName(String.valueOf(currentTeamInfo.getString("teamName")));
			}
		}
		if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTC) {
			ResultItem salesInfo = resultItems.getItem("currentSales");
			if(salesInfo!=null){
				LoginUserBean.getInstance().setSalesId(salesInfo.getString("userId"));
				LoginUserBean.getInstance().setExtendCode(salesInfo.getString("extendCode"));
			}
		}
		ResultItem userInfo = resultItems.getItem("userInfo");
		if(userInfo!=null){
			String usrId = userInfo.getString("userId");
			String usrName = userInfo.getString("username");
			String nickName = userInfo.getString("nickname");
			String passWord = userInfo.getString("password");
			// Base info is reinitialised with the server's user id, name and nickname, and the
			// stored credentials are replaced with the name and password from the reply.
			CysaBexApp.getBaseInfo().init(usrId, usrName, nickName);
			LoginUserBean.setLoginNameAndPwd(context, usrName, passWord);
		}
		ResultItem tokenItem = resultItems.getItem("accessToken");
		if(tokenItem!=null){
			// Token, creation time and lifetime are saved separately; createDate is read as a long
			// and expires as an int.
			LoginUserBean.getInstance().setLoginAccessToken(tokenItem.getString("accessToken"));
			LoginUserBean.getInstance().setLoginAccessTokenDate(tokenItem.getLongValue("createDate"));
			LoginUserBean.getInstance().setLoginAccessTokenExpires(tokenItem.getIntValue("expires"));
		}
	}

}
