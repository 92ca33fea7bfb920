/*
 * Sends requests for a user's info entries and the name options they use, and routes the replies
 * to the shared ServiceListener. Four public methods each build a parameter map with their own
 * requestType and action id from 1 to 4: list names, add, update and delete. List, add and update
 * also send a content map. The inner Listener reads the action id that comes back with a reply to
 * choose how to parse it, so the ids set here and the cases in resultHandle must match.
 */
package com.cysabex.personalcenter.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.personalcenter.bean.MessageNameBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageNameService extends BaseService {

	/**
	 * Created once in the constructor and shared by all four requests.
	 */
	private Listener listener;
	public MessageNameService(Context activity, ServiceListener listner) {
		super(activity, listner);
		listener=new Listener(activity);
	}
	
	/**
	 * 消息名称列表
	 * @param searchContent
	 * @param page
	 */
	public void getMessageNameList(String searchContent,int page){
		int actionId=1;//获取消息操作Id
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020026");
		// The industry id is read from the app's base info at call time, so getBaseInfo() must
		// return non-null here or the call throws.
		params.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
		params.put("page", page+"");
		// The page size is always 10, whatever the caller wants.
		params.put("pageSize", "10");
		RequestMap content=new RequestMap();
		// The search text travels in the body, while the paging values stay as parameters.
		content.put("searchContent", searchContent);
		
		requestService(actionId, params, content);
		
	}
	
	/**
	 * 用户新增消息
	 * @param infoName
	 * @param infoValue
	 * @param infoOpen
	 * @param infoTag
	 */
	public void userNewAddMessage(String infoName,String infoValue,String infoOpen,String infoTag,String infoNameId,
			String infoOpenUser, String infoType){
		int actionId=2;//消息数据新增
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020027");
		// Adding uses the logged-in user's id, whereas an update identifies the entry by infoId
		// instead.
		params.put("userId", CysaBexApp.getLoginUserId());//当前登录的用户
		// infoOpen is sent as a parameter while the other fields go in the content body, and
		// userUpdataInFo uses the same split.
		params.put("infoOpen", infoOpen);//信息是否公开的标志
		RequestMap content=new RequestMap();
		content.put("infoTag", infoTag);
		content.put("infoNameId", infoNameId);//消息名_Id
		content.put("infoOpenUser", infoOpenUser);//信息公开给哪些用户看到
		content.put("infoType", infoType);
		content.put("infoName", infoName);
		content.put("infoValue", infoValue);
		
		requestService(actionId, params, content);
		
		
	}
	
	/**
	 * 用户更新消息
	 * @param infoId
	 * @param infoName
	 * @param infoValue
	 * @param infoOpen
	 * @param infoTag
	 */
	public void userUpdataInFo(String infoId,String infoName,String infoValue,String infoOpen,String infoTag,String infoNameId,
			String infoOpenUser, String infoType){
		int actionId=3;//用户更新名片
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020028");
		params.put("infoId", infoId);//消息Id
		params.put("infoOpen", infoOpen);//信息是否公开的标志
		RequestMap content=new RequestMap();
		content.put("infoTag", infoTag);
		content.put("infoNameId", infoNameId);//消息名_id
		content.put("infoOpenUser", infoOpenUser);//信息公开给哪些用户看到
		content.put("infoType", infoType);
		content.put("infoName", infoName);
		content.put("infoValue",infoValue);
		
		requestService(actionId, params, content);
	}
	
	/**
	 * 删除信息
	 * @param infoId
	 */
	public void deleteMessage(String infoId){
		int actionId=4;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("requestType", "020029");
		params.put("infoId", infoId);
		
		// Delete sends no body, so it uses the two-argument overload.
		requestService(actionId, params);
		
		
	}
	
	
	
	/**
	 * @param actionId
	 * @param params
	 * @param content
	 */
	private void requestService(int actionId, Map<String, String> params,RequestMap content) {
		
		RequestUtils.addRequestEntity(params, content, actionId, listener);
		
	}

	/**
	 * @param actionId
	 * @param params
	 */
	private void requestService(int actionId, Map<String, String> params) {
		
		RequestUtils.addRequestEntity(params, actionId, listener);
		
	}
	private class Listener extends JsonRequestListener{

		public Listener(Context activity) {
			super(activity);
		}
		
		@Override
		public void resultHandle(boolean success, ResultItem resultItem, int actionId) {
			try {
				String result=resultItem.getString("result");
				if (success) {
					// Only the add branch fills this in; it stays null for the other actions.
					ResultItem item=null;
					switch (actionId) {
					// Listing turns every element of the reply's data array into a MessageNameBean
					// through getMessageList.
					case 1:
						//获取信息名称
						serviceListener.onRequestServiceSuccess(actionId,
								MessageNameBean.getMessageList(resultItem));
						break;
					case 2:
						//新增信息
						item=resultItem.getItem("data");
						int infoId=item.getIntValue("infoId");
						serviceListener.onRequestServiceSuccess(actionId,infoId);
						break;
					case 3:
						//更新信息
						serviceListener.onRequestServiceSuccess(
								actionId,result);
						break;
					case 4:
						//删除信息
						serviceListener.onRequestServiceSuccess(
								actionId,result);
						break;
					}
				} else {
					// Failure replies go to the one-argument callback with only the result text
					// and no action id.
					serviceListener.onRequestServiceSuccess(result);
				}
			} catch (Exception e) {
				// Exceptions from parsing any of the four replies end up here and are passed to
				// onRequestServiceFailed.
				serviceListener.onRequestServiceFailed(e);
			}
		}
		
	}

}
