/*
 * Sends evaluation queries and submissions to the server and turns the JSON replies into beans
 * delivered through serviceListener. Each method fills a LinkedHashMap with a request type code,
 * the logged-in user id and its own fields, then queues it with RequestUtils.addRequestEntity. A
 * JsonRequestListener's resultHandle receives the reply later. The list queries map the data array
 * into UserEvaluateBean or TeamEvaluateBean objects, and they report an unsuccessful reply or any
 * parsing exception through onRequestServiceFailed.
 */
package com.cysabex.evaluation.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.evaluation.bean.TeamEvaluateBean;
import com.cysabex.evaluation.bean.UserEvaluateBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EvaluationService extends BaseService {

	public EvaluationService(Context context,ServiceListener serviceListener) {
		super(context,serviceListener);
	}

	/**
	 * 根据申请者ID，查询申请者所有评分记录
	 * @param toUserId
	 * @param page
	 */
	public void getFriendCommentInfo(int toUserId, int page) {
		// LinkedHashMap keeps the parameters in the order they are put here.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "040203");
		params.put("userId", CysaBexApp.getLoginUserId());
		params.put("toUserId",String.valueOf(toUserId));
		params.put("page", String.valueOf(page));
		// The page size is fixed at 10 here and in the other list queries, so callers only choose
		// the page number.
		params.put("pageSize", "10");
		RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem,
					int actionId) {
				if (successflag) {
					try {
						// Any exception while reading a record abandons the whole page and is
						// reported as a failure, so no partial list reaches the listener.
						List<ResultItem> result = resultItem.getItems("data");
						List<UserEvaluateBean> evaluate = new ArrayList<UserEvaluateBean>();
						for (int i = 0; i < result.size(); i++) {
							UserEvaluateBean user = new UserEvaluateBean();
							user.setAppraisalId(result.get(i).getIntValue("appraisalId"));
							// The user fields come from userVO, whereas getEvaluate reads them
							// from targetUserVO.
							ResultItem item = result.get(i).getItem("userVO");
							user.setUserId(item.getIntValue("userId"));
							user.setUsername(item.getString("username"));
							user.setLevel(result.get(i).getIntValue("level"));
							user.setContent(result.get(i).getString("content"));
							user.setAnonymous(result.get(i).getIntValue("anonymous"));
							user.setCreationDate(result.get(i).getLongValue("creationDate"));
							evaluate.add(user);
						}
						serviceListener.onRequestServiceSuccess(evaluate);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					// An unsuccessful reply reports null instead of an exception, so listeners
					// must accept a null cause.
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	
	/**
	 * 发起人评价（包括申请入队评价）
	 * @param userEvaluate
	 */
	public void setSponsorComment(UserEvaluateBean userEvaluate){
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "040201");
		params.put("userId", CysaBexApp.getLoginUserId());
		// toUserId, level and anonymous are sent as strings of their int values, for example
		// anonymous 1 becomes "1".
		params.put("toUserId", String.valueOf(userEvaluate.getUserId()));
		params.put("level",String.valueOf(userEvaluate.getLevel()));
		params.put("anonymous",String.valueOf(userEvaluate.getAnonymous()));
		// The content text goes in a separate RequestMap, which is handed to the three-argument
		// addRequestEntity rather than placed in params.
		RequestMap requestMap = new RequestMap();
		requestMap.put("content", userEvaluate.getContent());
		RequestUtils.addRequestEntity(params, requestMap, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem,
					int actionId) {
				try {
					// Success carries the raw result string from the reply, and the listener
					// interprets it; any exception while reading it goes to
					// onRequestServiceFailed.
					String result = resultItem.getString("result");
					serviceListener.onRequestServiceSuccess(result);
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
			}
		});
	}
	
	/**
	 * 查询用户评价列表
	 * @param page
	 */
	public void getEvaluate(int page){
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "040205");
		params.put("userId", CysaBexApp.getLoginUserId());
		params.put("page", String.valueOf(page));
		params.put("pageSize", "10");
		RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem,
					int actionId) {
				if (successflag) {
					try {
						List<ResultItem> result = resultItem.getItems("data");
						List<UserEvaluateBean> evaluate = new ArrayList<UserEvaluateBean>();
						for (int i = 0; i < result.size(); i++) {
							UserEvaluateBean user = new UserEvaluateBean();
							user.setAppraisalId(result.get(i).getIntValue("appraisalId"));
							// Apart from this nested key (targetUserVO instead of userVO), the
							// record mapping matches getFriendCommentInfo field for field.
							ResultItem item = result.get(i).getItem("targetUserVO");
							user.setUserId(item.getIntValue("userId"));
							user.setUsername(item.getString("username"));
							user.setLevel(result.get(i).getIntValue("level"));
							user.setContent(result.get(i).getString("content"));
							user.setAnonymous(result.get(i).getIntValue("anonymous"));
							user.setCreationDate(result.get(i).getLongValue("creationDate"));
							evaluate.add(user);
						}
						serviceListener.onRequestServiceSuccess(evaluate);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					// As in the other queries, a failed reply passes null as the cause.
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}



	/**
	 * 查看队队员评价
	 * @param page
	 */
	public void lookOverTeamEvaluate(int page) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "040206");
		params.put("userId", CysaBexApp.getLoginUserId());
		params.put("page", String.valueOf(page));
		params.put("pageSize", "10");
		RequestUtils.addRequestEntity(params, new JsonRequestListener(context) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem,
					int actionId) {
				if (successflag) {
					try {
						List<ResultItem> result = resultItem.getItems("data");
						List<TeamEvaluateBean> teamEvaluate = new ArrayList<TeamEvaluateBean>();
						for (ResultItem teamBean: result) {
							TeamEvaluateBean teamEvaluateBean = new TeamEvaluateBean();
							// userId and count are read as ints and stored as strings, so a count
							// of 5 becomes "5"; TeamEvaluateAdapter concatenates it into its label
							// and puts userId into a Bundle.
							teamEvaluateBean.setUserId(String.valueOf(teamBean.getIntValue("userId")));
							teamEvaluateBean.setUserName(teamBean.getString("username"));
							teamEvaluateBean.setCount(String.valueOf(teamBean.getIntValue("count")));
							teamEvaluate.add(teamEvaluateBean);
						}
						
						// Uses the two-argument success overload with 1 first, unlike the
						// single-argument success calls in the other methods.
						serviceListener.onRequestServiceSuccess(1,teamEvaluate);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	} 
}
