/*
 * Sends company requests to the server and turns the replies into listener callbacks. Each public
 * method builds a parameter map with a fixed requestType, sometimes adds a body map, and tags the
 * request with an action id: 1 for list, 2 for save, 3 for delete. The inner listener's
 * resultHandle switches on that same id to decide how to read the reply, so the ids in the senders
 * and in the handler must stay in step.
 */
package com.cysabex.personalcenter.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.personalcenter.bean.CompanyBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 公司
 */
public class CompanyService extends BaseService {
	/**
	 * One listener instance handles the replies to every request this service sends.
	 */
	private Linstener linstener;

	public CompanyService(Context activity, ServiceListener listner) {
		super(activity, listner);
		linstener = new Linstener(activity);
	}

	/**
	 * 获取公司列表
	 * 
	 * @param userId
	 */
	public void getCompanyData(String userId) {
		int actionId = 1;
		// LinkedHashMap keeps the parameters in insertion order, with requestType first.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020021");
		params.put("userId", userId);

		requestService(actionId, params);
	}

	/**
	 * 公司添加和更新
	 * 
	 * @param companyNameList
	 * @param companyPositionList
	 * @param comPanyBusinessList
	 */
	public void addAndUpdataCompanyData(String companyNameList,
			String companyPositionList, String comPanyBusinessList) {
		int actionId = 2;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020022");
		// The user id comes from the logged-in session here, while getCompanyData takes it as an
		// argument.
		params.put("userId", CysaBexApp.getLoginUserId());

		// The three list strings go in a separate content map, sent through the three-argument
		// overload.
		RequestMap content = new RequestMap();
		content.put("companyNameList", companyNameList);
		content.put("companyPositionList", companyPositionList);
		content.put("comPanyBusinessList", comPanyBusinessList);
		requestService(actionId, params, content);

	}

	/**
	 * 删除公司
	 * 
	 * @param recordId
	 */
	public void deleteCompany(String recordId) {
		int actionId = 3;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020032");
		params.put("recordId", recordId);

		requestService(actionId, params);
	}

	private void requestService(int actionId, Map<String, String> params,
			RequestMap content) {
		RequestUtils.addRequestEntity(params, content, actionId, linstener);
	}

	private void requestService(int actionId, Map<String, String> params) {
		RequestUtils.addRequestEntity(params, actionId, linstener);
	}

	/**
	 * listener
	 */
	private class Linstener extends JsonRequestListener {

		public Linstener(Context activity) {
			super(activity);
		}

		@Override
		public void resultHandle(boolean success, ResultItem resultItem,
				int actionId) {
			// Any exception raised while reading or parsing the reply is passed to
			// onRequestServiceFailed instead of propagating.
			try {
				// Read before the success check so both branches can pass it on.
				String result = resultItem.getString("result");
				if (success) {
					switch (actionId) {
					// Only the list reply is parsed into beans, through
					// CompanyBean.getCompanyListData; save and delete pass back just the result
					// string.
					case 1:
						// 获取公司列表
						serviceListener.onRequestServiceSuccess(actionId,
									CompanyBean.getCompanyListData(resultItem));
						break;
					case 2:
						// 新增，修改公司信息
						serviceListener.onRequestServiceSuccess(
								actionId,result);
						break;
					case 3:
						serviceListener.onRequestServiceSuccess(
								actionId,result);
						break;
					}
				} else {
					// On failure the single-argument callback gets the result text without an
					// action id.
					serviceListener.onRequestServiceSuccess(result);
				}
			} catch (Exception e) {
				serviceListener.onRequestServiceFailed(e);
			}
		}
	}


}
