/*
 * Keeps one shared instance that receives, stores and sends chat messages over an XMPP connection,
 * and auto-plays incoming voice messages. After login, loginToXmpp fetches offline messages on a
 * background thread and then registers a chat listener for one-to-one messages; it also adds a
 * packet listener and joins group rooms for group messages. Each receive path turns packets into
 * MessageBean objects, acknowledges accepted ones with delivery receipts, saves them through
 * ChatBo and announces them with ordered broadcasts. Voice attachments are downloaded first and
 * parked in reciveFileAndBeanMap until the download callback finishes them. Outgoing image and
 * voice messages are uploaded on a worker thread and sent from the upload callback, while
 * sendIdAndBeanMap lets later receipts find the pending bean.
 */
package com.cysabex.chatdialogue.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.cysabex.chatdialogue.activity.LockScreenActivity;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.bo.ChatBo;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.common.bo.SynchDataBo;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.JsonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.PreferencesUtils;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.relationship.bo.UserStateBo;
import com.cysabex.relationship.dao.GroupMemberDao;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * Instances come only from the two getMessageManager factories, which keep one static instance.
 * Later calls overwrite its context, and possibly its handler and message type, so callbacks
 * always work with the values of the most recent caller.
 */
public class XmppMessageManager {
	private static final String TAG = "cysabex.dialogue.essagemanage";
	/**
	 * Gates the debug log calls in login and listener setup; as a constant true, those calls
	 * always run.
	 */
	private static final boolean D = true;

	/**
	 * Used by sendMessage to build every outgoing packet; the three-argument factory replaces it
	 * on each call.
	 */
	private Message.Type mMessageType = Message.Type.chat;

	private static XmppMessageManager mMessageManager = null;

	/**
	 * Maps group name to group id. addTagGroupListener fills it, groupProccessMessage looks
	 * incoming room names up in it, and groupProccessMessage2 searches it by value to find the
	 * name.
	 */
	private Map<String, String> groupNameAndIdMap = new ConcurrentHashMap<String, String>();
	/**
	 * Member id to nickname for the current auto-play target. getMessageAutoPlayConifg replaces
	 * the whole map; lock-screen and play broadcasts fill group senders' names from it, and a
	 * missing id yields a null name.
	 */
	private Map<String, String> groupMemberNameAndIdMap = new HashMap<String, String>();
	private Context mContext;
	/**
	 * Receives status updates: code 7 for upload progress and failures, code 8 when a receipt
	 * confirms a sent message. If it is null, incoming receipts are ignored entirely.
	 */
	private Handler mHandler;
	/**
	 * Keyed by download file name; holds received voice messages until the download callback saves
	 * and broadcasts them, and that callback removes the entry on both success and failure.
	 */
	public Map<String, MessageBean> reciveFileAndBeanMap = new ConcurrentHashMap<String, MessageBean>();
	/**
	 * Keyed by upload file name; ReadySendThread adds the bean before the upload starts so that
	 * the upload callback can find it. Public because that static nested thread writes it.
	 */
	public Map<String, MessageBean> sendFileAndBeanMap = new ConcurrentHashMap<String, MessageBean>();
	/**
	 * Keyed by the packet id of each sent packet; the entry is removed when a receipt carrying
	 * that id arrives.
	 */
	private Map<String, MessageBean> sendIdAndBeanMap = new ConcurrentHashMap<String, MessageBean>();
	private GetFileCallback getFileCallback = null;
	private SaveCallback saveCallback = null;
	/**
	 * getOnlineMessage hands this single listener instance to the connection's chat manager.
	 */
	private DialogueChatManagerListerner chatManagerListener = new DialogueChatManagerListerner();

	// 自动播放属性
	private boolean isAutoPlayVoiceMessage;
	/**
	 * Auto-play target. Download success compares it with the receiver id of group messages and
	 * with the sender id of one-to-one messages.
	 */
	private String autoPlayVoiceMessageTargetId;
	private String autoPlayVoiceMessageTargetType;
	/**
	 * Derived from the type string ("2" gives groupchat, anything else chat); selects which ChatBo
	 * marks auto-played messages as read.
	 */
	private Message.Type autoPlayVoiceMessageTargetTypeEnum;
	private String autoPlayVoiceMessageTargetName;
	/**
	 * Playlist of auto-played voice messages in arrival order; currentPlayPosition indexes into it
	 * for previous and next.
	 */
	private List<MessageBean> waitForPlayVoiceArr;
	/**
	 * Created lazily on the first auto-play and reused; when a clip ends it plays the next
	 * playlist entry.
	 */
	private MediaPlayer.OnCompletionListener voiceCompletionListener;
	/**
	 * Player used only for auto-play. chatViewVoiceManager is the chat screen's player, checked so
	 * that auto-play does not start while that one is playing.
	 */
	private VoiceRecordManager voiceManager;
	private VoiceRecordManager chatViewVoiceManager;
	private int currentPlayPosition;
	private GroupMemberDao groupMemberDao;
	/**
	 * Bean currently loaded in voiceManager; the lock screen, the completion listener and
	 * pause/resume all act on it.
	 */
	private MessageBean currentPlayMessageBean;

	/**
	 * Registered in the constructor with priority 100. While auto-play is enabled, screen-off
	 * opens the lock screen with the target name and the playing bean; a CHANGE_PLAY_STATUS_ACTION
	 * broadcast is forwarded to changePlayStatus.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isAutoPlayVoiceMessage
					&& action.equals(Intent.ACTION_SCREEN_OFF)) {
				// Keeps the ordered broadcast from reaching lower-priority receivers.
				this.abortBroadcast();
				Intent lockscreen = new Intent(context,
						LockScreenActivity.class);
				lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lockscreen.putExtra(
						LockScreenActivity.BUNDLE_CURRENT_PLAY_TAGNAME,
						autoPlayVoiceMessageTargetName);
				// Group beans get the sender's nickname before going to the lock screen; an
				// unknown member leaves the name null.
				if (currentPlayMessageBean != null
						&& "2".equals(currentPlayMessageBean
								.getChatType())) {
					currentPlayMessageBean.setUserName(groupMemberNameAndIdMap
							.get(currentPlayMessageBean.getUserId()));
				}
				// The bean is attached only while it is playing, so a finished or paused clip
				// opens the lock screen with just the target name.
				if (currentPlayMessageBean != null
						&& currentPlayMessageBean.isPlaying()) {
					lockscreen
							.putExtra(
									LockScreenActivity.BUNDLE_CURRENT_PLAY_MESSAGEBEAN,
									currentPlayMessageBean);
				}
				// FLAG_ACTIVITY_NEW_TASK, set above, lets this start an activity when mContext is
				// not an Activity.
				mContext.startActivity(lockscreen);
			} else if (action.equals("CHANGE_PLAY_STATUS_ACTION")) {
				this.abortBroadcast();
				// A missing extra defaults to 0, which changePlayStatus treats as pause or resume.
				int status = intent.getIntExtra(
						LockScreenActivity.BUNDLE_PLAY_STATUS, 0);
				changePlayStatus(status);
			}
		}
	};

	/**
	 * 接收群消息监听器
	 */
	private PacketListener packetListener = new PacketListener() {
		// addGroupListener registers this with a Message type filter, so the cast holds. It sees
		// every message on the connection, one-to-one ones included: receipts are handled for any
		// type, while groupProccessMessage shows only non-chat messages.
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			groupProccessMessage(message);
		}
	};

	/**
	 * 设置当前Message的类型
	 * 
	 * @param messageType
	 */
	public void setMessageType(Message.Type messageType) {
		this.mMessageType = messageType;
	}

	/**
	 * 获得Context
	 * 
	 * @return
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 设置Context
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * 获得Handler
	 * 
	 * @return
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * 设置消息Handler
	 * 
	 * @param mHandler
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * 设置聊天界面播放语音管理器,用于中断自动播放
	 * 
	 * @param voiceRecordManager
	 */
	public void setChatViewVoiceManager(VoiceRecordManager voiceRecordManager) {
		// Consulted only by download success, so auto-play does not interrupt a clip the chat
		// screen is already playing.
		this.chatViewVoiceManager = voiceRecordManager;
	}

	/**
	 * fileserver 下载数据回调
	 */
	public void setGetFileCallback() {
		// Download callback for voice attachments, looked up by the file name stored in
		// reciveFileAndBeanMap.
		getFileCallback = new GetFileCallback() {
			@Override
			public void onProgress(String attachId, int byteCount, int totalSize) {

			}

			@Override
			public void onFailure(String fileName, OSSException exception) {
				// On failure the bean is still saved and broadcast with its original content, so
				// the message still appears even though no local audio exists.
				System.out.println(exception.getMessage());
				MessageBean messageBean = reciveFileAndBeanMap.remove(fileName);
				if (messageBean != null) {
					Message.Type type = "2".equals(messageBean.getChatType()) ? Message.Type.groupchat : Message.Type.chat;
					ChatBo.getInstance(mContext, type).saveMessage(messageBean);
					// Reads back the highest local id right after saving, so the bean carries its
					// database row id.
					messageBean.setRecordId(ChatBo.getInstance(mContext, type).getLocalMaxId() + "");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("cysabex.dialogue.uitl.dialoguebean", messageBean);
					intent.putExtras(bundle);
					// Group and one-to-one screens listen on different actions, so the action
					// follows the chat type.
					intent.setAction(type == Message.Type.groupchat ? XmppConnection.groupAction : XmppConnection.action);
					mContext.sendOrderedBroadcast(intent, null);
				}
			}

			@Override
			public void onSuccess(String fileName, String localFile) {
				Intent intent = new Intent();
				MessageBean messageBean = reciveFileAndBeanMap.get(fileName);
				if (messageBean != null) {
					// Content switches from the remote name to the local path, so playback and
					// storage use the downloaded file.
					messageBean.setContent(localFile);
					boolean autoPlay = false;
					// For group messages the target is matched against reciverId, which
					// groupProccessMessage has already mapped to a group id. For one-to-one
					// messages it is matched against the sender id.
					if ("2".equals(messageBean.getChatType())) {
						if (isAutoPlayVoiceMessage
								&& messageBean.getReciverId().equals(
										autoPlayVoiceMessageTargetId)
								&& messageBean.getChatType().equals(
										autoPlayVoiceMessageTargetType)) {
							autoPlay = true;
						}
						intent.setAction(XmppConnection.groupAction);
						ChatBo.getInstance(mContext,Message.Type.groupchat).saveMessage(messageBean);
						messageBean.setRecordId(ChatBo.getInstance(mContext,
								Message.Type.groupchat).getLocalMaxId()
								+ "");
					} else {
						if (isAutoPlayVoiceMessage
								&& messageBean.getUserId().equals(
										autoPlayVoiceMessageTargetId)
								&& messageBean.getChatType().equals(
										autoPlayVoiceMessageTargetType)) {
							autoPlay = true;
						}
						intent.setAction(XmppConnection.action);
						ChatBo.getInstance(mContext,Message.Type.chat).saveMessage(messageBean);
						messageBean.setRecordId(ChatBo.getInstance(mContext,
								Message.Type.chat).getLocalMaxId()
								+ "");
					}
					// A non-empty chat type means a conversation state is set. Example with target
					// g1 and type "2": if the state is type "2" with tag g1, the bean is only
					// flagged waitForAutoPlay; if the tag is u5, it plays at once unless the chat
					// screen's player is busy. An empty state always plays the bean and keeps it
					// out of the unread count.
					if (!UserStateBo.getInstance(mContext).getUserStateBean()
							.getChatType().equals("")) {
						if (autoPlay) {
							if (UserStateBo
									.getInstance(mContext)
									.getUserStateBean()
									.getChatTagId()
									.equals(autoPlayVoiceMessageTargetId)
									&& UserStateBo.getInstance(mContext)
											.getUserStateBean().getChatType()
											.equals(autoPlayVoiceMessageTargetType)) {
								// 如果设置了状态就是同一个会话
								messageBean.setWaitForAutoPlay(true);
							} else if (chatViewVoiceManager != null
									&& chatViewVoiceManager.getmMediaPlayer()
											.isPlaying()) {
								// 聊天界面正在播放时不打断
							} else {
								// 直接播放
								voiceMessageAutoPlay(messageBean, false);
							}
						}
					} else {
						if (autoPlay) {
							// 只自动播放未读消息, 并且不计入未读消息数量
							messageBean.setNotAddCount(true);
							voiceMessageAutoPlay(messageBean, false);
						}
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("cysabex.dialogue.uitl.dialoguebean", messageBean);
					intent.putExtras(bundle);
					// Broadcasts through the singleton's current context, which setContext may
					// have replaced since the download began.
					if (XmppMessageManager.mMessageManager != null) {
						XmppMessageManager.mMessageManager.getContext()
								.sendOrderedBroadcast(intent, null);
					}
				}

				// Removal also runs when no bean was registered under this name.
				reciveFileAndBeanMap.remove(fileName);
			}
		};
	}

	/**
	 * fileserver 上传数据回调
	 */
	public void setSaveCallback() {
		// Upload callback keyed by the file name that ReadySendThread put in sendFileAndBeanMap.
		saveCallback = new SaveCallback() {

			@Override
			public void onProgress(String fileUrl, int byteCount, int totalSize) {

				Log.e(TAG, "[onProgress] - current upload " + fileUrl
						+ " bytes: " + byteCount + " in total: " + totalSize);
				MessageBean messageBean = sendFileAndBeanMap.get(fileUrl);
				if (messageBean != null
						&& "image".equals(messageBean.getMsgType())) {
					// Only image messages report progress. Example: 300 of 1200 bytes gives 25.0,
					// posted as 25. A totalSize of 0 gives NaN or infinity, which the int cast
					// turns into 0 or Integer.MAX_VALUE.
					double d = ((double) byteCount / totalSize) * 100;
					messageBean.setSendingProcess((int) d);
					CommonUtils.sendHandlerMessage(mHandler, 7, messageBean);
				}
			}

			@Override
			public void onFailure(String fileUrl, OSSException exception) {
				// Failure marks the bean failed and posts code 7, the same code used for progress,
				// so the UI redraws it.
				MessageBean messageBean = sendFileAndBeanMap.get(fileUrl);
				if (messageBean != null) {
					messageBean.setSending(false);
					messageBean.setSendFail(1);
					CommonUtils.sendHandlerMessage(mHandler, 7, messageBean);
				}
				sendFileAndBeanMap.remove(fileUrl);
			}

			@Override
			public void onSuccess(String fileUrl) {
				// The XMPP message is sent only after its file upload succeeds.
				MessageBean messageBean = sendFileAndBeanMap.get(fileUrl);
				if (messageBean != null) {
					sendMessage(messageBean);
					// For images flagged reversal, the temporary image file saved by
					// ReadySendThread is deleted once the message has been sent.
					if (messageBean.getImageBean().isReversal()) {
						ImageUtils.deleteImageUri(mContext, Uri.parse(messageBean
								.getImageBean().getImagePath()));
					}
				}
				sendFileAndBeanMap.remove(fileUrl);
			}
		};
	}

	/**
	 * Builds both file callbacks, creates the auto-play player, loads the saved auto-play settings
	 * and registers the broadcast receiver.
	 */
	private XmppMessageManager(Context context) {
		this.mContext = context;
		setSaveCallback();
		setGetFileCallback();
		voiceManager = new VoiceRecordManager(mContext, null);
		waitForPlayVoiceArr = new ArrayList<MessageBean>();
		getMessageAutoPlayConifg();
		IntentFilter myIntentFilter = new IntentFilter();
		// On devices whose Build.MANUFACTURER equals the string checked here (ignoring case), the
		// filter gets no actions, so the receiver never fires and neither screen-off nor remote
		// play controls are handled.
		if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			myIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			myIntentFilter.addAction("CHANGE_PLAY_STATUS_ACTION");
		}
		// Priority decides this receiver's place among receivers of the same ordered broadcast,
		// which matters because it aborts them.
		myIntentFilter.setPriority(100);
		mContext.registerReceiver(this.mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param messageType
	 */
	private XmppMessageManager(Context context, Message.Type messageType,
			Handler handler) {
		// Runs the full setup of the one-argument constructor first, then applies the message type
		// and handler.
		this(context);
		this.mMessageType = messageType;
		this.mHandler = handler;
		setSaveCallback();
		setGetFileCallback();
	}

	/**
	 * Unregisters from the current mContext; any exception, such as the receiver not being
	 * registered on that context, is swallowed.
	 */
	public void exitBoradcastReceiver() {
		try {
			mContext.unregisterReceiver(this.mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取消息管理器实例
	 * 
	 * @param context
	 * @param messageType
	 * @param handler
	 * @return
	 */
	public static XmppMessageManager getMessageManager(Context context,
			Message.Type messageType, Handler handler) {
		// The first call constructs the instance; each later call overwrites context, type and
		// handler, so passing a null handler disables receipt handling for everyone.
		if (mMessageManager == null) {
			mMessageManager = new XmppMessageManager(context, messageType,
					handler);
		} else {
			mMessageManager.setContext(context);
			mMessageManager.setMessageType(messageType);
			mMessageManager.setmHandler(handler);
		}
		return mMessageManager;
	}

	/**
	 * 获取消息管理器实例
	 * 
	 * @param context
	 * @return
	 */
	public static XmppMessageManager getMessageManager(Context context) {
		// Unlike the three-argument factory, this keeps the previously set handler and message
		// type.
		if (mMessageManager == null) {
			mMessageManager = new XmppMessageManager(context);
		} else {
			mMessageManager.setContext(context);
		}
		return mMessageManager;
	}

	/**
	 * 登录Xmppserver
	 * 
	 * @param context
	 */
	public static void logedinToXmpp(Context context) {
		// XMPPException is only printed, so callers cannot tell whether login setup failed.
		try {
			XmppMessageManager manager = XmppMessageManager
					.getMessageManager(context);
			manager.loginToXmpp();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录Xmppserver
	 * 
	 * @throws XMPPException
	 */
	private void loginToXmpp() throws XMPPException {
		 // Order: the offline fetch starts on its own thread (which later adds the chat listener),
		 // then group listeners and roster listener are added, and the connected status is
		 // broadcast without waiting for that thread.
		 if (D)
		 LogUtils.w(TAG, "连接建立，接收Offline Message");
		 getOfflineMessage();

		 if (D) LogUtils.w(TAG, "连接建立，打开群消息监听");
		 addGroupListener(CysaBexApp.getLoginUserId(),
		 LoginUserBean.getLoginName(mContext));

		XmppMiscUtils.getXmppUtils().addrosterListener(mContext);

		XmppMiscUtils
				.sendXmppStatusBroadcast(XmppMiscUtils.XmppConnectStatus.Connected);

		if (D)
			LogUtils.w(TAG, "XMPP连接建立成功");
	}

	/**
	 * 退出登录
	 * 
	 * @param otherDeviceLogin
	 *            是否因其他设备登录而退出
	 */
	public void loginOut(boolean otherDeviceLogin) {
		// Sends unavailable presence while disconnecting, then clears the login user and saved
		// password before showing the login screen.
		XMPPConnection conn = XmppConnection.getUtils().getConnection();
		if(conn != null){
			Presence presence = new Presence(Presence.Type.unavailable);
			conn.disconnect(presence);
		}

		LoginUserBean.getInstance().clearnInstance();
		LoginUserBean.clearnLoginPassWord(mContext);

		Bundle bundle = null;
		// The otherDeviceLogin extra is added only when true; otherwise the login screen gets a
		// null bundle.
		if (otherDeviceLogin) {
			bundle = new Bundle();
			bundle.putBoolean("otherDeviceLogin", true);
		}
		ActivityUtils.startActivity(mContext, LoginActivity.class,
				bundle);
		// Closes the calling screen only when the stored context is an Activity.
		if(mContext instanceof Activity){
			((Activity)mContext).finish();
		}
	}

	/**
	 * 获取离线消时息
	 */
	public void getOfflineMessage() {

		// Runs on a new thread. Offline messages go through getChatMessage, are deleted on the
		// server, and only then is available presence sent; under XMPP flexible offline retrieval,
		// sending presence earlier would make the server push the stored messages by itself.
		new Thread(new Runnable() {
			public void run() {
				XMPPConnection connection = XmppConnection.getUtils().getConnection();
				if (connection != null && connection.isConnected()
						&& connection.isAuthenticated()) {
					try {
						OfflineMessageManager offlineManager = new OfflineMessageManager(
								connection);
						Iterator<Message> it = offlineManager.getMessages();
						while (it.hasNext()) {
							Message message = it.next();
							getChatMessage(message);
						}

						try {
							if (offlineManager != null) {
								// If getMessages throws, deletion is skipped and the messages stay
								// on the server for the next login.
								offlineManager.deleteMessages();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					Presence presence2 = new Presence(Presence.Type.available);
					
					if(connection.isConnected() && connection.isAuthenticated()){
						connection.sendPacket(presence2);
					}
				}
				if (D)
					LogUtils.w(TAG, "连接建立，接收Online Message");
				// Called whatever the connection state; getOnlineMessage does nothing without an
				// authenticated connection.
				getOnlineMessage(connection);
			}
		}).start();

	}

	/**
	 * 接收Online消息
	 */
	public void getOnlineMessage(XMPPConnection connection) {
		// Chat listeners are added only on an authenticated connection.
		if (connection != null && connection.isAuthenticated()) {
			ChatManager cm = connection.getChatManager();
			cm.addChatListener(this.chatManagerListener);
		}
	}

	/**
	 * 接收聊天消息
	 * 
	 * @param message
	 */
	public void getChatMessage(Message message) {
		// Three outcomes in order: a subject carrying synchData goes to SynchDataBo and stops; a
		// receipt confirms a sent message; anything else is displayed and stored.
		Log.e(TAG, "message->" + message.toXML());
		// 处理服务端同步数据
		String msgBodyText = message.getSubject();
		// "".equals(null) is false, so the null check after it still guards the JSON parse.
		if (!"".equals(msgBodyText) && msgBodyText != null) {
			ResultItem synchData = JsonUtils
					.getResultItemByJson(msgBodyText).getItem(
							"synchData");
			if (synchData != null) {
				SynchDataBean synchBean = new SynchDataBean(synchData);
				SynchDataBo.getInstance(mContext).dealSynchData(synchBean);
				return;
			}
		}

		// When the message has no receipt extension, both ids come back empty.
		MessageBean receiptBean = checkMessageReceipt(message);

		// 处理回执包
		if (!"".equals(receiptBean.getPackId())
				&& !"".equals(receiptBean.getServerId())) {
			// With no handler set, the receipt is dropped and its entry stays in sendIdAndBeanMap.
			if (mHandler != null) {
				MessageBean bean = sendIdAndBeanMap.get(receiptBean.getPackId()
						.toString());
				if (bean != null) {
					// sendFail 0 marks success; the database row is found by packet id and given
					// the server id.
					bean.setSendFail(0);
					bean.setSending(false);
					bean.setServerId(receiptBean.getServerId());
					CommonUtils.sendHandlerMessage(mHandler, 8, bean);
					ChatBo.getInstance(mContext, bean.getChatTypeEnum())
							.updateMessageSendSuccess(bean.getSendFail(),
									receiptBean.getPackId().toString(),
									bean.getServerId());
				}
				// Removed even when no pending bean matched.
				sendIdAndBeanMap.remove(receiptBean.getPackId());
			}
		} else {

			// 正常显示消息
			if (message.getType() != Message.Type.error) {
				MessageBean messageBean = DialogueUitl.getDialogueBean(message);

				// Empty content or a server id of "0" means no receipt, no save and no broadcast.
				if (messageBean.getContent() != null
						&& !"".equals(messageBean.getContent().trim())
						&& !"0".equals(messageBean.getServerId())) {
					sendMessageReceipt(message);

					Bundle bundle = new Bundle();
					// Voice messages are downloaded first. When a download starts, the bean waits
					// in reciveFileAndBeanMap and the download callback finishes it.
					if (!"image".equals(messageBean.getMsgType())
							&& "voice".equals(messageBean
									.getMsgType())) {
						// Download file from file server
						if (FileUtils.downloadFile(mContext, messageBean
								.getContent(), FileOssManager.OSSBucketType.ChatVoiceBucket,
								getFileCallback)) {
							String fileName = FileUtils
									.getDownLoadFileName(messageBean
											.getContent());
							reciveFileAndBeanMap.put(fileName, messageBean);

						} else {
							// no download
							Intent intent = new Intent();
							bundle.putSerializable("cysabex.dialogue.uitl.dialoguebean",
									messageBean);
							intent.putExtras(bundle);
							intent.setAction(XmppConnection.action);
							mContext.sendOrderedBroadcast(intent, null);
							// In this branch the broadcast goes out before the save, so the
							// broadcast bean has no record id.
							ChatBo.getInstance(mContext,Message.Type.chat).saveMessage(messageBean);
						}
					} else {
						// 先保存，界面中的消息带上数据库ID(删除时使用)
						ChatBo.getInstance(mContext,Message.Type.chat).saveMessage(messageBean);
						// Saving first lets the broadcast bean carry the database id.
						messageBean.setRecordId(ChatBo.getInstance(mContext,
								Message.Type.chat).getLocalMaxId()
								+ "");
						Intent intent = new Intent();
						bundle.putSerializable("cysabex.dialogue.uitl.dialoguebean",
								messageBean);
						intent.putExtras(bundle);
						intent.setAction(XmppConnection.action);
						mContext.sendOrderedBroadcast(intent, null);
					}

				}
			}
		}
	}

	/**
	 * 接收并处理回执消息
	 * 
	 * @param Message
	 *            message，即收到的Message消息
	 */
	public MessageBean checkMessageReceipt(Message message) {
		// 输出Message消息
		String msgXml = message.toXML();
		System.out.println(msgXml);
		// 获取消息中的回执报文（如果有）
		PacketExtension receiptPacket = message.getExtension("received",
				"urn:xmpp:receipts");
		String packId = "";
		String serverId = "";

		if (receiptPacket != null) {
			// 回执报文中存在，说明是要处理的回执报文
			// 获取回执报文的XML格式字符串
			String receiptXml = receiptPacket.toXML();
			Document doc;
			try {
				// 将回执报文的XML格式字符串转成Document对象
				doc = DocumentHelper.parseText(receiptXml);
				Element packEle = doc.getRootElement();
				// 获取回执报文对应的原文PacketID
				packId = packEle.attributeValue("id");
				serverId = XmppElementUtil.getMessageElementVlaue(
						message.toXML(), "xymobile-xmpp");

			} catch (DocumentException e) {
				e.printStackTrace();
			}

		}
		return new MessageBean(packId, serverId);
	}

	/**
	 * 发送Message回执消息 message,接收的message消息(需要回执)
	 */
	public void sendMessageReceipt(Message messagePacket) {
		// The receipt goes back to the sender with to and from swapped and carries the received
		// packet's id; without an authenticated connection nothing is sent.
		XMPPConnection xmppConn = XmppConnection.getUtils().getConnection();
		if (xmppConn!=null&&xmppConn.isAuthenticated()) {
			Message messageReceipt = new Message();
			messageReceipt.setTo(messagePacket.getFrom());
			messageReceipt.setFrom(messagePacket.getTo());
			messageReceipt.addExtension(new DeliveryReceipt(messagePacket
					.getPacketID()));
			xmppConn.sendPacket(messageReceipt);
			Log.e(TAG, "发送回执：" + messageReceipt.toXML());
		}
	}

	/**
	 * 发送Message回执消息 message,接收的groupmessage消息(需要回执)
	 */
	public void sendGroupMessageReceipt(MessageBean message) {
		// Uses the bean's sender id as recipient, its group name as sender and its date as the
		// receipt id.
		XMPPConnection xmppConn = XmppConnection.getUtils().getConnection();
		if (xmppConn!=null&&xmppConn.isAuthenticated()) {
			Message messageReceipt = new Message();
			messageReceipt.setTo(message.getUserId());
			messageReceipt.setFrom(message.getReciveGroupName());
			messageReceipt.addExtension(new DeliveryReceipt(message.getDate()));
			xmppConn.sendPacket(messageReceipt);
			Log.e(TAG, "发送回执：" + messageReceipt.toXML());
		}
	}

	/**
	 * 处理群消息
	 * 
	 * @param message
	 *            ,群消息
	 */
	private void groupProccessMessage(Message message) {

		// The delay extension is only logged and does not change how the message is processed.
		if (message.getBody() != null) {

			DelayInformation inf = null;
			try {
				inf = (DelayInformation) message.getExtension("x",
						"jabber:x:delay");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (inf == null) {
				Log.e("APP", "新消息来了---" + message.getBody());
			} else {
				Log.e("APP", "这是旧的消息---" + message.getBody());
			}
		}

		// Receipt handling here mirrors getChatMessage, including being skipped when no handler is
		// set.
		MessageBean receiptBean = checkMessageReceipt(message);
		if (!"".equals(receiptBean.getPackId())
				&& !"".equals(receiptBean.getServerId())) {
			if (mHandler != null) {
				MessageBean bean = sendIdAndBeanMap.get(receiptBean.getPackId()
						.toString());
				if (bean != null) {
					bean.setSendFail(0);
					bean.setSending(false);
					bean.setServerId(receiptBean.getServerId());
					CommonUtils.sendHandlerMessage(mHandler, 8, bean);
					ChatBo.getInstance(mContext, bean.getChatTypeEnum())
							.updateMessageSendSuccess(bean.getSendFail(),
									receiptBean.getPackId(),
									bean.getServerId());
				}
				sendIdAndBeanMap.remove(receiptBean.getPackId());
			}
		} else {
			// 正常显示消息
			if (message.getType() != Message.Type.error
					&& message.getType() != Message.Type.chat
					&& message.getBody() != null
					&& !message.getBody().equals(
							mContext.getResources().getString(
									R.string.should_room_no_anonymity))) {
				MessageBean groupMessageBean = DialogueUitl
						.getGroupDialogueBean(message);
				// The room echoes this user's own messages back; they are dropped by matching the
				// login id or the base user name.
				if (CysaBexApp.getLoginUserId().equals(
						groupMessageBean.getUserId())
						|| CysaBexApp.getBaseInfo().getUsrName()
								.equals(groupMessageBean.getUserId())) {
					return;
				}
				if (groupMessageBean.getContent() != null
						&& !"".equals(groupMessageBean.getContent().trim())
						&& !"0".equals(groupMessageBean.getServerId())) { 

					sendMessageReceipt(message);
					// The original reciverId is looked up as a group name: it is kept as userName,
					// and reciverId becomes the mapped group id, or null if that name was never
					// registered.
					groupMessageBean.setUserName(groupMessageBean
							.getReciverId());
					groupMessageBean.setReciverId(groupNameAndIdMap
							.get(groupMessageBean.getReciverId()));

					Bundle bundle = new Bundle();
					if (!"image".equals(groupMessageBean
							.getMsgType())
							&& "voice".equals(groupMessageBean
									.getMsgType())) {
						// Download file from file server
						if (FileUtils.downloadFile(mContext, groupMessageBean
								.getContent(), FileOssManager.OSSBucketType.ChatVoiceBucket,
								getFileCallback)) {
							String fileName = FileUtils
									.getDownLoadFileName(groupMessageBean
											.getContent());
							reciveFileAndBeanMap.put(fileName,
									groupMessageBean);
						} else {
							// no download
							Intent intent = new Intent();
							bundle.putSerializable("cysabex.dialogue.uitl.dialoguebean",
									groupMessageBean);
							intent.putExtras(bundle);
							intent.setAction(XmppConnection.groupAction);
							mContext.sendOrderedBroadcast(intent, null);
							ChatBo.getInstance(mContext, Message.Type.groupchat).saveMessage(groupMessageBean);
						}
					} else {
						// Saving first gives the broadcast bean its database id.
						ChatBo.getInstance(mContext, Message.Type.groupchat).saveMessage(groupMessageBean);
						groupMessageBean.setRecordId(ChatBo.getInstance(mContext,
								Message.Type.groupchat).getLocalMaxId()
								+ "");
						Intent intent = new Intent();
						bundle.putSerializable("cysabex.dialogue.uitl.dialoguebean",
								groupMessageBean);
						intent.putExtras(bundle);
						intent.setAction(XmppConnection.groupAction);
						mContext.sendOrderedBroadcast(intent, null);

					}
				}
			}
		}
	}

	/**
	 * 处理群消息
	 * 
	 * @param message
	 *            ,群消息
	 */
	private void groupProccessMessage2(MessageBean message) {

		if (message.getChatTypeEnum() == Message.Type.groupchat) {
			if (CysaBexApp.getLoginUserId().equals(message.getUserId())
					|| CysaBexApp.getBaseInfo().getUsrName()
							.equals(message.getUserId())) {
				return;
			}
			if (message.getContent() != null
					&& !"".equals(message.getContent().trim())
					&& !"0".equals(message.getServerId())) {

				// 群名称→群ID表中按群ID(reciverId)找群名称
				for (Map.Entry<String, String> entry : groupNameAndIdMap.entrySet()) {
					if (entry.getValue().equals(message.getReciverId())) {
						message.setUserName(entry.getKey());
					}
				}

				Bundle bundle = new Bundle();
				if (!"image".equals(message.getMsgType())
						&& "voice".equals(message.getMsgType())) {
					// Download file from file server
					if (FileUtils.downloadFile(mContext, message.getContent(),
							FileOssManager.OSSBucketType.ChatVoiceBucket, getFileCallback)) {
						String fileName = FileUtils.getDownLoadFileName(message
								.getContent());
						reciveFileAndBeanMap.put(fileName, message);
					} else {
						// no download
						Intent intent = new Intent();
						bundle.putSerializable("cysabex.dialogue.uitl.dialoguebean",
								message);
						intent.putExtras(bundle);
						intent.setAction(XmppConnection.groupAction);
						mContext.sendOrderedBroadcast(intent, null);
						ChatBo.getInstance(mContext, Message.Type.groupchat).saveMessage(message);
					}
				} else {
					ChatBo.getInstance(mContext, Message.Type.groupchat).saveMessage(message);
					message.setRecordId(ChatBo.getInstance(mContext, Message.Type.groupchat).getLocalMaxId() + "");
					Intent intent = new Intent();
					bundle.putSerializable("cysabex.dialogue.uitl.dialoguebean", message);
					intent.putExtras(bundle);
					intent.setAction(XmppConnection.groupAction);
					mContext.sendOrderedBroadcast(intent, null);
				}
			}
		}
	}

	/**
	 * 添加群消息监听
	 */
	@SuppressWarnings("deprecation")
	public void addGroupListener(String userName, String userID) {

		Log.e(TAG, "addGroupListener = null");

		// Each stored group gets its own ChatBo request for offline messages; the success callback
		// handles them later.
		GroupShipBo groupBo = new GroupShipBo(mContext);
		List<GroupInfoBean> groupList = groupBo.getGroupList();
		if (groupList != null) {
			for (GroupInfoBean group : groupList) {
				ChatBo bo = new ChatBo(mContext,
						new BaseService.ServiceListener() {

							@Override
							public void onRequestServiceSuccess(int action,
									Object obj) {

							}

							@SuppressWarnings("unchecked")
							@Override
							public void onRequestServiceSuccess(Object obj) {
								List<MessageBean> msgList = (List<MessageBean>) obj;
								if (msgList.size() > 0) {
									// Walks the list from the end. Example: [m0, m1, m2] is
									// handled as m2, m1, m0.
									for (int i = msgList.size() - 1; i >= 0; i--) {
										MessageBean msgBean = msgList.get(i);
										groupProccessMessage2(msgBean);
									}
								}
							}

							@Override
							public void onRequestServiceFailed(Exception e) {

							}
						}, Message.Type.groupchat, group.getGroupId());
				bo.getGroupOfflineMessages();
			}
		}

		// 添加包监听器
		PacketFilter filterMessage = new PacketTypeFilter(Message.class);
		if (D)
			LogUtils.w(TAG, "设置包jies监听器");

		XMPPConnection connection = XmppConnection.getUtils() .getConnection();
		if (connection != null) {
			connection.addPacketListener(packetListener, filterMessage);
		}

		// 添加并设置群ID
		if (groupList != null) {
			// Rooms are joined after the packet listener is in place, so messages delivered on
			// join are caught.
			for (GroupInfoBean groupBean : groupList) {
				addTagGroupListener(groupBean.getGroupId(),
						groupBean.getGroupName());
			}
		}
	}

	/**
	 * 添加一个监听器到群对象
	 * 
	 * @param groupId
	 * @param tag
	 *            群名称
	 */
	public void addTagGroupListener(String groupId, String tag) {
		// The name is registered before joining so that messages arriving right after the join can
		// be mapped to the group. An existing name is never overwritten, and on XMPPException the
		// mapping stays. The room address is the group name plus a fixed conference domain, with
		// the login user id as nickname.
		try {
			// 加入后群消息随即可到, 先登记群名称→群ID
			if (!groupNameAndIdMap.containsKey(tag)) {
				groupNameAndIdMap.put(tag, groupId);
			}
			int status = XmppConnection.addGroup(tag + "@conference.im.example",
					CysaBexApp.getLoginUserId() + "");
			// 1-加入 2-删除
			if (status == 2) {
				if (groupNameAndIdMap.containsKey(tag)) {
					groupNameAndIdMap.remove(tag);
				}
			}

		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建一个线程对要发送消息做一些处理
	 * 
	 * @param messageBean
	 * @param bitmap
	 */
	public void readySendMessage(final MessageBean messageBean, Bitmap bitmap) {
		// 上传文件生成本地文件
		new ReadySendThread(mContext, this, messageBean, bitmap, saveCallback)
				.start();
	}

	/**
	 * 发送已经处理好的消息
	 * 
	 * @param messageBean
	 */
	public void sendMessage(MessageBean messageBean) {
		// Packet type follows the current mMessageType. The packet id is recorded only after
		// sendPacket returns, so that a receipt can find the bean. Without an authenticated
		// connection nothing is sent and the bean is not marked failed.
		Packet message = MessageBean.getMessage(messageBean, mMessageType);
		String packId = message.getPacketID();

		Log.w(TAG, "发送 " + message.toXML());

		/* 发送消息前，判断IM服务器是否连接成功和登录授权是否成功 */
		XMPPConnection conn = XmppConnection.getUtils().getConnection();

		if (conn != null && conn.isAuthenticated()) {
			try {
				conn.sendPacket(message);// 发送标题、正文等信息
				sendIdAndBeanMap.put(packId, messageBean);
			} catch (Exception e) {
				Log.e(TAG, "发送出错" + e.toString());
			}
		}
	}

	/**
	 * Called by ReadySendThread when preparing or uploading throws; posts code 7 like an upload
	 * failure.
	 */
	private void markSendFail(MessageBean messageBean) {
		messageBean.setSending(false);
		messageBean.setSendFail(1);
		CommonUtils.sendHandlerMessage(mHandler, 7, messageBean);
	}

	/**
	 * 消息自动播放设置
	 * 
	 * @param isOpen
	 *            是否自动播放
	 * @param targetId
	 *            自动播放对象的Id
	 * @param targetType
	 *            自动播放对象的类型
	 * @param targetName
	 *            自动播放对象的名称
	 * @return 是否首次使用自动播放
	 */
	public boolean setMessageAutoPlayConifg(boolean isOpen, String targetId,
			String targetType, String targetName) {
		boolean isInit = false;
		isAutoPlayVoiceMessage = isOpen;
		autoPlayVoiceMessageTargetId = targetId;
		autoPlayVoiceMessageTargetType = targetType;

		PreferencesUtils.putBoolean(mContext, "MessageAutoPlayOpen",
				isOpen);
		PreferencesUtils.putString(mContext,
				"MessageAutoPlayTargetId", targetId);
		PreferencesUtils.putString(mContext,
				"MessageAutoPlayTargetType", targetType);
		PreferencesUtils.putString(mContext,
				"MessageAutoPlayTargetName", targetName);

		// 重新读取设置，更新自动播放对象的名称、类型与群成员昵称
		getMessageAutoPlayConifg();

		if (!PreferencesUtils.getBoolean(mContext,
				"MessageAutoPlayIsUsed")) {
			isInit = true;
			PreferencesUtils.putBoolean(mContext,
					"MessageAutoPlayIsUsed", true);
		}

		return isInit;

	}

	/**
	 * Updates only the stored name; the in-memory target name changes on the next
	 * getMessageAutoPlayConifg call.
	 */
	public void updateAutoPlayConifg(String targetName) {
		PreferencesUtils.putString(mContext,
				"MessageAutoPlayTargetName", targetName);
	}

	/**
	 * When auto-play is off, only the flag is read and the other target fields keep their old
	 * values. The member map is loaded for the target id even when the target is a single user.
	 */
	private void getMessageAutoPlayConifg() {
		isAutoPlayVoiceMessage = PreferencesUtils.getBoolean(mContext,
				"MessageAutoPlayOpen");
		if (isAutoPlayVoiceMessage) {
			autoPlayVoiceMessageTargetId = PreferencesUtils.getString(mContext,
					"MessageAutoPlayTargetId");
			autoPlayVoiceMessageTargetType = PreferencesUtils.getString(
					mContext, "MessageAutoPlayTargetType");
			autoPlayVoiceMessageTargetName = PreferencesUtils.getString(
					mContext, "MessageAutoPlayTargetName");
			if("2".equals(autoPlayVoiceMessageTargetType)){
				autoPlayVoiceMessageTargetTypeEnum = Message.Type.groupchat;
			} else{
				autoPlayVoiceMessageTargetTypeEnum = Message.Type.chat;
			}
			if (groupMemberDao == null) {
				groupMemberDao = new GroupMemberDao(mContext);
			}
			groupMemberNameAndIdMap = groupMemberDao
					.getMemberNickName(autoPlayVoiceMessageTargetId);
			
		}
	}

	/**
	 * 判断该会话是否支持自动播放
	 * 
	 * @param targetId
	 * @param targetType
	 * @return
	 */
	public boolean isAutoPlayVoiceMessage(String targetId, String targetType) {
		// Both arguments must be non-null, since equals is called on them.
		return (isAutoPlayVoiceMessage
				&& targetId.equals(autoPlayVoiceMessageTargetId) && targetType
					.equals(autoPlayVoiceMessageTargetType));
	}

	/**
	 * 获取是否有自动播放
	 * 
	 * @return
	 */
	public boolean isAutoPlayVoiceMessage() {
		return isAutoPlayVoiceMessage;
	}

	/**
	 * 设置显示自动播放
	 * 
	 * @param bean
	 */
	public void voiceMessageAutoPlay(MessageBean bean, boolean statusChanged) {

		// 播放完毕监听
		if (voiceCompletionListener == null) {
			voiceCompletionListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When a clip ends, the bean is marked read in the database, observers are
					// told, and the next entry plays. If there is none, UPDATE_PLAY_VIEW_ACTION
					// goes out without extras.
					if (!currentPlayMessageBean.isReaded()) {
						currentPlayMessageBean.setReaded(true);
						// update db is reader
						ChatBo.getInstance(mContext,autoPlayVoiceMessageTargetTypeEnum)
								.updateMessageIsRead(currentPlayMessageBean.isReaded(),currentPlayMessageBean.getRecordId());
					}
					currentPlayMessageBean.setPlaying(false);
					currentPlayMessageBean.notifyObservers();
					if (!playVoiceMessage(currentPlayPosition + 1)) {
						Intent intent = new Intent();
						intent.setAction("UPDATE_PLAY_VIEW_ACTION");
						mContext.sendBroadcast(intent);
					}
				}
			};
		}

		// Content must be non-null; empty content is neither queued nor played.
		if (bean.getContent().length() > 0) {
			if (statusChanged) {
				voiceManager.getmMediaPlayer().stop();
			} else {
				waitForPlayVoiceArr.add(bean);
				// is playing
				if (voiceManager.getmMediaPlayer().isPlaying()) {
					return;
				}
				currentPlayPosition = waitForPlayVoiceArr.size() - 1;
				
			}

			currentPlayMessageBean = bean;
			// The play broadcast below is sent even if playRecordFile reports failure.
			if (voiceManager
					.playRecordFile(bean.getContent(), voiceCompletionListener)) {
				System.out.println("play file:" + bean.getContent());
				bean.setPlaying(true);
				bean.notifyObservers();
			}
			Intent intent = new Intent();
			intent.setAction("UPDATE_PLAY_VIEW_ACTION");
			intent.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_TAGNAME,autoPlayVoiceMessageTargetName);
			// Group beans get the sender's nickname; an unknown member gives null.
			if("2".equals(bean.getChatType())){
				bean.setUserName(groupMemberNameAndIdMap.get(bean.getUserId()));
			}
			intent.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_MESSAGEBEAN,bean);
			// Falls back to the application context when none is stored.
			Context ctx = this.mContext;
			if(ctx == null){
				ctx = CysaBexApp.getContext();
			}
			if(ctx != null){
				ctx.sendBroadcast(intent);
			}

		}
	}

	/**
	 * 播放第N条语音
	 * 
	 * @param position
	 * @return
	 */
	private boolean playVoiceMessage(int position) {
		// Valid positions run from 0 to size-1. Example: with 3 entries, positions 3 and -1 return
		// false, and an empty playlist always returns false.
		if (position < 0 || position > waitForPlayVoiceArr.size() - 1) {
			return false;
		}
		currentPlayPosition = position;
		MessageBean bean = waitForPlayVoiceArr.get(currentPlayPosition);
		voiceMessageAutoPlay(bean, true);

		return true;
	}

	/**
	 * 改变播放器状态
	 * 
	 * @param status
	 *            1-上一首 2-下一首 其他-暂停/继续
	 */
	public void changePlayStatus(int status) {
		// Previous and next do nothing at the playlist ends. Pause/resume toggles the player and
		// the bean's playing flag.
		if (status == 1) {
			playVoiceMessage(currentPlayPosition - 1);
		} else if (status == 2) {
			playVoiceMessage(currentPlayPosition + 1);
		} else {
			if (currentPlayMessageBean == null) {
				return;
			}
			if (voiceManager.getmMediaPlayer().isPlaying()) {
				voiceManager.getmMediaPlayer().pause();
				currentPlayMessageBean.setPlaying(false);
			} else {
				voiceManager.getmMediaPlayer().start();
				currentPlayMessageBean.setPlaying(true);
			}

		}
	}

	/**
	 * 单独对于单对话的监听
	 * 
	 * 
	 */
	private class DialogueChatManagerListerner implements ChatManagerListener {
		@Override
		public void chatCreated(Chat chat, boolean isNew) {
			chat.addMessageListener(new MessageListener() {
				@Override
				public void processMessage(Chat messageChat, Message message) {
					getChatMessage(message);
				}
			});
		}
	}

	/**
	 * 处理聊天内容的发送
	 * 
	 * 
	 */
	private static class ReadySendThread extends Thread {
		private Context mContext;
		private XmppMessageManager mMessageManager;
		private MessageBean mMessageBean;
		private SaveCallback mSaveCallback;
		private Bitmap mBitmap;

		public ReadySendThread(Context context,
				XmppMessageManager messageMamager, MessageBean messageBean,
				Bitmap aBitmap, SaveCallback saveCallback) {
			this.mContext = context;
			this.mMessageManager = messageMamager;
			this.mMessageBean = messageBean;
			this.mBitmap = aBitmap;
			this.mSaveCallback = saveCallback;
		}

		@Override
		public void run() {
			try {
				// Stays empty for text messages, which are sent directly.
				String fileURL = "";
				if (!"image".equals(mMessageBean.getMsgType())
						&& !"voice".equals(mMessageBean.getMsgType())) {
					mMessageManager.sendMessage(mMessageBean);
				} else {
					if ("image".equals(mMessageBean.getMsgType())) {
						// The bitmap is written to a new file when the image is flagged reversal
						// or is not a big image; otherwise the existing path is uploaded as is.
						if (mMessageBean.getImageBean().isReversal()
								|| !mMessageBean.getImageBean().isBigImage()) {
							mMessageBean.getImageBean().setImagePath(
									ImageUtils.saveBitmap(mBitmap, mMessageBean
											.getImageBean().isBigImage()));
						}

						String fileName = FileUtils.getUploadFileName(mMessageBean
								.getImageBean().getImagePath());

						// The map entry is added before the upload so the callback can find the
						// bean even if it fires before uploadFile returns.
						mMessageManager.sendFileAndBeanMap.put(fileName,
								mMessageBean);
						LogUtils.w(TAG,
								"File to Upload:"
										+ mMessageBean.getImageBean()
												.getImagePath());
						fileURL = FileOssManager.getInstance(
								mContext.getApplicationContext()).uploadFile(
								mMessageBean.getImageBean().getImagePath(),
								fileName, FileOssManager.OSSBucketType.ChatImageBucket,
								mSaveCallback);
					} else {
						String fileName = FileUtils
								.getUploadFileName(mMessageBean.getContent());
						mMessageManager.sendFileAndBeanMap.put(fileName, mMessageBean);
						
						fileURL = FileOssManager.getInstance(
								mContext.getApplicationContext()).uploadFile(
								mMessageBean.getContent(),
								fileName,
								FileOssManager.OSSBucketType.ChatVoiceBucket, mSaveCallback);
					}

					// The URL is stored only when uploadFile returns a non-empty value.
					if (!"".equals(fileURL)) {
						mMessageBean.setSendFileURL(fileURL);
					}
				}

			} catch (Exception e) {
				// 标记发送失败
				mMessageManager.markSendFail(mMessageBean);
			}

		}
	}

}
