/*
 * Parses group chat messages from a server result; the no-arg constructor gives chat type "2".
 * getMessageList builds one message per "data" item from the group field names, adds image, voice
 * or media details by message type, and marks messages as read when their server id is in
 * localIdList. Unlike the one-to-one parser, it reads no package id.
 */
package com.cysabex.chatdialogue.bean;

import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMessageBean extends MessageBean {
    private static final long serialVersionUID = 1L;

    public GroupChatMessageBean() {
        setChatType("2");
    }
    
    public GroupChatMessageBean(String reciveUserId, String content, String type) {
        super(reciveUserId, content, type);
    }
    
    public static List<MessageBean> getMessageList(ResultItem resultItem,List<String> localIdList){
        List<ResultItem> resultList = resultItem.getItems("data");
        
        // With no "data", a stack trace is printed and an empty list is returned instead of null.
        if(resultList == null){
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<MessageBean>();
        }
          
        List<MessageBean> messageList = new ArrayList<MessageBean>();
        for(ResultItem item : resultList){
            MessageBean bean = new GroupChatMessageBean();
            // The server id comes from the group message id, the sender from userId, and the
            // receiver id is the group id.
            bean.setServerId(item.getString("groupMessageId"));
            bean.setUserId(item.getString("userId"));
            bean.setReciverId(item.getString("groupId"));
            bean.setDate(item.getString("sendDate"));
            bean.setContent(item.getString("body"));
            bean.setMsgType(item.getString("messageType"));
            // Only image, voice and media messages get extra data; the image source is the message
            // body.
            if("image".equals(bean.getMsgType())){
                ImageBean imagebean = new ImageBean(bean.getContent(), item.getString("imageWidth"), item.getString("imageHeight"));
                bean.setImageBean(imagebean);
            }else if("voice".equals(bean.getMsgType())){
                bean.setContentSize(item.getIntValue("voiceLength"));
            }else if("media".equals(bean.getMsgType())){
                bean.setMediaBean(new MediaMessageBean(item.getString("mediaType"), item.getString("mediaTitle"),
                        item.getString("mediaDescription"), item.getString("mediaThumb")));
            }
            // A null localIdList leaves every message unread.
            if(localIdList != null && localIdList.contains(bean.getServerId())){
                bean.setReaded(true);
            }
            messageList.add(bean);
        }
        
        return messageList;
    }

}
