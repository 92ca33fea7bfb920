/*
 * Sends a reply to a headline comment and deletes replies. Each method builds an ordered map of
 * request fields and passes it to RequestUtils with an anonymous JsonRequestListener. Its
 * resultHandle reports to the inherited serviceListener, with code 4 for a reply and 6 for a
 * deletion, and to the caller's ServiceSuccessListener.
 */
package com.cysabex.headline.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class HeadLineReplyService extends BaseService{

	public HeadLineReplyService(Context ctx,ServiceListener listner) {
		super(ctx, listner);
	}
	//回复评论
	public void sendHeadLineReply(String commentId,String content,String targetUserId, final ServiceSuccessListener successListener){
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040106");
		// The comment replied to goes out as targetCommentId and its author as targetUserId; the
		// sender is the logged-in user.
		map.put("targetCommentId", commentId);
		map.put("targetUserId", targetUserId);
		map.put("userId", CysaBexApp.getLoginUserId());
		RequestMap requestMap = new RequestMap();
		requestMap.put("content", content);
		RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context){
			private int replyId;

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try {
						// The new id is the replyId entry nested under the reply's data item.
						replyId = resultItem.getItem("data").getIntValue("replyId");
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
					serviceListener.onRequestServiceSuccess(4, replyId);
					successListener.onRequestServiceSuccess(replyId);
				}else{
					// On an unsuccessful request the shared listener still gets code 4, but with
					// 0, and the caller's listener is not called.
					serviceListener.onRequestServiceSuccess(4, 0);
				}
			}
			
		});
	}
	
	//删除回复
	public void delHeadLineReply(String replyId,final ServiceSuccessListener successListener){
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040107");
		map.put("replyId", replyId);
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			
			private int result;

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				try {
					// The result arrives as a string and is parsed, so "1" becomes 1.
					result = Integer.valueOf(resultItem.getString("result"));
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
				serviceListener.onRequestServiceSuccess(6, result);
				successListener.onRequestServiceSuccess(result);
			}
			
		});
	}
	
	
}
