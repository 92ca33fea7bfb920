/*
 * Keeps the business relationship between a customer and a sales manager in step with the server
 * and with a local BusinessShipDao. Which side the logged-in user plays depends on
 * CysaBexApp.getAppType(): CLIENTC sends the login id as customerId, and CLIENTS sends it as
 * salesId. Each method queues a request whose callback notifies the ServiceListener. On a
 * successful change, the callback also updates LoginUserBean or the DAO and queues a
 * ThreadManagerBo sync task of business data type. Listeners tell results apart by action id: 0
 * for the list, 5 for choosing a salesman, 2 for a delete, and the id-less overload for an add.
 */
package com.cysabex.relationship.service;

import android.content.Context;
import android.util.Log;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bean.BusinessShipBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.BusinessShipDao;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商务关系Service
 *
 */
public class BusinessShipService extends BaseService {

	/**
	 * 构造方法
	 * @param ctx
	 * @param listener
	 */
	public BusinessShipService(Context ctx, ServiceListener listener) {
		super(ctx, listener);
	}

	public BusinessShipService(Context ctx, ServiceListener listener, BusinessShipDao businessShipDao) {
		this(ctx, listener);
		this.businessShipDao = businessShipDao;
	}

	/**
	 * Only the three-argument constructor assigns this; with the two-argument constructor it stays
	 * null, so the list and delete callbacks need the three-argument form.
	 */
	private BusinessShipDao businessShipDao;
	
	private final String TAG = getClass().getName();

	/**
	 * 获取商务关系列表
	 */
	public void getBusinessList() {
		Log.i(TAG, "getBusinessList from service");
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The two app-type checks are independent; for any app type other than CLIENTC or CLIENTS
		// the map stays empty and is still sent.
		if (AppBean.AppType.CLIENTC == CysaBexApp.getAppType()) {
			map.put("requestType", "020205");
			map.put("customerId", CysaBexApp.getLoginUserId());
		}
		if (AppBean.AppType.CLIENTS == CysaBexApp.getAppType()) {
			map.put("requestType", "020204");
			map.put("salesId", CysaBexApp.getLoginUserId());
		}
		RequestUtils.addRequestEntity(map, 0, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {

				if (successflag) {
					try {
						List<UserInfoBean> list = null;
						list = BusinessShipBean.getSalesListBean(resultItem);
						// The listener is notified before the local save, so the UI gets the list
						// even if saving later throws; that exception would then also reach
						// onRequestServiceFailed.
						serviceListener.onRequestServiceSuccess(0, list);
						// Copies into a fresh ArrayList before handing the data to
						// saveServiceDataListToLocal.
						List<UserInfoBean> businessShipList = new ArrayList<UserInfoBean>();
						businessShipList.addAll(list);
						saveServiceDataListToLocal(businessShipDao, businessShipList);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				} else {

					String responseCode = resultItem.getString("result");
					// The error message is set from the code even for "202", before that code is
					// handled as an empty result below.
					CommonUtils.setErrorMessage(responseCode,
							R.array.network_result_code_select,
							R.array.network_result_explain_select);
					// Result "202" counts as having no relationships: every local row is deleted
					// and success is reported with an empty list instead of a failure.
					if (responseCode.equals("202")) {
						businessShipDao.deleteAllShip();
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
	 * 添加商务关系
	 */
	public void addBusinessShip(final String extendCode) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020202");
		map.put("salesExtendCode", extendCode);
		map.put("customerId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(map, 0, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					// The extend code is stored whenever the request succeeds, but the sales id
					// and the add sync task depend on the response carrying a "data" item.
					LoginUserBean.getInstance().setExtendCode(extendCode);
					ResultItem item = resultItem.getItem("data");
					if (item != null) {
						LoginUserBean.getInstance().setSalesId(item.getString("salesId"));
						ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Business, SynchDataBean.SynchData_OperationType.SynchData_OperationType_Add, null);
					}
					serviceListener.onRequestServiceSuccess(null);
				}else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}

	/**
	 * 为某个客户选定业务经理
	 */
	public void setSalesman(final String salesId){
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020206");
		map.put("salesId", salesId);
		map.put("customerId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(map, 0,
				new JsonRequestListener(context) {

					@Override
					public void resultHandle(boolean successflag,
							ResultItem resultItem, int actionId) {
						if(successflag){
							// Notifies the listener first, then records the chosen salesId and
							// queues a refresh sync task for business data.
							serviceListener.onRequestServiceSuccess(5, null);
							LoginUserBean.getInstance().setSalesId(salesId);
							ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Business, SynchDataBean.SynchData_OperationType.SynchData_OperationType_Refresh, null);
						}else{
							serviceListener.onRequestServiceFailed(null);
						}
						
					}
				});
	}
	
	/**
	 * 删除商务关系
	 * @param userId 为业务经理或客户Id（取决于AppType）
	 */
	public void delBusinessShip(final String userId) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "020203");
		// userId means the other party: for CLIENTC it is the sales manager, for CLIENTS it is the
		// customer, and the login id fills the other field.
		if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTC) {
			map.put("salesId", userId);
			map.put("customerId", CysaBexApp.getLoginUserId());
		} else if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTS) {
			map.put("salesId", CysaBexApp.getLoginUserId());
			map.put("customerId", userId);
		}
		map.put("operationType", CysaBexApp.getBaseInfo().getAppTypeNum());
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					// The local row is removed and a delete sync task keyed by userId is queued
					// before the listener hears success with action id 2.
					businessShipDao.deleteShip(userId);
					ThreadManagerBo.getInstance().addThread(SynchDataBean.Thread_DataType.Thread_DataType_Business, SynchDataBean.SynchData_OperationType.SynchData_OperationType_Delete, userId);
					serviceListener.onRequestServiceSuccess(2, null);
				}else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	
}
