/*
 * Holds the text of one row in a conversation or service window list: the user or group id, title,
 * hint, content, time, message count and whether the row is a group chat.
 */
package com.cysabex.relationship.bean;

/**
 * 用于显示服务窗口条目显示
 * */
public class DisplayBean {
	// 用户、群ID
    private String uID;
    // 标题
    private String title;
    // tip提示
    private String hintTitle;
 // 内容
    private String content;
    // 更新时间
    private String time;
    // 消息条数
	private int messegeCount;
	
	private boolean isGroupChat;
    
	
	public DisplayBean() {
		super();
	}

	/**
	 * Leaves the hint title, count and group-chat flag at their defaults of null, 0 and false.
	 */
	public DisplayBean(String uID, String title, String time, String content) {
		super();
		this.uID = uID;
		this.title = title;
		this.time = time;
		this.content = content;
	}

	public boolean isShowCount() {
		// A count of 0 or 5 returns true; only -1 returns false.
		return messegeCount != -1;
	}
	
    public void setUserId(String userId){
        this.uID = userId;
    }
    
    public void setHintTitle(String hint){
        this.hintTitle = hint;
    }
    
    public void setTitle(String title){
        this.title = title;
    }
    
    public void setTime(String time){
        this.time = time;
    }
    
    public void setContent(String content){
        this.content = content;
    }

    public String getuID(){
        return uID;
    }
    
    public String getHintTitle() {
		return hintTitle;
	}

    public String getTitle(){
        return title;
    }
    
    public String getTime(){
        return time;
    }
    
    public String getContent(){
        return content;
    }

	public boolean isGroupChat() {
		return isGroupChat;
	}

	public void setGroupChat(boolean isGroupChat) {
		this.isGroupChat = isGroupChat;
	}

	public int getMessegeCount() {
		return messegeCount;
	}

	public void setMessegeCount(int messegeCount) {
		this.messegeCount = messegeCount;
	}
    
}
