/*
 * Group-chat variant of ChatServer that fetches a group's message history and its per-group unread
 * counts from the server through RequestUtils. Each method builds an ordered parameter map and
 * queues it with a JsonRequestListener, then answers asynchronously through a ServiceListener.
 * History goes to the inherited serviceListener and is then written to the local store through the
 * inherited chatDao. Unread counts go to the listener passed into the call. A reply counts as
 * success only when the transport succeeds and its result field is 200.
 */
package com.cysabex.chatdialogue.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.chatdialogue.bean.ChatListBean;
import com.cysabex.chatdialogue.bean.GroupChatMessageBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.bo.ChatBo;
import com.cysabex.chatdialogue.dao.ChatDao;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊服务类
 */
public class GroupChatService extends ChatServer {

    /**
     * 构造函数
     */
    public GroupChatService() {
    }

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param listner 监听器
     * @param groupNumber 群ID
     * @param chatBo
     * @param chatDao
     */
    public GroupChatService(Context ctx, ServiceListener listner, String groupNumber, ChatBo chatBo, ChatDao chatDao) {
        // The group number is stored as tagId, which getMessageList sends as groupId.
        super(ctx, listner, groupNumber, chatBo, chatDao);
    }

    /**
     * 获取聊天列表
     *
     * @param pageNo PageNo
     * @param maxId MessageId
     * @param type type
     * @param localIdList localIdList
     */
    @Override
    public void getMessageList(final int pageNo, final int maxId, final int type, final List<String> localIdList) {
        // The request is skipped when type is 2 and maxId is 1 or less. For example, type 2 with
        // maxId 1 sends nothing and never calls the listener, while type 2 with maxId 5, or type 1
        // with maxId 0, both proceed.
        if ((type != 2) || (maxId > 1)) {
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("requestType", "030116");
            param.put("groupId", tagId);
            // Numeric values are sent as decimal strings, so a maxId of 37 becomes "37".
            param.put("maxMessageId", new StringBuilder(String.valueOf(maxId)).toString());
            param.put("findType", new StringBuilder(String.valueOf(type)).toString());
            param.put("page", new StringBuilder(String.valueOf(pageNo)).toString());
            param.put("pageSize", BaseBo.pageSize);
            RequestUtils.addRequestEntity(param, 0, new JsonRequestListener(context) {
                @Override
                public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                    if (successflag && (resultItem.getIntValue("result") == 200)) {
                        try {
                            List<MessageBean> dataList = GroupChatMessageBean.getMessageList(resultItem, localIdList);
                            LogUtils.w("GroupChatServer", "Getting message from server, count = " + dataList.size());
                            // Listeners get the data before it is saved locally. An exception from
                            // parsing, from this callback or from the save lands in the catch
                            // below and is reported as a failure.
                            serviceListener.onRequestServiceSuccess(dataList);
                            saveServiceDataListToLocal(chatDao, dataList);
                        } catch (Exception e) {
                            serviceListener.onRequestServiceFailed(null);
                        }
                    } else {
                        serviceListener.onRequestServiceFailed(null);
                    }
                }
            });
        }
    }

    /**
     * 获取未读消息数
     *
     * @param ctx
     * @param listner
     * @param groupJsonData 群信息JSON数据
     */
    public void getNoReadMessageCount(Context ctx, final ServiceListener listner, String groupJsonData) {
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("requestType", "030119");
        param.put("userId", CysaBexApp.getLoginUserId());
        RequestMap optionParam = new RequestMap();
        optionParam.put("groupInfoJson", groupJsonData);
        // Results go to the listner argument rather than the inherited serviceListener.
        // groupJsonData travels in the separate option map instead of the main parameter map.
        RequestUtils.addRequestEntity(param, optionParam, 0, new JsonRequestListener(context) {
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                if (successflag && (resultItem.getIntValue("result") == 200)) {
                    try {
                        Map<String, ChatListBean> dataList = ChatListBean.getGroupChatNoReadMessageCount(resultItem);
                        listner.onRequestServiceSuccess(dataList);
                    } catch (Exception e) {
                        listner.onRequestServiceFailed(null);
                    }
                } else {
                    listner.onRequestServiceFailed(null);
                }
            }
        });
    }
}
