/*
 * Wraps ChatListDao to keep the conversation list: saving rows, marking them read, paging,
 * counting unread messages and deleting. The DAO is a static field tied to the singleton, and
 * closeInstance clears both. getGroupChatNoReadMessageCount gathers the group rows, sends their
 * ids and max ids to GroupChatService as JSON built with Jackson, and writes the server's unread
 * counts back into the list and the DAO before calling the listener.
 */
package com.cysabex.chatdialogue.bo;

import android.content.Context;

import com.cysabex.chatdialogue.bean.ChatListBean;
import com.cysabex.chatdialogue.bean.GroupChatListBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.dao.ChatListDao;
import com.cysabex.chatdialogue.service.GroupChatService;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ValueUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ChatListBo extends BaseBo
{
	private static ChatListBo chatListBo;
	private static ChatListDao chatListDao;
	
	/**
	 * Both names carry packageName from BaseBo as a prefix, so they differ between application
	 * packages.
	 */
	public static String updata_chatlist_message_num = packageName + ".updata_chatlist_message_num";
	public static String updata_chatlist_message = packageName + ".updata_chatlist_message";

	/**
	 * Every construction replaces the static chatListDao, including the one the singleton uses.
	 */
	public ChatListBo(Context ctx)
	{
		super(ctx);
		chatListDao = new ChatListDao(ctx);
	}
	
	public synchronized static ChatListBo getInstance(Context ctx)
	{
		if(chatListBo == null)
		{
			chatListBo = new ChatListBo(ctx);
		}
		
		return chatListBo;
	}
	
	/**
	 * After this, getInstance builds a fresh instance; any reference still held to the old one has
	 * a null chatListDao.
	 */
	public void closeInstance()
	{
		if(chatListBo != null)
		{
			chatListDao = null;
			chatListBo = null;
		}
	}
	
	public void savaChatList(MessageBean listBean)
	{
		chatListDao.savaChatList(listBean);
	}
	
	public void updateChatListIsRead(String userId, boolean isGroup)
	{
		if(isGroup)
		{
			// The chat type strings match MessageBean's constants: "2" for group, "1" for
			// one-to-one.
			chatListDao.updateChatListIsRead(userId, "2");
		}
		else
		{
			chatListDao.updateChatListIsRead(userId, "1");
		}
	}
	
	public List<ChatListBean> getChatList(int pageNo)
	{
		return chatListDao.getChatList(pageNo);
	}
	
	public int getTotalNoReadMessageCount()
	{
		return chatListDao.getTotalNoReadMessageCount();
	}
	
	public void deleteChatList(String userId, String chatType)
	{
		chatListDao.deleteChatList(userId, chatType);
	}
	
	public void getGroupChatNoReadMessageCount(Context context, final BaseService.ServiceSuccessListener listner, final List<ChatListBean> list)
	{
		List<GroupChatListBean> groupList = new ArrayList<GroupChatListBean>();
		GroupChatListBean groupChatBean = null;
		for(ChatListBean chatListBean : list)
		{
			// Only group rows are sent; their userId holds the group id, which ValueUtil converts
			// to an int.
			if("2".equals(chatListBean.getChatType()))
			{
				groupChatBean = new GroupChatListBean(ValueUtil.getIntValue(chatListBean.getUserId()), chatListBean.getMaxId());
				groupList.add(groupChatBean);
			}
		}
		
		// With no group rows, no request is made and the listener is never called.
		if(groupList.size() != 0)
		{
			String groupJsonStr = null;
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				groupJsonStr = mapper.writeValueAsString(groupList);
				GroupChatService chatServer = new GroupChatService();
				chatServer.getNoReadMessageCount(context, new BaseService.ServiceListener()
				{
					@Override
					public void onRequestServiceSuccess(int flag, Object o)
					{
						
					}
					
					@Override
					public void onRequestServiceSuccess(Object o)
					{
						// The map is keyed by the group id string; a group missing from the map
						// would make bean null here.
						Map<String, ChatListBean> groupMap = (Map<String, ChatListBean>)o;
						List<ChatListBean> returnList = new ArrayList<ChatListBean>();
						returnList.addAll(list);
						
						for(int i=0; i<list.size(); i++)
						{
							ChatListBean chatListBean = list.get(i);
							if("2".equals(chatListBean.getChatType()))
							{
								ChatListBean bean = groupMap.get(chatListBean.getUserId());
								// Only groups with unread messages on the server are updated; the
								// row objects in the caller's list are changed in place as well as
								// stored in returnList.
								if(bean.getNoReadMessageCount() > 0)
								{
									chatListBean.setNoReadMessageCount(bean.getNoReadMessageCount());
									chatListBean.setContent(bean.getContent());
									chatListBean.setDate(bean.getDate());
									chatListDao.saveServiceChatList(bean);
									returnList.set(i, chatListBean);
								}
							}
						}
						
						listner.onRequestServiceSuccess(returnList);
					}
					
					@Override
					public void onRequestServiceFailed(Exception e)
					{
						
					}
					
				}, groupJsonStr);
			} catch (JsonGenerationException e)
			{
				// When JSON building fails, the error is printed and the listener is not called.
				e.printStackTrace();
			} catch (JsonMappingException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			
		}
		
	}
}
