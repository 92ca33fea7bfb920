package com.cysabex.chatdialogue.tools;

import android.content.Context;

/**
 * Message source for a chat group, given a Context through setContext.
 */
public interface XmppMseesgeInterface {
	/**
	 * 添加一个监听器
	 * @param listenerName
	 * @param groupName
	 */
public void addGroupListener(String listenerName,String groupName);
/**
 * 获取离线消息
 */
public void getOfflineMessage();
/**
 * 获取在现消息
 */
public void getOnlineMessage();
/**
 * 设置上下文
 */
 public void setContext(Context context) ;
}
