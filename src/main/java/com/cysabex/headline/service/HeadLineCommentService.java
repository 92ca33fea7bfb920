/*
 * Wraps the headline comment calls to the server: posting a comment, deleting one, and fetching a
 * page of comments related to the logged-in user. Each method fills an ordered map of request
 * fields, starting with the request type code. It hands that map to RequestUtils, along with any
 * body in a RequestMap and an anonymous JsonRequestListener whose resultHandle runs on the reply.
 * Results go to the inherited serviceListener with an integer code naming the call (3, 5 or 13).
 * Posting and deleting also report to the caller's own ServiceSuccessListener.
 */
package com.cysabex.headline.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineCommentReplyBean;
import com.cysabex.headline.bean.HeadLineCorrelationCommentBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HeadLineCommentService extends BaseService{

	/**
	 * Both arguments go to BaseService; the methods below use the inherited context and
	 * serviceListener.
	 */
	public HeadLineCommentService(Context ctx, ServiceListener listner) {
		super(ctx, listner);
	}
	//发表评论
	public void sendHeadLineComment(String headLineId, String content, final ServiceSuccessListener successListener){
		// LinkedHashMap keeps insertion order, so requestType goes first, then headlineId, then
		// userId.
		Map<String , String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040104");
		map.put("headlineId", headLineId);
		map.put("userId", CysaBexApp.getLoginUserId());
		// The comment text travels in a separate RequestMap, passed through the three-argument
		// addRequestEntity.
		RequestMap requestMap = new RequestMap();
		requestMap.put("content", content);
		RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context){
			// A field of the listener, so it starts at 0 before the reply is read.
			private int commentId;
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				try {
					// Reads the commentId entry nested under the reply's data item.
					commentId = resultItem.getItem("data").getIntValue("commentId");
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
				// Code 3 goes to the shared listener, and the caller's listener then gets the same
				// id.
				serviceListener.onRequestServiceSuccess(3, commentId);
				successListener.onRequestServiceSuccess(commentId);
			}
			
		});
	}

	//删除评论
	public void delHeadLineComment(String commentId, final ServiceSuccessListener successListener){
		Map<String , String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040105");
		map.put("commentId", commentId);
		// No body map here; only the ordered fields are sent.
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			private int result;
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				try {
					// The result arrives as a string and is parsed, so "1" becomes 1; text that is
					// not a number throws into the catch.
					result = Integer.valueOf(resultItem.getString("result"));
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
				}
				// Code 5 carries the deletion result to the shared listener.
				serviceListener.onRequestServiceSuccess(5, result);
				successListener.onRequestServiceSuccess(result);
			}
			
		});
	}
	
	//获取相关评论
	public void getCorrelationCommentData(int page){
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "040111");
		map.put("userId", CysaBexApp.getLoginUserId());
		// The page number is sent as text with a fixed page size, e.g. page 2 gives "page"="2" and
		// "pageSize"="10".
		map.put("page", page+"");
		map.put("pageSize", "10");
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				// A reply is parsed only when the request succeeded; otherwise failure is reported
				// with a null exception.
				if(successflag){
					try {
						List<HeadLineCorrelationCommentBean> lists = new ArrayList<HeadLineCorrelationCommentBean>();
						//评论数组
						List<ResultItem> items = resultItem.getItems("data");
						for (ResultItem myResultItem : items) {
							HeadLineCorrelationCommentBean headLineCorrelationCommentBean = new HeadLineCorrelationCommentBean();
							// Ids and timestamps are read as numbers and stored as strings, e.g.
							// userId 42 becomes "42", and createDate is read as a long.
							headLineCorrelationCommentBean.setUserId(String.valueOf(myResultItem.getIntValue("userId")));
							headLineCorrelationCommentBean.setUsername(myResultItem.getString("username"));
							headLineCorrelationCommentBean.setContent(myResultItem.getString("content"));
							headLineCorrelationCommentBean.setCreateDate(String.valueOf(myResultItem.getLongValue("createDate")));
							headLineCorrelationCommentBean.setFromCommentId(String.valueOf(myResultItem.getIntValue("fromCommentId")));
							//对应相关资讯
							ResultItem headline = myResultItem.getItem("headline");
							// Without a headline item, none of the headline fields are set and no
							// image list is attached.
							if(headline!=null){
								// The key is read as headlindId, matching the bean's setter.
								headLineCorrelationCommentBean.setHeadlindId(String.valueOf(headline.getIntValue("headlindId")));
								headLineCorrelationCommentBean.setHeadlindContent(headline.getString("content"));
								headLineCorrelationCommentBean.setHeadlineUserId(String.valueOf(headline.getIntValue("userId")));
								headLineCorrelationCommentBean.setHeadlineUserName(headline.getString("username"));
								//相关资讯图片
								ResultItem imageItems = headline.getItem("headlineImage");
									List<ImageBean> imagePaths = new ArrayList<ImageBean>();
									if(imageItems!=null){
										ImageBean imageBean = new ImageBean();
										// The path is converted by
										// FileUtils.getDownLoadSmalImagePath before it is stored;
										// height and width stay as strings.
										imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageItems.getString("imagePath")));
										imageBean.setImageHeight(imageItems.getString("imageHeight"));
										imageBean.setImageWidth(imageItems.getString("imageWidth"));
										imagePaths.add(imageBean);
									}
									headLineCorrelationCommentBean.setHeadLineImages(imagePaths);
							}
							
							//相关评论列表
							ResultItem commentItems = myResultItem.getItem("headlineComment");
							List<HeadLineCommentBean> comments = new ArrayList<HeadLineCommentBean>();
							if(commentItems!=null){
									HeadLineCommentBean headLineCommentBean = new HeadLineCommentBean();
									headLineCommentBean.setCurrentCommentId(String.valueOf(commentItems.getIntValue("commentId")));
									headLineCommentBean.setCommentUserId(String.valueOf(commentItems.getIntValue("userId")));
									headLineCommentBean.setCurrentUserName(commentItems.getString("username"));
									headLineCommentBean.setCommentContent(commentItems.getString("content"));
									// The comment and its replies use the key creationDate, while
									// the outer item uses createDate.
									headLineCommentBean.setCommentTime(String.valueOf(commentItems.getLongValue("creationDate")));
									//相关评论列表回复数组
									List<ResultItem> replyItems = commentItems.getItems("headlineReply");
									List<HeadLineCommentReplyBean> commentReplys = new ArrayList<HeadLineCommentReplyBean>();
									for (ResultItem commentReplyResultItem : replyItems) {
										HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
										headLineCommentReplyBean.setReplyId(String.valueOf(commentReplyResultItem.getIntValue("replyId")));
										headLineCommentReplyBean.setCommentReplyId(String.valueOf(commentReplyResultItem.getIntValue("targetCommentId")));
										// The replying user's id is stored through
										// setCurrentReplyCommentId.
										headLineCommentReplyBean.setCurrentReplyCommentId(String.valueOf(commentReplyResultItem.getIntValue("userId")));
										headLineCommentReplyBean.setReplyUserName(commentReplyResultItem.getString("username"));
										headLineCommentReplyBean.setTargetUserId(String.valueOf(commentReplyResultItem.getIntValue("targetUserId")));
										headLineCommentReplyBean.setTargetUserName(commentReplyResultItem.getString("targetUsername"));
										headLineCommentReplyBean.setReplyContent(commentReplyResultItem.getString("content"));
										headLineCommentReplyBean.setReplyTime(String.valueOf(commentReplyResultItem.getLongValue("creationDate")));
										commentReplys.add(headLineCommentReplyBean);
									}
									headLineCommentBean.setmHeadLineCommentReplyBean(commentReplys);
									comments.add(headLineCommentBean);
								}
							headLineCorrelationCommentBean.setHeadLineComments(comments);
							lists.add(headLineCorrelationCommentBean);
						}
						
						// Code 13 delivers the whole page; any exception thrown while building it
						// goes to onRequestServiceFailed instead.
						serviceListener.onRequestServiceSuccess(13, lists);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}
			
		});
	}
}
