package com.cysabex.chatdialogue.service;

import android.content.Context;

import com.cysabex.chatdialogue.bo.ChatBo;
import com.cysabex.chatdialogue.dao.ChatDao;
import com.cysabex.common.base.BaseService;

import java.util.List;

/**
 * 聊天逻辑服务管理类
 */
public class ChatServer extends BaseService {
    /** 聊天对象ID */
    protected String tagId;

    /** 聊天BO */
    protected ChatBo chatBo;

    /** 聊天DAO */
    protected ChatDao chatDao;

    /**
     * 构造函数
     */
    public ChatServer() {
    }

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param listner 监听器
     */
    public ChatServer(Context ctx, ServiceListener listner) {
        // This instance has no tagId, chatBo or chatDao set.
        super(ctx, listner);
    }

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param listner 监听器
     * @param tagId 聊天对象ID
     * @param chatBo 聊天BO
     * @param chatDao 聊天DAO
     */
    public ChatServer(Context ctx, ServiceListener listner, String tagId, ChatBo chatBo, ChatDao chatDao) {
        // tagId holds the group number in group chat and the friend's user ID in single chat. In
        // this base class getMessageList does nothing, so subclasses supply the request.
        super(ctx, listner);
        this.tagId = tagId;
        this.chatBo = chatBo;
        this.chatDao = chatDao;
    }

    /**
     * 获取聊天列表
     *
     * @param pageNo PageNo
     * @param maxId MessageId
     * @param type type
     * @param localIdList localIdList
     */
    public void getMessageList(int pageNo, int maxId, int type, List<String> localIdList) {
    }
}
