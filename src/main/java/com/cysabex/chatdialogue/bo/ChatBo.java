/*
 * Coordinates one conversation's message history between the local store (ChatDao) and the server
 * (ChatServer), choosing the one-to-one or group implementation by Message.Type. getMaxId must run
 * before getMessageList, because it loads maxServiceId and minServiceId, which decide whether a
 * page comes from local records, from the server, or from both. Server results come back through
 * serviceMessageListener, which reads the shared pageNo and tempList to merge them with the local
 * page and then passes the result to chatServiceListener. Instances from getInstance have only a
 * DAO and no server, so only the saving and updating methods apply to them.
 */
package com.cysabex.chatdialogue.bo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.dao.ChatDao;
import com.cysabex.chatdialogue.dao.GroupChatDao;
import com.cysabex.chatdialogue.dao.OneChatDao;
import com.cysabex.chatdialogue.service.ChatServer;
import com.cysabex.chatdialogue.service.GroupChatService;
import com.cysabex.chatdialogue.service.OneChatService;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.ValueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class ChatBo extends BaseBo
{
	private static final String TAG = "ChatBo";
	
	/**
	 * Either chat or groupchat; it selects the DAO and service classes and gates
	 * getGroupOfflineMessages.
	 */
	private Message.Type type;
	
	/** 服务器端最新消息索引 */
	private int maxServiceId;
	
	/** 服务器端最早消息索引 */
	private int minServiceId;
	
	/** 是否已获取到服务器端最早消息 */
	private boolean fromServerMin;
	
	/**
	 * The page of the latest request, read later by the asynchronous callback.
	 */
	private int pageNo;
	
	protected ChatDao chatDao;
	
	protected ChatServer chatServer;
	
	protected String tagId;
	
	private BaseService.ServiceListener chatServiceListener;
	
	private BaseService.ServiceListener serviceMessageListener;
	
	/**
	 * The local page from the latest request; the callback appends it to a short first page, or
	 * returns it alone when the server fails.
	 */
	private List<MessageBean> tempList;
	
	/**
	 * One cached instance per conversation type; each keeps the Context passed on its first
	 * creation.
	 */
	private static ChatBo chatBo;
	
	private static ChatBo groupChatBo;
	
	/**
	 * @param ctx
	 */
	public ChatBo(Context ctx)
	{
		super(ctx);
	}
	
	/**
	 * 
	 * @param ctx
	 * @param type	会话类型：chat——与联系人一对一会话   groupchat——群消息
	 */
	private ChatBo(Context ctx, Message.Type type)
	{
		super(ctx);
		this.type = type;
		if(type == Message.Type.chat)
		{
			chatDao = new OneChatDao(ctx);
		}
		else if(type == Message.Type.groupchat)
		{
			chatDao = new GroupChatDao(ctx);
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create one instance per type; any type other
	 * than chat or groupchat returns null.
	 */
	public synchronized static ChatBo getInstance(Context ctx, Message.Type type)
	{
		if(type == Message.Type.chat)
		{
			if(chatBo == null)
			{
				chatBo = new ChatBo(ctx, type);
			}
			return chatBo;
		}
		else if(type == Message.Type.groupchat)
		{
			if(groupChatBo == null)
			{
				groupChatBo = new ChatBo(ctx, type);
			}
			return groupChatBo;
		}
		else
		{
			return null;
		}
		
	}
	
	/**
	 * @param ctx
	 */
	public ChatBo(Context ctx, Handler handler, BaseService.ServiceListener serviceListener, Message.Type type, String tagId)
	{
		super(ctx, serviceListener);
		this.type = type;
		this.chatServiceListener = serviceListener;
		// This must run before the service is built, because the service receives
		// serviceMessageListener and would otherwise receive null.
		setServiceMessageListener();
		if(type == Message.Type.chat)
		{
			this.chatDao = new OneChatDao(ctx, handler, tagId);
			this.chatServer = new OneChatService(ctx, serviceMessageListener, tagId, this, chatDao);
		}
		else if(type == Message.Type.groupchat)
		{
			this.chatDao = new GroupChatDao(ctx, handler, tagId);
			this.chatServer = new GroupChatService(ctx, serviceMessageListener, tagId, this, chatDao);
		}
	}
	
	/**
	 * @param ctx
	 * @param type	chat——与联系人一对一会话   	groupchat——群消息
	 * @param tagId
	 */
	public ChatBo(Context ctx, BaseService.ServiceListener serviceListener, Message.Type type, String tagId)
	{
		// The caller's listener goes straight to the service, so results skip the merging in
		// serviceMessageListener, and chatServiceListener stays null.
		super(ctx);
		this.type = type;
		if(type == Message.Type.chat)
		{
			this.chatDao = new OneChatDao(ctx, null, tagId);
			this.chatServer = new OneChatService(ctx, serviceListener, tagId, this, chatDao);
		}
		else if(type == Message.Type.groupchat)
		{
			this.chatDao = new GroupChatDao(ctx, null, tagId);
			this.chatServer = new GroupChatService(ctx, serviceListener, tagId, this, chatDao);
		}
	}
	
	/**
	 * 获取记录的最大消息索引
	 * @return
	 */
	public int getMaxId()
	{
		// The DAO array must have at least three entries: index 0 is returned, index 1 becomes
		// maxServiceId and index 2 becomes minServiceId.
		int[] maxIdArgs = chatDao.getMaxId();
		this.maxServiceId = maxIdArgs[1];
		this.minServiceId = maxIdArgs[2];
		return maxIdArgs[0];
	}
	
	/**
	 * 获取本地聊天记录的最大索引
	 * @return
	 */
	public int getLocalMaxId()
	{
		return chatDao.getLocalMaxId();
	}

	/**
	 * 
	 * 保存聊天记录
	 * 
	 * @param messageBean
	 */
	public void saveMessage(MessageBean messageBean)
	{
		// A message without a server id takes the current maxServiceId, which is 0 if getMaxId has
		// not run yet.
		if(messageBean.getServerId() == null)
		{
			messageBean.setServerId(maxServiceId + "");
		}
		
		// The packId returned by the message insert links the media row to that message.
		String packId = chatDao.savaMessage(messageBean);
		chatDao.saveMedia(packId, messageBean);
	}
	
	public void updateMessageSendFail(String packId)
	{
		chatDao.updateMessageSendFail(packId);
	}
	
	public void updateMessageSendSuccess(int sendFail, String packId, String serverId)
	{
		// Only a sendFail value below 1 records success; a message marked as failed keeps its
		// state.
		if(sendFail < 1)
		{
			chatDao.updateMessageSendSuccess(packId, serverId);
		}
	}
	
	public void updateMessageReciveFileSuccess(MessageBean messageBean)
	{
		chatDao.updateMessageReciveFileSuccess(messageBean);
	}
	
	/**
	 * 更新消息状态为已读
	 * @param packId
	 */
	public void updateMessageIsRead(boolean isReaded, String packId)
	{
		// Passing false does nothing, so this method never sets a message back to unread.
		if(isReaded)
		{
			chatDao.updateMessageIsRead(packId);
		}
	}
	
	/**
	 * 获取历史消息列表
	 * @param pageNo
	 */
	public void getMessageList(int pageNo)
	{
		LogUtils.e("ChatBo.GetMessageList", "Page Number = " + pageNo);
		this.pageNo = pageNo;
		this.tempList = new ArrayList<MessageBean>();
		
		LogUtils.w(TAG, "maxServiceId=" + maxServiceId);
		// A maxServiceId of 0 means no server index is known locally, so the whole first page is
		// requested from the server in mode 1.
		if(maxServiceId == 0)
		{
			this.chatServer.getMessageList(this.pageNo, this.maxServiceId, 1, null);
		}
		else
		{
			// Once the local history has reached the server's earliest index, every later page is
			// fetched from the server in mode 2.
			if(fromServerMin)
			{
				this.chatServer.getMessageList(this.pageNo, this.maxServiceId + 1, 2, null);
			}
			else
			{
				// The bound is maxServiceId + 1, so the local query includes the message at
				// maxServiceId itself.
				Map<String, Object> retMap = chatDao.getMessageList(this.maxServiceId + 1, this.pageNo);
				
				tempList = (List<MessageBean>)retMap.get(ChatDao.local_message_list_bean);
				int tempMinId = 0;
				if(tempList.size() > 0)
				{
					// tempMinId is the serverId of the last entry in the local page, or 0 when the
					// page is empty.
					tempMinId = ValueUtil.getIntValue(tempList.get(tempList.size() - 1).getServerId());
				}
				
				List<String> messageIdStrList = (List<String>)retMap.get(ChatDao.local_message_list_id);
				// Example with pageSizeNum 20: a full local first page of 20 still asks the server
				// for page 1, passing the local ids; if the server returns fewer than 20, the
				// callback appends these local 20.
				if(this.pageNo == 1 && tempList.size() == pageSizeNum)	//从第一页获取，但消息数等于每页长度，需要再进行一次服务器端的拉取消息
				{
					this.chatServer.getMessageList(1, this.maxServiceId, 1, messageIdStrList);
				}
				else
				{
					if(tempMinId == minServiceId)
					{
						fromServerMin = true;
					}
					
					// Example: 12 local messages whose last serverId is 37 (fewer than 20, and 37
					// > 1) go to the server in mode 2; an empty page also goes there; a full page,
					// or a last id of 1 or less, is answered locally.
					if((tempList.size() < pageSizeNum && tempList.size() > 0 && tempMinId > 1) || tempList.size() == 0)	//请求页面尺寸有历史消息且小于请求数量时，允许从服务器获取消息	
					{
						this.chatServer.getMessageList(this.pageNo, this.maxServiceId + 1, 2, messageIdStrList);
					}
					else
					{
						//从本地获取到足够的消息，直接返回
						this.chatServiceListener.onRequestServiceSuccess(tempList);
					}
				}
			}
		}
	}
	
	/**
	 * 从本地获取历史消息列表
	 * @param pageNo
	 */
	public void getMessageList2(int pageNo)
	{
		// Reads the page only from local records, with no server call, using the same bound as
		// getMessageList.
		this.pageNo = pageNo;
		this.tempList = new ArrayList<MessageBean>();
		
		Map<String, Object> retMap = chatDao.getMessageList(this.maxServiceId + 1, this.pageNo);
		
		tempList = (List<MessageBean>)retMap.get(ChatDao.local_message_list_bean);
		
		//直接返回本地消息
		this.chatServiceListener.onRequestServiceSuccess(tempList);
		
	}
	
	private void setServiceMessageListener()
	{
		serviceMessageListener = new BaseService.ServiceListener()
		{
			@Override
			public void onRequestServiceSuccess(int requestId, Object o)
			{
				if(chatServiceListener != null)
				{
					chatServiceListener.onRequestServiceSuccess(requestId, o);
				}
			}
			
			@Override
			public void onRequestServiceSuccess(Object o)
			{
				List<MessageBean> list = (List<MessageBean>)o;
				if(list != null)
				{
					if(pageNo == 1)
					{
						// Example: on page 1 the server returns 5 items and 8 local items exist,
						// so 13 go back with the server items first; otherwise maxServiceId moves
						// to the first server item's serverId.
						if(list.size() < pageSizeNum && tempList.size() > 0)	//服务器返回的数据不足一页时，追加本地查询结果
						{
							list.addAll(tempList);
						}
						else
						{
							int tempId = ValueUtil.getIntValue(list.get(0).getServerId());
							maxServiceId = tempId;
						}
					}
					chatServiceListener.onRequestServiceSuccess(list);
				}
			}
			
			@Override
			public void onRequestServiceFailed(Exception e)
			{
				// Only a failure on page 1 falls back to the local page; on later pages the
				// listener receives nothing.
				if(pageNo == 1)	//如果本次消息拉取结果以失败告终，直接返回本地查询结果
				{
					chatServiceListener.onRequestServiceSuccess(tempList);
				}
			}
		};
	}
	
	/**
	 * 获取群离线消息
	 */
	public void getGroupOfflineMessages()
	{
		if(type == Message.Type.groupchat)
		{
			// Refreshes the indices first, then asks the server for page 1 from maxServiceId with
			// an empty id list; the result goes to whichever listener the service was built with.
			List<String> messageIdStrList = new ArrayList<String>();
			this.getMaxId();
			this.chatServer.getMessageList(1, this.maxServiceId, 1, messageIdStrList);
		}
	}
	
	/**
	 * 复制消息
	 * @param messageBean
	 */
	public void copyMessage(MessageBean messageBean)
	{
		ClipData clipData = ClipData.newPlainText("text", messageBean.getContent());
		// Casts the context to Activity, so this works only when the BO was built with an Activity
		// context.
		ClipboardManager clipMan = (ClipboardManager) ((Activity)this.context).getSystemService(Context.CLIPBOARD_SERVICE);
		clipMan.setPrimaryClip(clipData);
	}
	
	/**
	 * 删除消息
	 * @param packId
	 */
	public void deleteMessage(String packId)
	{
		chatDao.deleteMessage(packId);
	}
}
