/*
 * Holds the table names that DBOpenHelper uses to build its create, delete and drop SQL. It also
 * serves as a plain bean for one offline dialogue record, whose fields mirror the columns of the
 * dialogue tables.
 */
package com.cysabex.common.others.db;

/**
 * The table names are public static and not final, so a runtime assignment changes which table
 * DBOpenHelper creates, checks and drops. Its SQL strings are static finals, though, so they keep
 * whatever value each field had when that class was initialised.
 */
public class SqLiteBean {
	// 行业动态
	public static String				information		= "cysabex_information";
	// 行业动态分组
	public static String				informationnexus	= "cysabex_informationnexus";
	// 通讯录离线对话
	public static String				dialogue			= "cysabex_Dialogue";
	// 联系人离线对话
	public static String				dialoguecol		= "cysabex_Dialoguecol";
	// 离线群离线对话
	public static String				group				= "cysabex_group";
	// 群离线活动参与人
	public static String				dialogSpam			= "cysabex_spam";
	// 信息提示数据
	public static String				message			= "message_disply";
	/**
	 * MessageType and user_Id have no matching column in the dialogue tables; the other fields map
	 * one to one onto user_name, user_rname, dialog_content, dialog_time, dialog_file, dialog_type
	 * and dialog_origin.
	 */
	private String					MessageType;
	/**
	 * 自己的ID
	 */
	private String					user_Id;
	/**
	 * 离线人名
	 */
	private String					user_name;
	/**
	 * 好友名称
	 */
	private String					user_rname;
	/**
	 * 离线内容
	 */
	private String					dialog_content;
	/**
	 * 离线时间
	 */
	private String					dialog_time;
	/**
	 * 离线附件
	 */
	private String					dialog_file;
	/**
	 * 消息类型
	 */
	private String					dialog_type;
	/**
	 * 离线时候下标
	 */
	private String					dialog_origin;

	public String getMessageType() {
		return MessageType;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getDialog_content() {
		return dialog_content;
	}

	public void setDialog_content(String dialog_content) {
		this.dialog_content = dialog_content;
	}

	public String getDialog_time() {
		return dialog_time;
	}

	public void setDialog_time(String dialog_time) {
		this.dialog_time = dialog_time;
	}

	public String getDialog_file() {
		return dialog_file;
	}

	public void setDialog_file(String dialog_file) {
		this.dialog_file = dialog_file;
	}

	public String getUser_rname() {
		return user_rname;
	}

	public void setUser_rname(String user_rname) {
		this.user_rname = user_rname;
	}

	public String getDialog_type() {
		return dialog_type;
	}

	public void setDialog_type(String dialog_type) {
		this.dialog_type = dialog_type;
	}

	public String getDialog_origin() {
		return dialog_origin;
	}

	public void setDialog_origin(String dialog_origin) {
		this.dialog_origin = dialog_origin;
	}

}
