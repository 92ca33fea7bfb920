/*
 * Turns a server result listing per-group chat summaries into ChatListBean objects, each holding
 * the group id, latest content, send date, a maxId and an unread count on top of the inherited
 * MessageBean fields. The static factory walks the "data" items, builds one bean per item through
 * the ResultItem constructor, and keys each bean by the user id that the constructor fills with
 * the group id.
 */
package com.cysabex.chatdialogue.bean;

import com.cysabex.common.others.http.ResultItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListBean extends MessageBean{
    private static final long serialVersionUID = 1L;

    private int maxId;
    
    //未读数
    private int noReadMessageCount;
    
    private String groupHeadUrl;
    
    public int getMaxId() {
        return maxId;
    }

    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }

 

    public int getNoReadMessageCount() {
        return noReadMessageCount;
    }

    public void setNoReadMessageCount(int noReadMessageCount) {
        this.noReadMessageCount = noReadMessageCount;
    }

    
    
    public String getGroupHeadUrl() {
        return groupHeadUrl;
    }

    public void setGroupHeadUrl(String groupHeadUrl) {
        this.groupHeadUrl = groupHeadUrl;
    }

    public ChatListBean(){
        
    }

    public ChatListBean(ResultItem resultItem) {
        // The group id is stored as the user id, turned from int to text by concatenation, so 12
        // becomes "12"; this text is the map key used by the factory below.
        super.setUserId(resultItem.getIntValue("groupId") + "");
        super.setContent(resultItem.getString("messageContent"));
        maxId = resultItem.getIntValue("maxId");
        super.setDate(resultItem.getString("sendDate"));
        noReadMessageCount = resultItem.getIntValue("unreadNum");
    }
    
    public static Map<String, ChatListBean> getGroupChatNoReadMessageCount(ResultItem resultItem){
        
        Map<String, ChatListBean> messageList = new HashMap<String, ChatListBean>();
        List<ResultItem> resultList = resultItem.getItems("data");
        // A result without "data" gives an empty map, not null.
        if(resultList != null){
            for(ResultItem item : resultList){
                ChatListBean bean = new ChatListBean(item);
                // If two items share a group id, the later one replaces the earlier one in the
                // map.
                messageList.put(bean.getUserId(), bean);
            }
        }
        return messageList;
    }
}
