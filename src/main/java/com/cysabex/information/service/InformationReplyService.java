/*
 * Posts and deletes replies to news comments. Both reply methods send the same request type with
 * caller-supplied user, target user and comment ids, plus the text in a separate RequestMap, and
 * they read back only the new reply id. They differ only in the code passed to serviceListener (6
 * or 8), which lets the caller tell which reply finished. Deleting a reply reports the server's
 * "result" string with code 7.
 */
package com.cysabex.information.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.information.bean.InformationReplyBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class InformationReplyService extends BaseService {

    public InformationReplyService(Context ctx, ServiceListener listner) {
        super(ctx, listner);
    }

    /**回复资讯评论
     * @param userId 用户id
     * @param targetUserId 发布人用户id
     * @param commentId 评论id
     * @param content 评论内容*/
    public void replyInformationComment(String userId, String targetUserId, String commentId, String content) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "050109");
        // The acting user id comes from the caller rather than from CysaBexApp.getLoginUserId(),
        // so it is whatever the caller passes.
        map.put("userId", userId);
        map.put("targetUserId", targetUserId);
        map.put("commentId", commentId);
        RequestMap requestMap = new RequestMap();
        requestMap.put("content", content);
        RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context) {
            private InformationReplyBean replyBeans;

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {

                try {

                    replyBeans = new InformationReplyBean();
                    // data.replyId is read as an int and stored as text, e.g. 17 becomes "17". If
                    // reading it throws, failure is reported and the success callback is skipped.
                    replyBeans.setReplyId(String.valueOf(resultItem.getItem("data").getIntValue("replyId")));
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                    return;
                }
                // Code 6 separates this result from replyChildComment's code 8. The bean carries
                // only the reply id.
                serviceListener.onRequestServiceSuccess(6, replyBeans);
            }
        });
    }

    /**回复评论
     * @param userId 用户id
     * @param targetUserId 发布人用户id
     * @param commentId 评论id
     * @param content 评论内容*/
    public void replyChildComment(String userId, String targetUserId, String commentId, String content) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Same request type and parameters as replyInformationComment; only the success code 8 in
        // the callback differs.
        map.put("requestType", "050109");
        map.put("userId", userId);
        map.put("targetUserId", targetUserId);
        map.put("commentId", commentId);
        RequestMap requestMap = new RequestMap();
        requestMap.put("content", content);
        RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(context) {
            private InformationReplyBean replyBeans;

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {

                try {

                    replyBeans = new InformationReplyBean();
                    replyBeans.setReplyId(String.valueOf(resultItem.getItem("data").getIntValue("replyId")));
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                    return;
                }
                serviceListener.onRequestServiceSuccess(8, replyBeans);
            }
        });
    }

    /**删除回复
     * @param replyId 回复id*/
    public void deleteChildItem(String replyId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "050110");
        // Only the reply id is sent; no user id is added.
        map.put("replyId", replyId);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            private String result;

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                // The outcome depends only on whether reading "result" throws; successflag is not
                // consulted.
                try {

                    result = resultItem.getString("result");
                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                    return;
                }
                serviceListener.onRequestServiceSuccess(7, result);
            }
        });
    }
}
