/*
 * Manages the logged-in user's friend relationships against the server, a local FriendShipDao and,
 * for friend requests, the XMPP connection. getFriendsList and deleteFriend use the DAO, which
 * only the three-argument constructor sets. The list fetch reports the parsed list with action id
 * 0 and then saves it, or treats result "202" as an empty list after clearing all local friends. A
 * friend request sends the remark separately from the other parameters, then also asks XMPP to add
 * the friend. A delete removes the local row, queues a friend delete sync task and reports action
 * id 2.
 */
package com.cysabex.relationship.service;

import android.content.Context;
import android.util.Log;

import com.android.http.RequestMap;
import com.cysabex.chatdialogue.tools.XmppConnection;
import com.cysabex.chatdialogue.tools.XmppMiscUtils;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.bean.FriendsShipBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.FriendShipDao;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友关系Service
 */
public class FriendsShipService extends UserShipService {

	/**
	 * 构造方法
	 * @param ctx
	 * @param listener
	 */
	public FriendsShipService(Context ctx, ServiceListener listener) {
		super(ctx, listener);
	}

	private final String TAG = getClass().getName();

	public FriendsShipService(Context ctx, ServiceListener listener, FriendShipDao friendShipDao) {
		this(ctx, listener);
		this.friendShipDao = friendShipDao;
	}

	private FriendShipDao friendShipDao;

	/**
	 * 获取好友列表
	 */
	public void getFriendsList() {
		Log.i(TAG, "getFriendsList from server");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020105");
		params.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(params, 0, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						List<UserInfoBean> list = null;
						list = FriendsShipBean.getFriendListBean(resultItem);
						// Listeners see the list before it is saved; if the save throws,
						// onRequestServiceFailed is also called after the success callback.
						serviceListener.onRequestServiceSuccess(0, list);
						saveServiceDataListToLocal(friendShipDao, list);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					String responseCode = resultItem.getString("result");
					CommonUtils.setErrorMessage(responseCode,
							R.array.network_result_code_select,
							R.array.network_result_explain_select);
					// The error message is set first for every failure code, then "202" wipes
					// every local friend row and reports success with an empty list.
					if (responseCode.equals("202")) {
						friendShipDao.deleteAllShip();
						serviceListener.onRequestServiceSuccess(
								0,
								new ArrayList<UserInfoBean>());
					} else {
						serviceListener.onRequestServiceFailed(null);
					}
				}
			}
		});
	}

	/**
	 * 申请添加好友
	 * 
	 * @param toUserId
	 *            目标好友的Id
	 * @param message
	 *            验证信息
	 */
	public void addFriend(final String toUserId, String message) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020101");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("toUserId", toUserId);
		// The verification message goes in its own RequestMap under "remark" rather than in the
		// main parameter map.
		RequestMap rmap = new RequestMap("remark", message);
		RequestUtils.addRequestEntity(map, rmap, 0, new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
						if (successflag) {
							String responseCode = resultItem.getString("result");
							// The server's result code is reported with the single-argument
							// success callback before the XMPP step runs, so a later XMPP error
							// cannot turn this into a failure.
							serviceListener.onRequestServiceSuccess(responseCode);
							XmppConnection xmppConnection = XmppMiscUtils.getXmppUtils();
							// Without a live XMPP connection the XMPP friend request is skipped;
							// exceptions from it are only printed.
							if (xmppConnection != null) {
								try {
									xmppConnection.applyAddXMPPFriendShip(toUserId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else {
							serviceListener.onRequestServiceFailed(null);
						}
					}
				});
	}

	/**
	 * 删除好友
	 * 
	 * @param userId
	 *            目标好友的Id
	 */
	public void deleteFriend(final String userId) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020102");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("toUserId", userId);
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					// Order: the local row is removed, then a delete sync task keyed by userId is
					// queued, then the listener is told with action id 2.
					friendShipDao.deleteShip(userId);
					ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Friend, SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete, userId);
					serviceListener.onRequestServiceSuccess(2, null);
				}else {
					serviceListener.onRequestServiceFailed(null);
				}

			}
		});
	}
}
