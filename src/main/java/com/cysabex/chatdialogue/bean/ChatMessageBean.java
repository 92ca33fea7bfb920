/*
 * Parses one-to-one chat messages from a server result. getMessageList reads each "data" item into
 * a new message, copying server id, sender, receiver, date, body, message type and package id,
 * then adds extra details for image, voice and media messages. Any message whose server id appears
 * in localIdList is marked as read.
 */
package com.cysabex.chatdialogue.bean;

import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageBean extends MessageBean {
    private static final long serialVersionUID = 1L;

    public ChatMessageBean(String reciveUserId,String content,String type){
        super(reciveUserId, content, type);
    }

	public ChatMessageBean() {
	    setChatType("1");
    }
	
    /**
     * Builds ChatMessageBean objects, so each carries chat type "1".
     */
    public static List<MessageBean> getMessageList(ResultItem resultItem, List<String> localIdList){
        List<ResultItem> resultList = resultItem.getItems("data");
        
        // With no "data", a stack trace is printed and an empty list is returned, so callers can
        // always iterate the result without a null check.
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
            MessageBean bean = new ChatMessageBean();
            bean.setServerId(item.getString("messageId"));
            bean.setUserId(item.getString("fromUserId"));
            bean.setReciverId(item.getString("toUserId"));
            bean.setDate(item.getString("sendDate"));
            bean.setContent(item.getString("body"));
            bean.setMsgType(item.getString("messageType"));
            bean.setPackId(item.getString("packageId"));
            // Only these three types get extra data; for images the body becomes the image source
            // together with the width and height strings, and any other type keeps just the common
            // fields.
            if("image".equals(bean.getMsgType())){
                ImageBean imagebean = new ImageBean(bean.getContent(), item.getString("imageWidth"), item.getString("imageHeight"));
                bean.setImageBean(imagebean);
            }else if("voice".equals(bean.getMsgType())){
                bean.setContentSize(item.getIntValue("voiceLength"));
            }else if("media".equals(bean.getMsgType())){
                bean.setMediaBean(new MediaMessageBean(item.getString("mediaType"), item.getString("mediaTitle"),
                        item.getString("mediaDescription"), item.getString("mediaThumb")));
            }
            // A null localIdList marks nothing as read; otherwise the server id is matched exactly
            // against the list.
            if(localIdList != null && localIdList.contains(bean.getServerId())){
                bean.setReaded(true);
            }
            messageList.add(bean);
        }
        
        return messageList;
    }
     
}
