/*
 * Builds relationship requests and queues each one through RequestUtils: fetching a user's
 * profile, reading or setting headline blocking, searching contacts, answering friend or group
 * audits, and listing or adding audit marks. Every method fills an ordered map with a requestType
 * code and usually the logged-in user's id, sometimes adds a RequestMap of extra options, and
 * attaches an anonymous JsonRequestListener. Most results reach the serviceListener held by
 * BaseService, except where a method takes its own ServiceSuccessListener. Fetched profiles are
 * also passed to saveServiceDataEntityToLocal together with the userInfoDao field.
 */
package com.cysabex.relationship.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.relationship.bean.DataAuditFlagBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserShipService extends BaseService {

	/**
	 * Stays null unless a constructor taking a UserInfoDao is used; it is only read when a fetched
	 * profile is passed to saveServiceDataEntityToLocal.
	 */
	private UserInfoDao userInfoDao;

	public UserShipService() {
	}

	public UserShipService(Context ctx) {
		super(ctx);
	}

	public UserShipService(Context ctx, UserInfoDao userInfoDao) {
		super(ctx);
		this.userInfoDao = userInfoDao;
	}

	public UserShipService(Context ctx, ServiceListener listener) {
		super(ctx, listener);
	}

	public UserShipService(Context ctx, ServiceListener listener, UserInfoDao userInfoDao) {
		super(ctx, listener);
		this.userInfoDao = userInfoDao;
	}

	/**
	 * 获取用户信息
	 */
	public void getFriendsInfo(String toUserId) {
		// LinkedHashMap keeps the parameters in the order they are put, so requestType comes
		// first.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020003");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("toUserId", toUserId);

		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						ResultItem rstUser = resultItem.getItem("data");
						UserInfoBean mUser = new UserInfoBean(rstUser);
						// The listener is told before the profile is saved, so an exception thrown
						// by the save reaches onRequestServiceFailed after onRequestServiceSuccess
						// has already run.
						serviceListener.onRequestServiceSuccess(mUser);
						saveServiceDataEntityToLocal(userInfoDao, mUser);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					// A failed request reports a null cause, while a parsing error passes its
					// exception.
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}


	/**
	 * 获取用户信息
	 * 
	 * */
	public void getFriendsInfoWithListener(String toUserId, final ServiceSuccessListener serviceSuccessListener) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020003");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("toUserId", toUserId);

		// No context is given to this listener, and results go only to the serviceSuccessListener
		// argument; a failed request or a parse error makes no callback at all.
		RequestUtils.addRequestEntity(map, new JsonRequestListener(null) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						ResultItem rstUser = resultItem.getItem("data");
						UserInfoBean mUser = new UserInfoBean(rstUser);
						serviceSuccessListener.onRequestServiceSuccess(mUser);
						saveServiceDataEntityToLocal(userInfoDao, mUser);
					} catch (Exception e) {

					}
				} 
			}
		});
	}

	/**
	 * 获取用户屏蔽状态信息
	 */
	public void getHeadlineDisparkInfo(int userId) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Shares its requestType with setHeadlineDisparkInfo; this call sends no option map, while
		// the setter adds openHeadline or queryHeadline.
		map.put("requestType", "020010");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("targetUserId", new StringBuilder(String.valueOf(userId)).toString());

		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						resultItem.getItem("data");
						
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * 设置用户屏蔽状态信息
	 * 
	 * @param type 1，设置openHeadline 其他，设置queryHeadline
	 *  
	 */
	public void setHeadlineDisparkInfo(String userId, boolean isClose, final int type) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020010");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("targetUserId", userId);
		
		RequestMap requestMap = new RequestMap();
		// Exactly one option key is sent, carrying isClose as the integer from
		// ValueUtil.getIntValue, turned into text.
		if(type == 1){
			requestMap.put("openHeadline", new StringBuilder(String.valueOf(ValueUtil.getIntValue(isClose))).toString());
		} else {
			requestMap.put("queryHeadline", new StringBuilder(String.valueOf(ValueUtil.getIntValue(isClose))).toString());
		}
		
		RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				// successflag is not checked here: the "result" string is forwarded whenever it
				// can be read, and only an exception while reading it leads to
				// onRequestServiceFailed.
				try {
					String rst = resultItem.getString("result");
					serviceListener.onRequestServiceSuccess(rst);
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
			}
		});
	}
	
	/** 查找联系人 **/
	public void searchUsersAndGroups(String seachContent) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020007");
		// role is the app's type number from the base info, and the search text travels in the
		// RequestMap rather than in the main map.
		map.put("role", CysaBexApp.getBaseInfo().getAppTypeNum());
		map.put("userId", CysaBexApp.getLoginUserId());
		
		RequestMap requestMap = new RequestMap();
		requestMap.put("seachContent", seachContent);
		RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					// The raw ResultItem is passed with tag 0, leaving parsing to the listener;
					// the audit-mark methods below use tags 1 and 2 for their results.
					serviceListener.onRequestServiceSuccess(0, resultItem);
				} else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});

	}

	/** 处理同意审核(包括群和好友)请求 **/
	public void handleFriendAudit(String handleResult, String verifyType, String verifyId) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020004");
		params.put("handleResult", handleResult);
		params.put("verifyType", verifyType);
		params.put("verifyId", verifyId);
		params.put("userId", CysaBexApp.getLoginUserId());
		// This overload takes an extra 0 argument; the response's "result" string is forwarded to
		// the listener whatever successflag says.
		RequestUtils.addRequestEntity(params, 0, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				serviceListener.onRequestServiceSuccess(resultItem.getString("result"));
			}
		});
	}
	
	/** 获取审核标记类别列表 **/
	public void getAuditFlagType(final int page) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020030");
		map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		// page is sent as text with a fixed page size, e.g. page 3 goes out as "3" with pageSize
		// "10".
		map.put("page", new StringBuilder(String.valueOf(page)).toString());
		map.put("pageSize", "10");
		
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				try {
					// result is read before successflag is checked, so the failure branch can pass
					// it on as a plain string through the one-argument success callback.
					String result = resultItem.getString("result");
					
					if (successflag) {
						List<ResultItem> items = resultItem.getItems("data");
						
						List<DataAuditFlagBean> lists = new ArrayList<DataAuditFlagBean>();
						
						// A missing "data" array still yields tag 1 with an empty list rather than
						// a failure.
						if (items != null) {
							for (ResultItem item : items) {
								DataAuditFlagBean dataAuditFlagBean = new DataAuditFlagBean();
								// markId arrives as an integer and is stored as its decimal
								// string, e.g. 7 becomes "7".
								dataAuditFlagBean.setMarkId(String.valueOf(item.getIntValue("markId")));
								dataAuditFlagBean.setMarkName(item.getString("markName"));
								lists.add(dataAuditFlagBean);
							}
						}
						
						serviceListener.onRequestServiceSuccess(1, lists);
					} else {
						serviceListener.onRequestServiceSuccess(result);
					}
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
			}
		});
	}
	
	/** 新增审核标记以及添加新的审核标记 **/
	public void newAddAuditFlag(String markId, String toUserId) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020031");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("markId", markId);
		map.put("toUserId", toUserId);
		
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				try {
					String result = resultItem.getString("result");
					
					if (successflag) {
						ResultItem item = resultItem.getItem("data");
						
						DataAuditFlagBean dataAuditFlagBean = new DataAuditFlagBean();
						dataAuditFlagBean.setMarkId(String.valueOf(item.getIntValue("markId")));
						dataAuditFlagBean.setMarkName(item.getString("markName"));
						// verifyDate is read as a long and kept as its decimal string, with no
						// date formatting.
						dataAuditFlagBean.setVerifyDate(String.valueOf(item.getLongValue("verifyDate")));
						// Tag 2 marks a single newly added mark, as opposed to tag 1 for the list
						// from getAuditFlagType.
						serviceListener.onRequestServiceSuccess(2, dataAuditFlagBean);
					} else {
						serviceListener.onRequestServiceSuccess(result);
					}
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
			}
		});
	}
}
