/*
 * Loads and deletes colleague relationships within teams and mirrors server results into a
 * ColleagueShipDao. It has two list queries, one by team ("020312") and one for the logged-in
 * user's members ("020311"). The two list methods that report to serviceListener also save the
 * parsed list locally. On result "202" they treat the team as empty, clearing its local rows when
 * LoginUserBean holds a non-empty team id. A successful delete removes the local row and queues a
 * colleague delete sync task. colleagueShipDao is set only by the three-argument constructor,
 * which the DAO-using paths rely on.
 */
package com.cysabex.relationship.service;

import android.content.Context;
import android.util.Log;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bean.ColleageShipBean;
import com.cysabex.relationship.dao.ColleagueShipDao;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同事关系Service
 *
 */
public class ColleagueShipService extends UserShipService {

	/**
	 * 构造方法
	 * @param ctx
	 */
	public ColleagueShipService(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 构造方法
	 * @param ctx
	 * @param listener
	 */
	public ColleagueShipService(Context ctx, ServiceListener listener) {
		super(ctx, listener);
	}

	public ColleagueShipService(Context ctx, ServiceListener listener, ColleagueShipDao colleagueShipDao) {
		this(ctx, listener);
		this.colleagueShipDao = colleagueShipDao;
	}

	private ColleagueShipDao colleagueShipDao;
	private final String TAG = getClass().getName();

	/**
	 * 获取某小组同事列表
	 * 
	 * @param teamId
	 *            小组Id
	 */
	public void getColleagueList(final String teamId) {
		Log.i(TAG, "getColleagueList from server");
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020312");
		map.put("userId", CysaBexApp.getLoginUserId());
		// The team id is sent under the key "taemId", which differs from the "teamId" key that
		// deleteShip uses.
		map.put("taemId", teamId);
		RequestUtils.addRequestEntity(map, 0, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						List<ColleageShipBean> list = null;
						// teamId is passed to the parser along with the response; the listener
						// gets the list before saveServiceDataListToLocal runs.
						list = ColleageShipBean.getColleagueListBean(resultItem, teamId);
						serviceListener.onRequestServiceSuccess(0, list);
						saveServiceDataListToLocal(colleagueShipDao, list);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					// The code is read as an int and turned back into a string, so a numeric
					// result of 202 matches "202" below.
					String responseCode = resultItem.getIntValue("result")+"";
					if (responseCode.equals("202")) {
						// Deletes by the join team id, not by the teamId argument; an empty join
						// team id skips the local delete but still reports an empty list.
						if (!"".equals(LoginUserBean.getInstance().getJoinTeamId())) {
							colleagueShipDao.deleteTeamShip(LoginUserBean.getInstance().getJoinTeamId());
						}
						serviceListener.onRequestServiceSuccess(0,new ArrayList<ColleageShipBean>());
					} else {
						// Unlike the business and friend services, the error message is set only
						// for codes other than "202".
						CommonUtils.setErrorMessage(responseCode,
								R.array.network_result_code_select,
								R.array.network_result_explain_select);
						serviceListener.onRequestServiceFailed(null);
					}
				}
			}
		});
	}

	/**
	 * 获取某小组同事列表
	 * 
	 * @param teamId
	 *            小组Id
	 */
	public void getColleagueListWithListener(final String teamId,
			final ServiceSuccessListener listener) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020312");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("taemId", teamId);
		RequestUtils.addRequestEntity(map, 0, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						List<ColleageShipBean> list = null;
						list = ColleageShipBean.getColleagueListBean(resultItem, teamId);
						// If parsing throws, or if the request fails, the listener gets no
						// callback at all, so callers cannot rely on hearing back.
						listener.onRequestServiceSuccess(list);
					} catch (Exception e) {
					}

				}

			}
		});
	}

	/**
	 * 查询某个用户的同事列表
	 */
	public void getMemberList() {
		Log.i(TAG, "getMemberList from server");
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020311");
		// The "type" value is always "0" here.
		map.put("type", "0");
		map.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(map, 0, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						List<ColleageShipBean> list = null;
						list = ColleageShipBean.getMemberListBean(resultItem);
						serviceListener
								.onRequestServiceSuccess(
										0,
										list);
						saveServiceDataListToLocal(colleagueShipDao, list);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}

				} else {
					String responseCode = resultItem.getIntValue("result")+"";
					if (responseCode.equals("202")) {
						// On "202" the local rows of the user's own team id are cleared, unless
						// that id is empty.
						if(!"".equals(LoginUserBean.getInstance().getMyTeamId())){
						colleagueShipDao.deleteTeamShip(LoginUserBean
								.getInstance().getMyTeamId());
						}
						serviceListener.onRequestServiceSuccess(
								0,
								new ArrayList<ColleageShipBean>());
					} else {
						CommonUtils.setErrorMessage(responseCode,
								R.array.network_result_code_select,
								R.array.network_result_explain_select);
						serviceListener.onRequestServiceFailed(null);
					}
				}
			}
		});
	}

	/**
	 * 删除同事关系
	 */
	public void deleteShip(final String userId) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020309");
		// The team comes from LoginUserBean's own team id, so this removes a member from the
		// logged-in user's team.
		map.put("teamId", LoginUserBean.getInstance().getMyTeamId());
		map.put("userId", userId);
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					colleagueShipDao.deleteShip(userId);
					// The sync task carries a ColleageShipBean with only the user id set, unlike
					// the business and friend deletes, which pass the bare id string.
					ColleageShipBean cb = new ColleageShipBean();
					cb.setUserId(userId);
					ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Colleague, SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete, cb);
					serviceListener.onRequestServiceSuccess(
							2, null);
				}else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	
}
