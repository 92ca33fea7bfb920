/*
 * Builds the menu module's HTTP requests and converts their replies into callbacks on the shared
 * ServiceListener. Each request sends a request-type code, and some also send a body. Four
 * requests handle their own replies in an anonymous listener. Message status reads and writes
 * instead share one Listener, which tells them apart by an action id: 1 is read and 2 is write. On
 * success, a request reports either a built bean, the whole ResultItem, a "result" string or a
 * fixed status. Failures report a null or caught exception.
 */
package com.cysabex.menu.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.menu.bean.MessagePushBean;
import com.cysabex.menu.bean.PersonagePrivacyBean;
import com.cysabex.menu.bean.PushNotification;

import java.util.LinkedHashMap;
import java.util.Map;

public class MenuService extends BaseService {
	/**
	 * The one Listener is reused for every action-id request, so a new request type sent through
	 * requestService needs its own case in Listener's switch.
	 */
	private Listener listener;

	public MenuService(Context ctx, BaseService.ServiceListener listner) {
		super(ctx, listner);
		listener = new Listener(ctx);
	}

	/**
	 * 获取App最新的版本信息
	 */
	public void getAppNewVersion() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020024");
		params.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		params.put("deviceId", "2");
		params.put("appId", CysaBexApp.getBaseInfo().getAppTypeNum());
		RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						// The value is read only so that a reply it cannot be read from ends up in
						// the catch and is reported as a failure.
						resultItem.getString("result");
						// Reports tag 1 with the whole ResultItem; AppVersionBo.setAppVersion
						// reads the "data" entry from such an item.
						serviceListener.onRequestServiceSuccess(1, resultItem);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}

	/**
	 * 查看基本信息
	 */
	public void getPersonagePrivacy() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020009");
		// The logged-in user id is sent under the key "setLocation".
		params.put("setLocation", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {

				if (successflag) {
					try {
						ResultItem data = resultItem.getItem("data");
						// Any exception while building the bean, such as a null "data" item, is
						// reported to onRequestServiceFailed. Success uses the untagged callback.
						PersonagePrivacyBean bean = new PersonagePrivacyBean();
						bean.setUserId(data.getIntValue("userId"));
						bean.setSetLocation(data.getIntValue("setLocation"));
						bean.setSetOpenHeadline(data.getIntValue("setOpenHeadline"));
						bean.setSetPush(data.getIntValue("setPush"));
						bean.setSetShopLocation(data.getIntValue("setShopLocation"));
						serviceListener.onRequestServiceSuccess(bean);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}

	/**
	 * 设置基本信息
	 */
	public void setPersonagePrivacy(PersonagePrivacyBean personageprivacy) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020008");
		params.put("setLocation", CysaBexApp.getLoginUserId());

		// The settings go in the request body. The int fields are turned into strings by appending
		// to "", and setPush is not sent.
		RequestMap maptext = new RequestMap();
		maptext.put("setLocation", personageprivacy.getSetLocation() + "");
		maptext.put("setOpenHeadline", personageprivacy.getSetOpenHeadline() + "");
		maptext.put("setShopLocation", personageprivacy.getSetShopLocation() + "");
		RequestUtils.addRequestEntity(params, maptext, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {

						String item = resultItem.getString("result");
						// Reports tag 1 with the reply's "result" string, not a bean.
						serviceListener.onRequestServiceSuccess(1, item);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}

	/**
	 * 获取推送通知的开关
	 */
	public void getPersonPushNotification() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Sends the same request type and parameters as getPersonagePrivacy, but reads the push
		// switch fields from "data".
		params.put("requestType", "020009");
		params.put("setLocation", CysaBexApp.getLoginUserId());

		RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				// The try wraps both branches, so an exception thrown by the failure callback is
				// also passed to onRequestServiceFailed.
				try {
					if (successflag) {
						PushNotification bean = new PushNotification();
						ResultItem item = resultItem.getItem("data");
						bean.setSetChatPush(item.getIntValue("setChatPush"));
						bean.setSetAddFriendsPush(item.getIntValue("setAddFriendsPush"));
						bean.setSetHeadlinePush(item.getIntValue("setHeadlinePush"));
						serviceListener.onRequestServiceSuccess(bean);
					} else {
						serviceListener.onRequestServiceFailed(null);
					}
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
			}
		});

	}

	public void getMessageStatus() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020017");
		map.put("userId", CysaBexApp.getLoginUserId());
		// Action 1 sends the reply to the MessagePushBean parsing case in Listener.
		requestService(1, map);
	}

	public void setMessageStatus(String chatPush, String systeamPush) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020016");
		map.put("userId", CysaBexApp.getLoginUserId());
		RequestMap rmap = new RequestMap();
		rmap.put("chatPush", chatPush);
		rmap.put("systeamPush", systeamPush);
		// Action 2 is answered with a fixed 200 and no data read from the reply.
		requestService(2, map, rmap);
	}

	/**
	 * Query-only variant. The action id comes back as actionId in Listener.resultHandle.
	 */
	private void requestService(int action, Map<String, String> map) {
		RequestUtils.addRequestEntity(map, action, listener);
	}

	/**
	 * Variant that also sends rmap as the request body, under the same action-id routing.
	 */
	private void requestService(int action, Map<String, String> map, RequestMap rmap) {
		RequestUtils.addRequestEntity(map, rmap, action, listener);
	}

	private class Listener extends JsonRequestListener {

		public Listener(Context activity) {
			super(activity);
		}

		@Override
		public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
			if (successflag) {
				// An unknown action id matches no case, so no callback is made at all.
				switch (actionId) {
				case 1:
					try {
						MessagePushBean bean = MessagePushBean.getMessageStatusData(resultItem);
						serviceListener.onRequestServiceSuccess(actionId, bean);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}

					break;
				case 2:
					try {
						serviceListener.onRequestServiceSuccess(actionId, 200);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
					break;
				default:
					break;
				}
			} else {
				// The failure callback is wrapped so that an exception it throws is reported once
				// more, this time with the exception attached.
				try {
					serviceListener.onRequestServiceFailed(null);
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
			}
		}

	}
}
