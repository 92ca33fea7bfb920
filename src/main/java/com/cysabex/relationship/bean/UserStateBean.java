/*
 * Holds the type and target id of the currently open chat. Both start as empty strings, so a call
 * like getChatType().equals("1") works before any setter runs.
 */
package com.cysabex.relationship.bean;

import java.io.Serializable;

/**
 * ClassName: UserStateBean   
 * Function:当前打开的聊天状态
 */
public class UserStateBean implements Serializable{
	private static final long serialVersionUID = 1L;

	private String chatType = "";
	private String  chatTagId = "";  //值范围为好友的useId,群的groupId,团队的team_id

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getChatTagId() {
		return chatTagId;
	}

	public void setChatTagId(String chatTagId) {
		this.chatTagId = chatTagId;
	}
}
