/*
 * Holds a group id and a maxId as plain ints, set by the constructor and changeable through
 * setters.
 */
package com.cysabex.chatdialogue.bean;

public class GroupChatListBean {

    private int groupId;
    
    private int maxId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMaxId() {
        return maxId;
    }

    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }
    
    public GroupChatListBean(int groupId,int maxId){
        this.groupId = groupId;
        this.maxId = maxId;
    }
       
}
