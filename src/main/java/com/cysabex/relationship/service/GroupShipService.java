/*
 * Handles the current user's own link to groups: fetching the group list, setting a nickname,
 * toggling nickname display, leaving, applying to join, and reading a member's nickname. Each call
 * goes through RequestUtils.addRequestEntity, and the result arrives later in a
 * JsonRequestListener callback, mostly reported to the serviceListener inherited via
 * UserShipService. The list call mirrors the server list into the GroupShipDao given at
 * construction. Leaving deletes the local ship and queues a group delete sync. The static member
 * lookup needs no instance and reports only to the listener passed in.
 */
package com.cysabex.relationship.service;

import android.content.Context;
import android.util.Log;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.dao.GroupShipDao;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupShipService extends UserShipService {
	private final String TAG = this.getClass().getName();
	private GroupShipDao shipDao;
	/**
	 * Shared fields written only by applyJoinGroup; every other method uses local maps.
	 */
	private LinkedHashMap<String, String> params;
	private RequestMap extraParams;

	public GroupShipService(Context ctx, BaseService.ServiceListener listner,
			GroupShipDao gd) {
		super(ctx, listner);
		shipDao = gd;
	}

	/**
	 * 获取群组列表
	 */
	public void getGroupList() {
		Log.i(TAG, "get GroupList from service");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "030106");
		params.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag,
					ResultItem resultItem, int actionId) {
				// The parsed list reaches the listener with code 0 first, then the inherited
				// saveServiceDataListToLocal stores it through shipDao.
				if (successflag) {
					List<GroupShipBean> list = GroupShipBean
							.getGroupListBean(resultItem);
					serviceListener.onRequestServiceSuccess(
							0, list);
					saveServiceDataListToLocal(shipDao, list);
				} else {
					// The failure code is passed to setErrorMessage with the lookup arrays; code
					// "202" counts as having no groups, so every local ship is deleted and the
					// listener gets success with an empty list instead of a failure.
					String responseCode = resultItem.getString("result");
					CommonUtils.setErrorMessage(responseCode,
							R.array.network_result_code_select,
							R.array.network_result_explain_select);
					if (responseCode.equals("202")) {
						shipDao.deleteAllShip();
						serviceListener.onRequestServiceSuccess(
								0,
								new ArrayList<GroupShipBean>());
					} else {
						serviceListener.onRequestServiceFailed(null);
					}
				}
			}
		});
	}

	/**
	 * 更新群备注或名称
	 * 
	 * @param groupId
	 * @param nickName
	 */
	public void updateNickName(final String groupId, final String nickName) {
		// Only the nickname goes in the RequestMap; success reports code 3 with no data.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "030108");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		RequestMap requestMap = new RequestMap();
		requestMap.put("nickName", nickName);
		RequestUtils.addRequestEntity(params, requestMap,
				new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						if (successflag) {
							serviceListener
									.onRequestServiceSuccess(
											3,
											null);
						} else {
							serviceListener
									.onRequestServiceFailed(null);
						}
					}
				});
	}

	/**
	 * 设置是否显示群成员昵称
	 * 
	 * @param groupId
	 * @param status
	 */
	public void showNickName(String groupId, String status) {
		// The status string is sent unchanged as the "display" value; success reports code 5.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "030115");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		params.put("display", status);
		RequestUtils.addRequestEntity(params,
				0,
				new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						if (successflag) {
							serviceListener.onRequestServiceSuccess(
									5, null);
						} else {
							serviceListener.onRequestServiceFailed(null);
						}
					}
				});
	}

	public void exitGroup(final String groupId) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "030109");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag,
					ResultItem resultItem, int actionId) {
				// The local ship row is removed and a delete sync for this group is queued before
				// success code 2 is reported, the same code dismissGroup uses.
				if (successflag) {
					shipDao.deleteShip(groupId);
					ThreadManagerBo.getInstance().addThread(
									SynchDataBean.Thread_DataType.Thread_DataType_Group,
									SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete,
									groupId);
					serviceListener.onRequestServiceSuccess(
							2, null);
				} else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}

	/**
	 * Like addMembers, the listener always receives the raw "result" string, whether or not the
	 * request succeeded.
	 */
	public void applyJoinGroup(String groupId, String remark) {
		params = new LinkedHashMap<String, String>();
		params.put("requestType", "030113");
		params.put("groupId", groupId);
		params.put("userId", CysaBexApp.getLoginUserId());
		extraParams = new RequestMap();
		extraParams.put("remark", remark);
		RequestUtils.addRequestEntity(params, extraParams,
				5,
				new JsonRequestListener(context) {
					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						serviceListener
								.onRequestServiceSuccess(
										actionId,
										resultItem.getString("result"));
					}
				});
	}

	/**
	 * Passes a null context to JsonRequestListener because no instance exists; on success it reads
	 * "nickname" from the data item.
	 */
	public static void getMemberInfoWithListener(String groupId, String userId,
			final BaseService.ServiceSuccessListener listener) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "030118");
		map.put("groupId", groupId);
		map.put("userId", userId);
		RequestUtils.addRequestEntity(map, new JsonRequestListener(null) {
			@Override
			public void resultHandle(boolean successflag,
					ResultItem resultItem, int actionId) {
				if (successflag) {
					// Any exception here, such as a missing data item, is swallowed, and a failed
					// request is not reported, so the listener may never be called.
					try {
						String nickName = resultItem.getItem("data").getString(
								"nickname");
						listener.onRequestServiceSuccess(nickName);
					} catch (Exception e) {
					}
				}
			}
		});
	}

}
