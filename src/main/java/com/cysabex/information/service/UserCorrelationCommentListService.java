/*
 * Fetches, for the logged-in user, a paged list of news items tied to comments and turns the JSON
 * reply into UserCorrelationCommentListBean objects. getInformationCorrelationComment queues the
 * request through RequestUtils. The JsonRequestListener callback then walks the "data" array and
 * nests at most one InformationCommentBean, with its replies, under each entry. Both results and
 * failures leave only through the serviceListener passed to the constructor, so nothing is
 * returned to the caller directly.
 */
package com.cysabex.information.service;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.information.bean.InformationCommentBean;
import com.cysabex.information.bean.InformationReplyBean;
import com.cysabex.information.bean.UserCorrelationCommentListBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心跟评论相关资讯的数据获取
 */
public class UserCorrelationCommentListService extends BaseService {
	/**
	 * The serviceListener used in the callback below is the one handed in here through
	 * BaseService.
	 */
	public UserCorrelationCommentListService(Context ctx,
			ServiceListener listner) {
		super(ctx, listner);
	}
	
	/**
	 * 个人中心获取跟评论相关的资讯列表
	 * @param page 页码
	 * @param pageSize 每页条数
	 */
	public void getInformationCorrelationComment(int page,int pageSize) {
		// LinkedHashMap keeps the parameters in the order they are put. page and pageSize go out
		// as decimal text, so page 2 becomes "2", and neither is range-checked.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("requestType", "050111");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("page", page + "");
		map.put("pageSize", pageSize + "");
		RequestUtils.addRequestEntity(map, new JsonRequestListener(
				context) {
			@Override
			public void resultHandle(boolean successflag,
					ResultItem resultItem, int actionId) {
				// A false successflag skips parsing and reports failure with a null exception, so
				// listeners must accept a null argument.
				if (successflag) {
					// Any exception raised while walking the reply is caught below and turned into
					// a failure, so a partly built list is never delivered.
					try {
						// 解析返回的数据到集合
						List<UserCorrelationCommentListBean> list = new ArrayList<UserCorrelationCommentListBean>();
						// 拿到data数据集合
						List<ResultItem> groupList = resultItem.getItems(
								"data");
						for (ResultItem correlationCommentItem : groupList) {
							//new出评论相关资讯的bean对象
							UserCorrelationCommentListBean userCorrelationCommentListBean = new UserCorrelationCommentListBean();
							// Ids and times are read as numbers and stored as their decimal text;
							// for example, a userId of 42 becomes "42".
							userCorrelationCommentListBean.setUserId(String.valueOf(correlationCommentItem
									.getIntValue("userId")));
							userCorrelationCommentListBean.setUsername(correlationCommentItem.getString(
									"username"));
							userCorrelationCommentListBean.setContent(correlationCommentItem
									.getString("content"));
							userCorrelationCommentListBean.setCreateDate(String.valueOf(correlationCommentItem
									.getLongValue("createDate")));
							userCorrelationCommentListBean.setFromCommentId(String.valueOf(correlationCommentItem
									.getIntValue("fromCommentId")));
							
							ResultItem newsItem = correlationCommentItem
									.getItem("news");
							// When "news" is absent, the news id, title, image path and news path
							// simply stay unset on the bean.
							if (newsItem!=null) {
								userCorrelationCommentListBean.setNewsItemId(String.valueOf(newsItem
										.getIntValue("newsItemId")));
								userCorrelationCommentListBean.setTitle(newsItem.getString(
										"title"));
								userCorrelationCommentListBean.setImagePath(newsItem.getString("imagePath"));
								userCorrelationCommentListBean.setNewsPath(newsItem.getString("newsPath"));
							}
							
							ResultItem newsCommentItem = correlationCommentItem
									.getItem("newsComment");
							// The comment list is always set, even when empty, and it holds at
							// most one comment: the one found under "newsComment".
							List<InformationCommentBean> commentItems = new ArrayList<InformationCommentBean>();
							if (newsCommentItem!=null) {
								InformationCommentBean informationCommentBean=new InformationCommentBean();
								informationCommentBean.setCommentId(String.valueOf(newsCommentItem
										.getIntValue("commentId")));
								// The commenter is copied into a fresh UserInfoBean that keeps
								// only its id and name.
								ResultItem commentVO=newsCommentItem.getItem("userVO");
								UserInfoBean userInfoBean1=new UserInfoBean();
								userInfoBean1.setUserId(String.valueOf(commentVO.getIntValue("userId")));
								userInfoBean1.setUserName(commentVO.getString("username"));
								informationCommentBean.setUserVO(userInfoBean1);
								informationCommentBean.setContent(newsCommentItem.getString("content"));
							    informationCommentBean.setCommentTime(String.valueOf(newsCommentItem
							    		.getLongValue("commentTime")));
								List<ResultItem> replyItems = newsCommentItem
										.getItems("newsCommentReplyList");
								ArrayList<InformationReplyBean> replyList = new ArrayList<InformationReplyBean>();
								// Each reply copies both its author (userVO) and the user it
								// answers (targetUserVO) into separate UserInfoBeans with just id
								// and name. Replies keep the server's order.
								for (ResultItem item : replyItems) {
									InformationReplyBean informationReplyListBean=new InformationReplyBean();
									informationReplyListBean.setReplyId(String.valueOf(item
											.getIntValue("replyId")));
									informationReplyListBean.setTargetCommentId(String.valueOf(item
											.getIntValue("targetCommentId")));
									informationReplyListBean.setContent(item.getString("content"));
							    	informationReplyListBean.setReplyTime(String.valueOf(item
							    			.getLongValue("replyTime")));
							    	ResultItem childItemUserVo=item.getItem("userVO");
									UserInfoBean userVO = new UserInfoBean();
									userVO.setUserId(String.valueOf(childItemUserVo.getIntValue("userId")));
									userVO.setUserName(childItemUserVo.getString("username"));	
									informationReplyListBean.setUserVo(userVO);
									ResultItem childItemTargetUserVO=item.getItem("targetUserVO");
									UserInfoBean targetUserVO = new UserInfoBean();
									targetUserVO.setUserId(String.valueOf(childItemTargetUserVO.getIntValue("userId")));
									targetUserVO.setUserName(childItemTargetUserVO.getString("username"));	
									informationReplyListBean.setTargetUserVO(targetUserVO);
									replyList.add(informationReplyListBean);
								}
								informationCommentBean.setReplyCommentList(replyList);
								commentItems.add(informationCommentBean);
							}
							userCorrelationCommentListBean.setCommentList(commentItems);
							// Entries keep the order of the data array. Once all are added, the
							// whole list goes to the listener in one call with the fixed id 14,
							// and an empty array yields an empty list.
							list.add(userCorrelationCommentListBean);
						}
						// 将评论相关资讯列表传入activity界面
						serviceListener
								.onRequestServiceSuccess(
										14, list);
					} catch (Exception e) {
						// The caught exception is passed on, unlike the null sent when the request
						// itself fails.
						serviceListener.onRequestServiceFailed(e);
					}
				} else {
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});

	}
}
