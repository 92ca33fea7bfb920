/*
 * Carries out comment operations on a news item: posting, listing a page with nested replies,
 * deleting and praising. Each method fills an insertion-ordered map with a request type and ids,
 * queues it through RequestUtils.addRequestEntity, and handles the reply in an anonymous
 * JsonRequestListener that turns the JSON into beans. Results go to the shared serviceListener
 * from BaseService, tagged with an integer code (3 post, 4 list, 5 delete, 9 praise) so one
 * listener can tell the calls apart. Failures go to onRequestServiceFailed.
 */
package com.cysabex.information.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.information.bean.InformationCommentBean;
import com.cysabex.information.bean.InformationReplyBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InformationCommentService extends BaseService {

    public InformationCommentService(Context ctx, ServiceListener listner) {
        super(ctx, listner);
    }

    /**发表评论
     * @param content 评论内容
     * @param newsItemId 资讯id*/
    public void sendCommentContent(String content, String newsItemId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "050106");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("newsItemId", newsItemId);
        // The comment text is kept out of the string map. It is passed in its own RequestMap
        // through the three-argument addRequestEntity overload, separate from the typed
        // parameters.
        RequestMap requestMap = new RequestMap();
        requestMap.put("content", content);
        RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context) {
            // Field of the anonymous listener, assigned inside the try so it is still set when the
            // success callback runs after the block.
            private InformationCommentBean informationCommentBean;

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                try {

                    informationCommentBean = new InformationCommentBean();
                    // Only the new comment id is filled in: data.commentId is read as an int and
                    // turned into text, so 42 becomes "42". If reading it throws, the catch
                    // reports failure and returns before the success callback.
                    informationCommentBean.setCommentId(String.valueOf(resultItem.getItem("data").getIntValue("commentId")));
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                    return;
                }
                serviceListener.onRequestServiceSuccess(3, informationCommentBean);
            }
        });
    }

    /**获取评论列表
     * @param pageNo 页码
     * @param pageSize 页长度
     * @param newsItemId 资讯id*/
    public void obtainCommentData(int pageNo, int pageSize, String newsItemId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("requestType", "050107");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("newsItemId", newsItemId);
        // Page number and size are sent as decimal text, e.g. pageNo 2 becomes "2".
        map.put("pageNum", pageNo + "");
        map.put("pageSize", pageSize + "");
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag,
                                     ResultItem resultItem, int actionId) {
                // A false successflag reports failure with a null exception, so listeners must
                // accept null there.
                if (successflag) {
                    try {
                        List<InformationCommentBean> list = new ArrayList<InformationCommentBean>();
                        // Each element of the data array becomes one comment bean, in server
                        // order.
                        List<ResultItem> groupList = resultItem.getItems("data");
                        for (ResultItem groupResultItem : groupList) {
                            InformationCommentBean informationCommentListBean = new InformationCommentBean();
                            informationCommentListBean.setCommentId(String.valueOf(groupResultItem.getIntValue("commentId")));
                            informationCommentListBean.setContent(groupResultItem.getString("content"));
                            // commentTime is read as a long and stored as its digit string. The
                            // praise count and praise flag are likewise stored as text of their
                            // int values.
                            informationCommentListBean.setCommentTime(String.valueOf(groupResultItem.getLongValue("commentTime")));
                            informationCommentListBean.setPraiseNum(String.valueOf(groupResultItem.getIntValue("praiseNum")));
                            informationCommentListBean.setIsClickPraise(String.valueOf(groupResultItem.getIntValue("isClickPraise")));
                            // The reply list starts empty so replies can be appended below, and a
                            // comment without replies carries an empty list.
                            informationCommentListBean.setReplyCommentList(new ArrayList<InformationReplyBean>());
                            // The author comes from the nested userVO object. Any exception while
                            // reading a comment or its replies aborts the whole page through the
                            // catch, so no partial list is delivered.
                            ResultItem groupitem = groupResultItem.getItem("userVO");
                            UserInfoBean userInfoBean = new UserInfoBean();
                            userInfoBean.setUserId(groupitem.getString("userId"));
                            userInfoBean.setUserName(groupitem.getString("username"));
                            informationCommentListBean.setUserVO(userInfoBean);

                            // Replies are parsed only when ValueUtil.isListVlaue accepts the
                            // string form of newsCommentReplyList. Otherwise the comment keeps its
                            // empty reply list.
                            if (ValueUtil.isListVlaue(groupResultItem.getString("newsCommentReplyList"))) {
                                List<ResultItem> childList = groupResultItem.getItems("newsCommentReplyList");
                                for (ResultItem childResultItem : childList) {
                                    InformationReplyBean informationReplyListBean = new InformationReplyBean();
                                    informationReplyListBean.setReplyId(String.valueOf(childResultItem.getIntValue("replyId")));
                                    informationReplyListBean.setTargetCommentId(String.valueOf(childResultItem.getIntValue("targetCommentId")));
                                    informationReplyListBean.setContent(childResultItem.getString("content"));
                                    informationReplyListBean.setReplyTime(String.valueOf(childResultItem.getLongValue("replyTime")));

                                    // Each reply records two users: the author from userVO and the
                                    // user being replied to from targetUserVO.
                                    ResultItem childItemUserVo = childResultItem.getItem("userVO");
                                    UserInfoBean userVO = new UserInfoBean();
                                    userVO.setUserId(childItemUserVo.getString("userId"));
                                    userVO.setUserName(childItemUserVo.getString("username"));
                                    informationReplyListBean.setUserVo(userVO);

                                    ResultItem childItemTargetUserVO = childResultItem.getItem("targetUserVO");
                                    UserInfoBean targetUserVO = new UserInfoBean();
                                    targetUserVO.setUserId(childItemTargetUserVO.getString("userId"));
                                    targetUserVO.setUserName(childItemTargetUserVO.getString("username"));
                                    informationReplyListBean.setTargetUserVO(targetUserVO);

                                    informationCommentListBean.getReplyCommentList().add(informationReplyListBean);
                                }
                            }

                            list.add(informationCommentListBean);

                        }

                        // An empty data array still succeeds, delivering an empty list under code
                        // 4.
                        serviceListener.onRequestServiceSuccess(4, list);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }
        });

    }

    /**删除评论
     * @param commentId 评论id*/
    public void deleteGroupItem(String commentId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "050108");
        // Only the comment id is sent; unlike the other calls here, no user id is added.
        map.put("commentId", commentId);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            private String result;

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                // As with the other single-result calls, the outcome depends only on whether
                // reading "result" throws; successflag is not checked.
                try {

                    result = resultItem.getString("result");
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                    return;
                }
                serviceListener.onRequestServiceSuccess(5, result);
            }
        });
    }

    /**点赞
     * @param commentId 评论id*/
    public void obtainCommentDianZan(String commentId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Praises a comment on behalf of the logged-in user. The server's "result" string is
        // passed back with code 9.
        map.put("requestType", "050105");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("commentId", commentId);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            private String result;

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                try {

                    result = resultItem.getString("result");

                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                    return;
                }
                serviceListener.onRequestServiceSuccess(9, result);
            }
        });
    }
}
