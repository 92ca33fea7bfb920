/*
 * Reports the logged-in user's device and chat state to the server through RequestUtils.
 * updateUserState registers the push token with device, industry and locale details, stores the
 * returned device-change flag on the LoginUserBean singleton and hands the agreement status to the
 * caller's listener; the other two methods send their update and ignore the response.
 */
package com.cysabex.relationship.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.DeviceUtil;
import com.cysabex.login.bean.LoginUserBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户状态Service
 */
public class UserStateService extends BaseService {

	public UserStateService(Context ctx, ServiceListener listner) {
		super(ctx, listner);
	}

	public UserStateService(Context ctx) {
		super(ctx);
	}

	/**
	 * 更新用户租户信息
	 * 
	 * @param deviceToken
	 *            推送消息token
	 *  
	 */
	public void updateUserState(String deviceToken, final ServiceSuccessListener listener) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "010106");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("deviceType", "2");
		map.put("deviceToken", deviceToken);
		// deviceNo and locale come from DeviceUtil using this service's context, and industryId
		// comes from the app's base info.
		map.put("deviceNo", DeviceUtil.getDeviceId(context));
		map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		map.put("locale", DeviceUtil.getCurrentLanguage(context));

		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				// Only a successful response makes a callback; on failure the listener is never
				// called and the stored changeDevice flag is left as it was.
				if (successflag) {
					ResultItem dataItem = resultItem.getItem("data");
					
					/** 设备更变 **/
					boolean changeDevice = dataItem.getBooleanValue("changeDevice"); 
					LoginUserBean.getInstance().setChangeDevice(changeDevice);
					
					/** 修改服务条款同意状态 **/
					int agreementStatus = dataItem.getIntValue("consentAgreement");
					// consentAgreement is passed on as its decimal string, e.g. 1 becomes "1".
					listener.onRequestServiceSuccess(new StringBuilder(String.valueOf(agreementStatus)).toString());
				}
			}
		});
	}

	/**
	 * 更新用户当前聊天状态 聊天类型 1:好友聊天 2:群聊天
	 */
	public void updateChatTag(boolean isGroupChat, String chatId, int status) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020025");
		map.put("userId", CysaBexApp.getLoginUserId());
		RequestMap optionMap = new RequestMap();
		optionMap.put("status", new StringBuilder(String.valueOf(status)).toString());
		// chatId must not be null, since equals is called on it; an empty chatId sends only status
		// and leaves out the chat type and id.
		if (!chatId.equals("")) {
			optionMap.put("currentChatType", isGroupChat ? "2" : "1");
			optionMap.put("currentChatId", chatId);
		}
		RequestUtils.addRequestEntity(map, optionMap, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
			}
		});
	}
	
	/** 修改用户功能服务条款协议状态 **/
	public void updateUserAgreement() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020033");
		map.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
			}
		});
	}
}
