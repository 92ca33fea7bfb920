/*
 * Sends the two verification-information requests, a paged list fetch and a single-item delete,
 * and reports each result to the ServiceListener given at construction. Each method builds a fresh
 * parameter map, stores it in the shared params field and queues it through RequestUtils with its
 * own action id, 1 for the list and 2 for the delete. The response arrives later in a
 * JsonRequestListener callback. That callback turns it into either onRequestServiceSuccess with
 * the matching id or onRequestServiceFailed.
 */
package com.cysabex.relationship.service;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.relationship.bean.ApplyFriendAddGroupBean;
import com.cysabex.relationship.utils.RelationShipJsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 验证信息Service
 *
 */
public class AuditInformationService extends BaseService{

	/**
	 * 请求集合
	 */
	private LinkedHashMap<String, String> params; 
	
	/**
	 * 构造方法
	 * @param ctx
	 * @param listner
	 */
	public AuditInformationService(Context ctx, ServiceListener listner) {
		super(ctx, listner);
	}
	
	/**
	 * 获取验证信息列表
	 * @param pageNum 页数
	 */
	public void getAuditInformationList(int pageNum) {
		params = new LinkedHashMap<String, String>();
		params.put("requestType", "020001");
		params.put("userId", CysaBexApp.getLoginUserId());
		// Sent as text, so pageNum 3 becomes "3"; the page size is always 10 rows.
		params.put("pageNum", "" + pageNum);
		params.put("pageSize", "10");
		RequestUtils.addRequestEntity(params, 1, new JsonRequestListener(context) {
			
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					List<ApplyFriendAddGroupBean> list = new ArrayList<ApplyFriendAddGroupBean>();
					// If parsing throws, the exception goes to the failure callback and the return
					// stops the success callback from also firing.
					try {
						list = RelationShipJsonUtils.analysisAuditInformationList(resultItem.getItems("data"));
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
						return;
					}
					serviceListener.onRequestServiceSuccess(1, list);
				}else {
					// A failed request reports null rather than an exception, so listeners must
					// accept a null cause.
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	
	/**
	 * 删除某项验证信息
	 * @param verifyType 验证信息类型
	 * @param verifyId 验证信息或申请表单ID
	 */
	public void delItem(String verifyType, String verifyId) {
		params = new LinkedHashMap<String, String>();
		params.put("requestType", "020002");
		params.put("verifyType", verifyType);
		params.put("verifyId", verifyId);
		RequestUtils.addRequestEntity(params, 2, new JsonRequestListener(context) {
			
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					String result = resultItem.getString("result");
					// Passes the raw "result" string from the response unchanged, tagged with
					// action id 2 so callers can tell it from the list result.
					serviceListener.onRequestServiceSuccess(2, result);
				}else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
}
