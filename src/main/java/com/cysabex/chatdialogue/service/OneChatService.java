/*
 * Single-chat variant of ChatServer that pages through the message history between the logged-in
 * user and one friend. getMessageList posts the request through RequestUtils. On a reply whose
 * result is 200, it parses the reply with ChatMessageBean, hands the list to the inherited
 * serviceListener and then saves it through the inherited chatDao.
 */
package com.cysabex.chatdialogue.service;

import android.content.Context;

import com.cysabex.chatdialogue.bean.ChatMessageBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.bo.ChatBo;
import com.cysabex.chatdialogue.dao.ChatDao;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 单聊服务类
 */
public class OneChatService extends ChatServer {

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param listner 监听器
     * @param friendId 用户ID
     * @param chatBo
     * @param chatDao
     */
    public OneChatService(Context ctx, ServiceListener listner, String friendId, ChatBo chatBo, ChatDao chatDao) {
        // The friend ID becomes tagId and is sent as toUserId.
        super(ctx, listner, friendId, chatBo, chatDao);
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
        // This is the same guard as in the group service: with type 2, a maxId of 1 or less sends
        // no request and triggers no callback.
        if ((type != 2) || (maxId > 1)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("requestType", "020011");
            // Both sides of the conversation are sent: the logged-in user as userId and the friend
            // as toUserId.
            params.put("userId", CysaBexApp.getLoginUserId());
            params.put("toUserId", tagId);
            params.put("messageId", new StringBuilder(String.valueOf(maxId)).toString());
            params.put("type", new StringBuilder(String.valueOf(type)).toString());
            params.put("page", new StringBuilder(String.valueOf(pageNo)).toString());
            params.put("pageSize", BaseBo.pageSize);
            RequestUtils.addRequestEntity(params, 0, new JsonRequestListener(context) {
                @Override
                public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                    if (successflag && (resultItem.getIntValue("result") == 200)) {
                        try {
                            List<MessageBean> dataList = ChatMessageBean.getMessageList(resultItem, localIdList);
                            serviceListener.onRequestServiceSuccess(dataList);
                            // Parsing, the callback and the save share one try block, so an
                            // exception from any of them is reported as a failure.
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
}
