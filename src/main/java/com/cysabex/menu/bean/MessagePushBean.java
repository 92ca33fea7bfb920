/*
 * Holds a user's push switches as strings, built from a server result by getMessageStatusData.
 */
package com.cysabex.menu.bean;

import com.cysabex.common.others.http.ResultItem;

/**
 * 消息推送
 */
public class MessagePushBean {
	// 用户id
	private String userId;
	// 系统消息推送(0-否,1-是)
	private String systeamPush;
	// 聊天消息推送(0-否,1-是)
	private String chatPush;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChatPush() {
		return chatPush;
	}

	public void setChatPush(String chatPush) {
		this.chatPush = chatPush;
	}

	public String getSysteamPush() {
		return systeamPush;
	}

	public void setSysteamPush(String systeamPush) {
		this.systeamPush = systeamPush;
	}

	public static MessagePushBean getMessageStatusData(ResultItem ri) throws Exception {
		ResultItem data = ri.getItem("data");
		MessagePushBean bean = new MessagePushBean();
		// Each field is read from the "data" item as an int and turned into its decimal text, e.g.
		// 1 becomes "1"; any exception from ResultItem passes to the caller.
		bean.setUserId(String.valueOf(data.getIntValue("userId")));
		bean.setChatPush(String.valueOf(data.getIntValue("chatPush")));
		bean.setSysteamPush(String.valueOf(data.getIntValue("systeamPush")));
		return bean;

	}
}
