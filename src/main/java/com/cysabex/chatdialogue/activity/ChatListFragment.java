/*
 * Keeps the recent-conversation screen in step with the local chat list store held by ChatListBo.
 * A broadcast receiver registered in onCreate and removed in onDestroy turns incoming messages,
 * chat-closed notices and refresh requests into store writes, each followed by loadChatList. That
 * method reads the store and shows it at once, then shows it again when the group check with the
 * server answers. The chatList field is the one list shared with the adapter and the click
 * handlers, so list positions refer to its order; clicks mark a conversation read and open it, and
 * long clicks delete it after confirmation.
 */
package com.cysabex.chatdialogue.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cysabex.chatdialogue.adapter.ChatListAdapter;
import com.cysabex.chatdialogue.bean.ChatListBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.bo.ChatListBo;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.chatdialogue.tools.XmppConnection;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.menu.activity.BaseMenuFragment;
import com.cysabex.relationship.dao.FriendNameDao;
import com.cysabex.relationship.dao.GroupInfoDao;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ChatListFragment.java
 * @Description: 最近聊天列表(tb_chat_list)：每个好友或群一行，显示最后一条消息、时间与未读数。
 *               收到不在当前聊天界面中的新消息(XmppConnection.action/groupAction，优先级低于ChatActivity2)
 *               时记入列表并加一条未读；聊天界面关闭时(ChatListBo.updata_chatlist_message)记下最后一条消息并清零未读；
 *               关系删除后(REFRESH_LIST)重新加载。群的未读数与最后消息再向服务器(030119)核对。
 *               点击进入聊天，长按删除该会话。
 */
public class ChatListFragment extends BaseMenuFragment implements ZListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/** 重新加载聊天列表的广播 */
	public static String REFRESH_LIST = "refresh_chat_list";

	/** 收到新消息的广播优先级，低于聊天界面(100)，聊天界面正在显示该会话时收不到 */
	private static final int RECEIVER_PRIORITY = 50;

	private ZListView mListView;
	private CustomNullView mNullView;
	private ChatListAdapter mAdapter;
	private ChatListBo chatListBo;
	/**
	 * Handed to the adapter by setItems without copying, so this field and the adapter show the
	 * same list; each load replaces it as a whole, and it is never edited in place.
	 */
	private List<ChatListBean> chatList = new ArrayList<ChatListBean>();

	/**
	 * Handles every action added in registerBoradcastReceiver; each branch writes to the store
	 * before reloading, so the reload sees the new row.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(XmppConnection.action) || action.equals(XmppConnection.groupAction)) {
				// An incoming XmppConnection message is converted by getListMessage so that the
				// row is keyed by friend or group rather than stored as the raw message.
				MessageBean messageBean = (MessageBean) intent.getExtras().getSerializable(
						"cysabex.dialogue.uitl.dialoguebean");
				chatListBo.savaChatList(getListMessage(messageBean, action.equals(XmppConnection.groupAction)));
				loadChatList();
			} else if (action.equals(ChatListBo.updata_chatlist_message)) {
				// The chat screen was closed: its last message is stored and the conversation's
				// unread count is cleared; chat type "2" means group, as in getListMessage.
				MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
				chatListBo.savaChatList(messageBean);
				chatListBo.updateChatListIsRead(messageBean.getUserId(), "2".equals(messageBean.getChatType()));
				loadChatList();
			} else if (action.equals(REFRESH_LIST)) {
				loadChatList();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained before the receiver is registered, because every receiver branch uses
		// chatListBo.
		chatListBo = ChatListBo.getInstance(getActivity().getApplicationContext());
		// Registered in onCreate, before the view exists, so broadcasts can arrive while mAdapter
		// is still null; loadChatList checks for that.
		registerBoradcastReceiver();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; the fragment is still attached to its activity
		// at this point.
		exitBoradcastReceiver();
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hidden tab's view goes stale while the store keeps changing, so showing the tab again
		// reloads it.
		if (!hidden) {
			loadChatList();
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.chatdialogue_chat_list_fragment;
	}

	@Override
	protected void initView(View view) {
		mListView = (ZListView) view.findViewById(R.id.chat_list_zlv);
		mNullView = (CustomNullView) view.findViewById(R.id.chat_list_null_view);
		mNullView.setText(getResources().getString(R.string.chat_list_null));
		// Pull-to-refresh only; onLoadMore is empty because the whole list is loaded at once.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mAdapter = new ChatListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void InitData() {
		setTitleLeftListener(R.drawable.common_menu_bged, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainTabCarActivity) getActivity()).openMenu(0);
			}
		});
		setTitleRightListener(INVISIBLE_IMAGE_ID, null);
		addTitleContent(getResources().getString(R.string.chat_list_title), null);
		// The first load after the view is built; later loads come from broadcasts,
		// pull-to-refresh, showing the tab again or deletion.
		loadChatList();
	}

	@Override
	protected void setListener() {
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	/**
	 * 从本地读取聊天列表，有群会话时再向服务器核对群的未读数
	 */
	private void loadChatList() {
		// Null until initView runs; a broadcast received before then only updates the store, which
		// the first load in InitData then reads.
		if (mAdapter == null) {
			return;
		}
		chatList = chatListBo.getChatList(0);
		showChatList();
		// The local list is shown first so the screen never waits on the network; the service
		// callback then replaces chatList with the list it returns and redraws.
		chatListBo.getGroupChatNoReadMessageCount(getActivity(), new BaseService.ServiceSuccessListener() {
			@Override
			public void onRequestServiceSuccess(Object obj) {
				chatList = (List<ChatListBean>) obj;
				showChatList();
			}
		}, chatList);
	}

	private void showChatList() {
		mAdapter.setItems(chatList);
		// An empty list swaps the list view for the null view with its no-chats text.
		if (chatList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mNullView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mNullView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 由收到的消息生成列表记录：单聊记在发送者名下，群聊记在群名下
	 */
	private MessageBean getListMessage(MessageBean messageBean, boolean isGroup) {
		// A fresh bean, so the received message object itself is left unchanged.
		MessageBean listBean = new MessageBean();
		if (isGroup) {
			// Group rows are keyed by the receiver id, which for a group message is the group;
			// private rows are keyed by the sender.
			listBean.setUserId(messageBean.getReciverId());
			listBean.setUserName(new GroupInfoDao(getActivity()).getGroupNameById(messageBean.getReciverId()));
			listBean.setChatType("2");
		} else {
			listBean.setUserId(messageBean.getUserId());
			String name = new FriendNameDao(getActivity()).getFriendName(messageBean.getUserId());
			// Falls back to the raw user id when the friend name table has no entry, so a
			// stranger's row still has a title.
			listBean.setUserName(name != null ? name : messageBean.getUserId());
			listBean.setChatType("1");
		}
		listBean.setContent(messageBean.getContent());
		listBean.setDate(messageBean.getDate());
		listBean.setMsgType(messageBean.getMsgType());
		listBean.setServerId(messageBean.getServerId());
		return listBean;
	}

	@Override
	public void onRefresh() {
		loadChatList();
		// Stopped right away, because the local part of loadChatList is synchronous and the server
		// check redraws on its own.
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 为下拉刷新头
		int index = position - 1;
		// Guards both the header row (position 0 gives -1) and positions past the end of the list;
		// for example, position 3 opens chatList[2].
		if (index < 0 || index >= chatList.size()) {
			return;
		}
		ChatListBean bean = chatList.get(index);
		boolean isGroup = "2".equals(bean.getChatType());
		// Marked read in the store before the chat opens, so the count is already cleared when
		// this screen reloads.
		chatListBo.updateChatListIsRead(bean.getUserId(), isGroup);
		ChatDialogueUtil.startChat(getActivity(), bean.getUserId(), bean.getUserName(), isGroup, null);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - 1;
		if (index < 0 || index >= chatList.size()) {
			return false;
		}
		// The bean is captured at press time instead of being looked up by position, because
		// chatList may be reloaded while the dialog is open.
		final ChatListBean bean = chatList.get(index);
		DialogUtils.showdelDialog(getActivity(), null, getResources().getString(R.string.chat_list_delete_tip),
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						chatListBo.deleteChatList(bean.getUserId(), bean.getChatType());
						loadChatList();
					}
				});
		// Returning true consumes the long press, so no item click follows.
		return true;
	}

	/**
	 * 注册广播接收者
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(XmppConnection.action);
		myIntentFilter.addAction(XmppConnection.groupAction);
		myIntentFilter.addAction(ChatListBo.updata_chatlist_message);
		myIntentFilter.addAction(REFRESH_LIST);
		myIntentFilter.setPriority(RECEIVER_PRIORITY);
		// The export flag exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
		// sent from within this app.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	/**
	 * 注销广播接收者
	 */
	public void exitBoradcastReceiver() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
