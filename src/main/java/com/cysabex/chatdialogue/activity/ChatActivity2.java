/*
 * Runs one chat screen, either one-to-one or group, chosen by the "type" extra. History pages are
 * requested through chatMessageBo. Its listener posts each result to the main-thread handler as
 * code 11, and the filtered rows then reach the adapter as code 1. Outgoing text, image, file and
 * voice messages all go through addAndSendObjectDate, which adds the message to the list, saves it
 * through chatMessageBo and hands it to XmppMessageManager. Incoming messages arrive through the
 * ordered broadcast receiver. selectedFunction, changed by selectFunctionUI and setDilogueUI,
 * decides which input row and bottom panel are visible. initView must run before initData, because
 * initData reads contentEditor, tvRecord, dialogueContents and soundRecorderView.
 */
package com.cysabex.chatdialogue.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.adapter.ChatAdapter2;
import com.cysabex.chatdialogue.bean.CollectionDialog;
import com.cysabex.chatdialogue.bean.MediaMessageBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.bo.ChatBo;
import com.cysabex.chatdialogue.bo.ChatListBo;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.chatdialogue.tools.DialogueMoreView;
import com.cysabex.chatdialogue.tools.ExpressionPagerView;
import com.cysabex.chatdialogue.tools.VoiceRecordManager;
import com.cysabex.chatdialogue.tools.XmppConnection;
import com.cysabex.chatdialogue.tools.XmppMessageManager;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.extend.SerializableMap;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.bean.UserShipBean;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.relationship.bo.UserStateBo;
import com.cysabex.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单聊、群聊对话窗口
 * 
 */
public class ChatActivity2 extends BaseTitleActivity implements CollectionDialog.CollectionDialogClickListener

{

	// 底部选择键盘录音交流切换
	private static final int FUNCTION_SELECT_NULL = 0; // 没有选择，默认为键盘
	private static final int FUNCTION_SELECT_RECORD = 1; // 选择录音
	private static final int FUNCTION_SELECT_KEYBOARD = 2; // 选择键盘
	private static final int FUNCTION_SELECT_SEND = 3; // 选择发送按钮
	private static final int FUNCTION_SELECT_EXPRESSION = 4; // 表情选择
	private static final int FUNCTION_SELECT_IMAGE = 5; // 图片选择
	/**
	 * CLOSE only hides bottomLayout and leaves the input rows and buttons as they were.
	 */
	private static final int FUNCTION_SELECT_CLOSE = 6; // 关闭

	/**
	 * -1 marks "no layout pass seen yet". The first onGlobalLayout only records the baseline
	 * visible bottom, so the margin is adjusted only when that bottom later changes.
	 */
	private int lastRectBottom = -1;

	private ZListView dialogueContents; // 对话内容列表
	private ChatAdapter2 dialogueAdapter; // 对话内容适配器
	/**
	 * Messages added live are inserted at the front with addFirst, while history pages are
	 * appended at the end with addAll. The whole accumulated list is what code 1 hands to the
	 * adapter.
	 */
	private LinkedList<MessageBean> dialogueLists; // 对话内容列表
	private LinearLayout inputKeyboardLayout; // 输入键盘布局
	private LinearLayout inputRecordLayout; // 输入录音布局
	private LinearLayout selectRecordLayout; // 选择录音按钮
	private LinearLayout selectKeyboardLayout; // 选择键盘布局
	private LinearLayout selectSendLayout; // 选择发送按钮
	private FrameLayout bottomLayout; // 底部布局
	private FrameLayout showRecordLayout; // 显示录音布局
	private EditText contentEditor; // 文本内容编辑器
	private ExpressionPagerView expressionPagerView; // 表情选择器
	private DialogueMoreView dialoguePhotoView; // 图片选择器
	private TextView tvRecord;
	private VoiceRecordManager recordManagerView;
	private CollectionDialog collectionDialog; // 信息复制、删除对话框
	private ZListView.IXListViewListener listViewListener = null; // ZListView 监听器
	private ChatBo chatMessageBo;
	private Handler handler; // 消息处理器
	private String sTargetID; // 目标用户ID
	private String sTargetName; // 目标用户名称
	private boolean isGroupDialogue = false; // 是否为群聊对话
	/**
	 * Seeded from chatMessageBo.getMaxId() and incremented before each send. For example, a stored
	 * maximum of 41 gives the next outgoing message the recordId "42".
	 */
	private int maxLocalRecordId; // 当前记录最大ID
	/**
	 * selectFunctionUI compares a request against this value, so asking for the mode that is
	 * already active toggles back to NULL.
	 */
	private int selectedFunction = FUNCTION_SELECT_NULL; // 功能选择
	/**
	 * Holds the newest message, taken from the first row of page 1 or from
	 * addDialogueBeanInAdapter. onDestroy broadcasts it so the conversation list can refresh.
	 */
	private MessageBean finalSendMessageBean;

	private GroupShipBean groupShipBean;
	private GroupShipBo groupShipBo;

	private boolean loadingMore = false;

	private ImageButton soundRecorderView;// 录音模式

	private static final String TAG = "ChatActivity";
	/**
	 * Gates the debug logging in messageRoutine.
	 */
	private static final boolean D = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The listener and the handler must exist before initData runs, because initData passes
		// handler into ChatBo, XmppMessageManager and ChatAdapter2.
		this.initListViewListener(); // 初始化 ListView 监听器
		this.initHandler(); // 初始化消息处理器
		this.setMainContentView(R.layout.chatdialogue_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 调整布局大小以显示键盘，进入时隐藏键盘
		// Registered here and unregistered in onDestroy through exitBoradcastReceiver.
		registerBoradcastReceiver();

		// Marks this conversation as the open one in UserStateBo. onDestroy clears it with
		// clearnChatTag.
		UserStateBo.getInstance(this).setChatTag(isGroupDialogue, sTargetID);

		// The Timer fires once on its own background thread after 200 ms. The list data still
		// reaches the UI on the main thread, because svcListener forwards the response through
		// handler as code 11.
		new Timer().schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				onLoadMoreContents();// 获取信息资料到list中
			}
		}, 200L);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The voice manager listens only while the screen is in the foreground. Chat status is set
		// to 1 here and to 2 in onPause.
		recordManagerView.registerListener();
		UserStateBo.getInstance(this).updateChatStatus(1);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		recordManagerView.unRegisterListener();
		UserStateBo.getInstance(this).updateChatStatus(2);
	}

	@Override
	protected void setListener()
	{
		final FrameLayout contentView = (FrameLayout) this.findViewById(R.id.chatdialogue_activity_framelayout);
		final View decorView = getWindow().getDecorView();
		// Detects the soft keyboard appearing or going away by watching the bottom of the visible
		// window frame.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int screenHeight = decorView.getRootView().getHeight();
				// Height hidden below the visible frame. For example, with a root height of 1920,
				// a keyboard-up bottom of 1100 gives a margin of 820, and keyboard-down (bottom
				// 1920) gives 0.
				int heightDifferent = screenHeight - rect.bottom;
				if (lastRectBottom == -1)
				{
					lastRectBottom = rect.bottom;
				}
				else if (lastRectBottom != rect.bottom)
				{
					// Runs only when the bottom actually changed, so repeated layout passes do not
					// keep re-applying the margin and scrolling the list.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
					lp.setMargins(0, 0, 0, heightDifferent);
					contentView.requestLayout(); // 自动调整margin
					updateDialogueList();
					lastRectBottom = rect.bottom;
				}

			}
		});
	}

	/**
	 * 初始化 ListView 监听器
	 */
	private void initListViewListener()
	{
		// Pulling down to refresh and loading more both fetch the next older page. onRefresh
		// simply delegates to onLoadMore.
		listViewListener = new ZListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				this.onLoadMore();
			}

			@Override
			public void onLoadMore()
			{
				onLoadMoreContents();
			}
		};
	}

	/**
	 * 消息处理逻辑
	 * 
	 * @param msg
	 *            Handler Message
	 */
	private void messageRoutine(Message msg)
	{
		if (D)
			LogUtils.e(TAG, "handleMessage :" + msg.what);
		// All UI updates posted from other threads, from ChatBo and from XmppMessageManager are
		// dispatched here by their message code.
		switch (msg.what)
		{
			case 1:
			{
				List<MessageBean> lists = (List<MessageBean>) msg.obj;
				// Hands the whole accumulated dialogueLists to the adapter and ends the
				// pull-refresh header. Only the first page jumps to the bottom; later pages keep
				// the current position.
				dialogueAdapter.pushItems(lists);
				dialogueContents.stopRefresh();
				if (pageNo == 1)
				{// 第1页的数据，进入直接显示到最后
					dialogueContents.setSelection(lists.size());
				}
			}
				break;
			case 2:
			{
				List<MessageBean> lists = (List<MessageBean>) msg.obj;
				// Appends the rows, scrolls by their count, then immediately asks for the next
				// page.
				dialogueAdapter.addItems(lists);
				dialogueContents.setSelection(lists.size());
				onLoadMoreContents();
			}
				break;
			case 5:
			{
				updateDialogueList();
			}
				break;
			case 7:
			{
				// Re-binds a single row in place instead of refreshing the whole list. Its child
				// slot is messageIndex minus the first visible position. For example, messageIndex
				// 12 with row 8 first visible gives child 4. messageIndex already counts the pull
				// header row (see request 3001).
				MessageBean bean = (MessageBean) msg.obj;
				if (bean != null)
				{
					int msgIdx = bean.getMessageIndex();
					int firstVisible = dialogueContents.getFirstVisiblePosition();
					int lastVisible = dialogueContents.getLastVisiblePosition();
					int viewIdx = msgIdx - firstVisible;
					if (D)
						LogUtils.e(TAG, "MESSAGE_PROCESS_UPDATE>>>messageIndex=" + msgIdx + ",messagePosition=" + bean.getPosition() + ",firstVisible=" + firstVisible + ",lastVisible=" + lastVisible
								+ ",viewIdx=" + viewIdx);
					View view = dialogueContents.getChildAt(viewIdx);
					dialogueContents.getAdapter().getView(msgIdx, view, dialogueContents);
				}
				break;
			}
			case 8:
			{
				// An empty-string obj is skipped. messageIndex 0 forces a full
				// notifyDataSetChanged; any other index re-binds just that visible row, as in code
				// 7.
				if (!"".equals(msg.obj))
				{
					MessageBean bean = (MessageBean) msg.obj;
					if (bean != null)
					{
						if (bean.getMessageIndex() == 0)
						{
							dialogueAdapter.notifyDataSetChanged();
						}
						else
						{
							int msgIdx = bean.getMessageIndex();
							int firstVisible = dialogueContents.getFirstVisiblePosition();
							int lastVisible = dialogueContents.getLastVisiblePosition();
							int viewIdx = msgIdx - firstVisible;
							if (D)
								LogUtils.e(TAG, "MESSAGE_PROCESS_UPDATE>>>messageIndex=" + msgIdx + ",messagePosition=" + bean.getPosition() + ",firstVisible=" + firstVisible + ",lastVisible=" + lastVisible
										+ ",viewIdx=" + viewIdx);
							View view = dialogueContents.getChildAt(viewIdx);
							dialogueContents.getAdapter().getView(msgIdx, view, dialogueContents);

						}
					}
					// The read flag is persisted by recordId only when the bean reports itself as
					// read.
					if (bean != null && bean.isReaded())
					{
						chatMessageBo.updateMessageIsRead(bean.isReaded(), bean.getRecordId());
					}

				}
			}
				break;
			case 9:
			{
				MessageBean msgbean = (MessageBean) msg.obj;
				// Auto-plays only when the bean is flagged and the player is idle. The flag is
				// cleared either way, so the same message is never queued again.
				if (msgbean.isWaitForAutoPlay() == true && recordManagerView.getmMediaPlayer().isPlaying() == false)
				{
					XmppMessageManager.getMessageManager(this.getApplicationContext()).voiceMessageAutoPlay(msgbean, false);
				}
				msgbean.setWaitForAutoPlay(false);
			}
				break;

			case 11:
			{
				onServiceSuccess_1(msg.obj);
			}
				break;
			case 10:
			{
				// Posted 200 ms after the list is touched. It recomputes the same bottom margin as
				// the layout listener, then closes the bottom panel.
				FrameLayout contentView = (FrameLayout) this.findViewById(R.id.chatdialogue_activity_framelayout);
				final View decorView = getWindow().getDecorView();
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int screenHeight = decorView.getRootView().getHeight();
				int heightDifferent = screenHeight - rect.bottom;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
				lp.setMargins(0, 0, 0, heightDifferent);
				setDilogueUI(FUNCTION_SELECT_CLOSE);
			}
				break;
			case 6:
			{
				// obj is the Boolean "showNickName" returned for request 101 with result 300.
				dialogueAdapter.setShowName((Boolean) msg.obj);
			}

				break;

			default:
				break;
		}
	}

	/**
	 * 初始化消息处理器
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler()
	{
		// A Handler built with the no-argument constructor binds to the looper of the creating
		// thread. Since this is created from onCreate, that is the main thread.
		this.handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				messageRoutine(msg);
			}
		};
	}

	private void onServiceSuccess_1(Object obj)
	{
		if (obj != null)
		{
			// Only rows with status 0 are shown. The page-size check uses the unfiltered count.
			List<MessageBean> receivedLists = (List<MessageBean>) obj;
			List<MessageBean> tempLists = new ArrayList<MessageBean>();
			for (MessageBean bean : receivedLists)
			{
				if (bean.getStatus() == 0)
				{
					tempLists.add(bean);
				}
			}
			dialogueLists.addAll(tempLists);
			sendHandlerMessage(handler, 1, dialogueLists);
			// A short page means no older history remains. For example, with a page size of 20, 13
			// returned rows disable pull-refresh, and 20 rows keep it on.
			if (receivedLists.size() < BaseBo.pageSizeNum)
			{
				dialogueContents.setPullRefreshEnable(false);
			}
			else
			{
				dialogueContents.setPullRefreshEnable(true);
			}
			// On the first page the first kept row becomes finalSendMessageBean.
			if (pageNo == 1 && tempLists.size() > 0)
			{
				finalSendMessageBean = tempLists.get(0);
			}
		}
	}

	public Handler getHandler()
	{
		if (handler != null)
			return handler;
		else
			return null;
	}

	@Override
	protected void initData()
	{
		// Must run first, because sTargetID, sTargetName and isGroupDialogue feed every call
		// below.
		this.getIntentData(getIntent());
		this.dialoguePhotoView = new DialogueMoreView(this);
		this.expressionPagerView = new ExpressionPagerView(this, this.contentEditor);
		this.recordManagerView = new VoiceRecordManager(this, this.tvRecord);
		this.collectionDialog = new CollectionDialog(this, this, R.style.MyDialogStyle);

		this.addTitleContent(sTargetName, null);
		// Only the single-argument success callback does anything. It moves the response onto the
		// main thread as code 11. The typed success and the failure callbacks are empty.
		BaseService.ServiceListener svcListener = new BaseService.ServiceListener()
		{
			@Override
			public void onRequestServiceSuccess(int type, Object response)
			{

			}

			@Override
			public void onRequestServiceSuccess(Object response)
			{
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.obj = response;
				msg.sendToTarget();
			}

			@Override
			public void onRequestServiceFailed(Exception ex)
			{

			}
		};

		// Group chats also load the group info that the adapter uses for member names.
		if (isGroupDialogue)
		{
			this.chatMessageBo = new ChatBo(this, handler, svcListener, org.jivesoftware.smack.packet.Message.Type.groupchat, sTargetID);
			this.groupShipBo = new GroupShipBo(this);
			this.groupShipBean = this.groupShipBo.getGroupInfoForChat(sTargetID);
		}
		else
		{
			this.chatMessageBo = new ChatBo(this, handler, svcListener, org.jivesoftware.smack.packet.Message.Type.chat, sTargetID);
		}
		this.maxLocalRecordId = this.chatMessageBo.getMaxId();
		this.dialogueLists = new LinkedList<MessageBean>();
		this.dialogueAdapter = new ChatAdapter2(this, recordManagerView, this.collectionDialog, isGroupDialogue, this.handler);
		if (isGroupDialogue)
		{
			this.dialogueAdapter.setGroupShipBean(groupShipBean);
		}

		dialogueAdapter.setChatTargetName(sTargetName);

		dialogueContents.setAdapter(dialogueAdapter);
		// Only the top pull gesture is active, which is how older history is requested.
		dialogueContents.setPullLoadEnable(false);
		dialogueContents.setPullRefreshEnable(true);
		dialogueContents.setXListViewListener(listViewListener);

		tvRecord.setText(this.getResources().getString(R.string.chatdialogue_record_edit_stop));

		// selectedFunction already equals NULL here, so this call changes nothing and leaves the
		// layout's initial visibility in place.
		selectFunctionUI(FUNCTION_SELECT_NULL);

		// 获取自动播放模式

		soundRecorderView.setSelected(XmppMessageManager.getMessageManager(this.getApplicationContext()).isAutoPlayVoiceMessage(sTargetID, isGroupDialogue ? "2" : "1"));

		// "2" identifies a group and "1" a single chat in the auto-play setting. When auto-play is
		// already on, the config is refreshed with the target name.
		if (soundRecorderView.isSelected())
		{
			XmppMessageManager.getMessageManager(this.getApplicationContext()).updateAutoPlayConifg(sTargetName);
		}

		XmppMessageManager.getMessageManager(this.getApplicationContext()).setChatViewVoiceManager(this.recordManagerView);

		this.collectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				collectionDialog.dismiss();
			}
		});
	}

	private void initContentEditor()
	{
		this.contentEditor = (EditText) findViewById(R.id.et_chatdialogue_text_content);
		// Tapping the editor closes any expression or image panel and scrolls to the newest
		// message.
		this.contentEditor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// 软键盘显示
				setDilogueUI(FUNCTION_SELECT_CLOSE);
				updateDialogueList();
			}
		});
		this.contentEditor.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any text switches to the send button. Clearing the text resets the mode only if
				// one is active, so an already-NULL mode triggers no further setDilogueUI call.
				if (contentEditor.getText() != null && contentEditor.getText().toString().length() > 0)
				{
					setDilogueUI(FUNCTION_SELECT_SEND);
				}
				else if (selectedFunction != FUNCTION_SELECT_NULL)
				{
					setDilogueUI(FUNCTION_SELECT_NULL);
				}
			}
		});
	}

	private void initExpressSelectionView()
	{
		LinearLayout selectExpressionView = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_expression);
		selectExpressionView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The keyboard is hidden before the panel is chosen. bottomLayout is rebuilt only
				// when the mode really changed; a second tap toggles back to NULL.
				updateDialogueList();
				CommonUtils.hideSoftinput(ChatActivity2.this, contentEditor);
				if (selectFunctionUI(FUNCTION_SELECT_EXPRESSION))
				{
					bottomLayout.removeAllViews();
					bottomLayout.addView(expressionPagerView);
				}
			}
		});

		ImageView ivSelectExpression = (ImageView) selectExpressionView.findViewById(R.id.iv_chatdialogue_select_expression);
		ivSelectExpression.setImageResource(R.drawable.chatdialogue_cexpression);
	}

	private void initImageSelectionView()
	{
		LinearLayout selectImageView = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_image);
		selectImageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Same toggle rule as the expression button, with the picker view placed in
				// bottomLayout.
				if (hideSoftInputAndSelectFunction(FUNCTION_SELECT_IMAGE))
				{
					bottomLayout.removeAllViews();
					bottomLayout.addView(dialoguePhotoView); // 加入图片选择布局
				}
			}
		});
		ImageView ivAddContent = (ImageView) selectImageView.findViewById(R.id.iv_chatdialogue_addcontent);
		ivAddContent.setImageResource(R.drawable.chatdialogue_addcontent);
	}

	private void initSoundRecorderButton()
	{
		soundRecorderView = (ImageButton) findViewById(R.id.sound_recorder_imageview);
		soundRecorderView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				// Flips the auto-play state and persists it. The tip dialog appears only when
				// enabling and setMessageAutoPlayConifg reports a first time.
				soundRecorderView.setSelected(!soundRecorderView.isSelected());

				boolean isFirst = XmppMessageManager.getMessageManager(getApplicationContext()).setMessageAutoPlayConifg(soundRecorderView.isSelected(), sTargetID, isGroupDialogue ? "2" : "1", sTargetName);

				if (soundRecorderView.isSelected() && isFirst)
				{

					DialogUtils.showTipDialog(ChatActivity2.this, getResourceString(R.string.TIP_OPEN_AUTOPLAY));
				}
			}
		});

	}

	/**
	 * Returns true only when the mode actually changed, so callers know when to swap the bottom
	 * panel's content.
	 */
	private boolean hideSoftInputAndSelectFunction(int aFunction)
	{
		CommonUtils.hideSoftinput(this, contentEditor);
		boolean ret = selectFunctionUI(aFunction);
		updateDialogueList();
		return ret;
	}

	/**
	 * 语音输入界面
	 */
	private void initVoiceInputView()
	{
		selectRecordLayout = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_record);
		// This button is visible only in RECORD mode. It shows the keyboard icon and switches back
		// to KEYBOARD mode.
		selectRecordLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				hideSoftInputAndSelectFunction(FUNCTION_SELECT_KEYBOARD);
			}
		});
		ImageView ivVoiceRecord = (ImageView) selectRecordLayout.findViewById(R.id.iv_chatdialogue_record);
		ivVoiceRecord.setImageResource(R.drawable.chatdialogue_keyboard);
	}

	/**
	 * 键盘输入界面
	 */
	private void initKeyborInputView()
	{
		selectKeyboardLayout = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_keyboard);
		// Visible in KEYBOARD, EXPRESSION and IMAGE modes. It shows the record icon and switches
		// to RECORD mode.
		selectKeyboardLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// 需要先关闭键盘，然后再显示录音界面
				hideSoftInputAndSelectFunction(FUNCTION_SELECT_RECORD);
			}
		});
		ImageView iv_chatdialogue_select_keyboard = (ImageView) selectKeyboardLayout.findViewById(R.id.iv_chatdialogue_select_keyboard);
		iv_chatdialogue_select_keyboard.setImageResource(R.drawable.chatdialogue_record);
	}

	/**
	 * 发送按钮
	 */
	private void initSendButton()
	{
		selectSendLayout = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_send);
		selectSendLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The mode is reset before sendTextMessage clears the editor. The resulting
				// afterTextChanged then sees NULL and does nothing more.
				selectFunctionUI(FUNCTION_SELECT_NULL);
				updateDialogueList();
				sendTextMessage();
			}
		});
	}

	/**
	 * 录音处理逻辑
	 */
	private void initVoiceRecordView()
	{
		inputRecordLayout = (LinearLayout) findViewById(R.id.ll_chatdialogue_input_record);
		tvRecord = (TextView) findViewById(R.id.tv_chatdialogue_record_text);
		bottomLayout = (FrameLayout) findViewById(R.id.fl_chatdialogue_bottom);
		showRecordLayout = (FrameLayout) findViewById(R.id.ll_chatdialogue_recordchat);
		// On the first touch, recordManagerView is attached into the overlay. Returning false
		// leaves the event unconsumed, so it can travel on to the activity's onTouchEvent, which
		// feeds the recorder.
		inputRecordLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event)
			{
				if (showRecordLayout.getVisibility() != View.VISIBLE)
				{
					showRecordLayout.setVisibility(View.VISIBLE);
					showRecordLayout.removeAllViews();
					showRecordLayout.addView(recordManagerView);
				}
				return false;
			}

		});
	}

	/**
	 * 标题左侧按钮
	 * 
	 * @param view
	 *            按钮控件
	 */
	private void titleLeftClick(View view)
	{
		// Hides the keyboard before finishing so it does not stay on screen over the previous
		// screen.
		CommonUtils.hideSoftinput(this, contentEditor);
		finish();
	}

	/**
	 * 标题右侧按钮 额外功能扩展按钮
	 * 
	 * @param view
	 *            按钮控件
	 */
	private void titleRightClick(View view)
	{

		// Opens the group details or the user details for sTargetID.
		if (isGroupDialogue)
			ChatDialogueUtil.intoGroupDetails(this, sTargetID);
		else
			ChatDialogueUtil.intoUserDetails(this, sTargetID);

	}

	@Override
	protected void initView()
	{
		// initVoiceRecordView fills tvRecord and bottomLayout, which initData later reads.
		this.dialogueContents = (ZListView) findViewById(R.id.lv_chatdialogue_content); // 对话内容
		this.setTitleLeftListener(0, new View.OnClickListener()
		{
			public void onClick(View view)
			{
				titleLeftClick(view);
			}
		});
		this.setTitleRightListener(R.drawable.chatdialogue_friend_data, new View.OnClickListener()
		{
			public void onClick(View view)
			{
				titleRightClick(view);
			}
		});
		this.inputKeyboardLayout = (LinearLayout) findViewById(R.id.ll_chatdialogue_input_text);
		this.initContentEditor(); // 对话编辑器
		this.initExpressSelectionView(); // 表情选择
		this.initImageSelectionView(); // 图片选择
		this.initSoundRecorderButton(); // 自动播放按钮
		this.initVoiceInputView(); // 语音输入
		this.initKeyborInputView(); // 键盘输入
		this.initSendButton();
		// 发送按钮
		this.initVoiceRecordView(); // 录音处理
		// Touching the list hides the keyboard. Code 10 then closes the bottom panel 200 ms later.
		// Returning false keeps normal list scrolling.
		this.dialogueContents.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event)
			{
				// 软键盘隐藏
				CommonUtils.hideSoftinput(ChatActivity2.this, contentEditor);
				// 表情选择隐藏
				new Timer().schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						sendHandlerMessage(handler, 10, null);
					}
				}, 200);
				return false;
			}
		});

		// 设置ZListView OnResizeListener
		this.dialogueContents.setOnResizeRelativeListener(new ZListView.OnResizeRelativeListener()
		{
			@Override
			public void OnResizeRelative(int w, int h, int oldw, int oldh)
			{
			}
		});
	}

	@Override
	protected void viewClick(View view)
	{

	}

	public void setGroupDialogue(boolean isGroupDialogue)
	{
		this.isGroupDialogue = isGroupDialogue;
	}

	public void getIntentData(Intent intent)
	{
		// Only the exact value "grouproom" selects group mode. Both branches read the same
		// "userName" and "userID" extras.
		this.isGroupDialogue = "grouproom".equals(intent.getStringExtra("type"));
		if (!this.isGroupDialogue)
		{
			this.sTargetName = intent.getStringExtra("userName");
			this.sTargetID = intent.getStringExtra("userID");
		}
		else
		{
			this.sTargetName = intent.getStringExtra("userName");
			this.sTargetID = intent.getStringExtra("userID");
		}

	}

	/**
	 * Toggle rule. Requesting the active mode falls back to NULL and returns false; a different
	 * mode is applied and returns true. For example, tapping expression twice opens the panel,
	 * then returns to NULL.
	 */
	public boolean selectFunctionUI(int selectId)
	{
		boolean changed = false;
		if (this.selectedFunction == selectId)
		{
			if (this.selectedFunction != FUNCTION_SELECT_NULL)
				setDilogueUI(FUNCTION_SELECT_NULL);
		}
		else
		{
			this.selectedFunction = selectId;
			if (this.selectedFunction == FUNCTION_SELECT_KEYBOARD)
			{
				// Keyboard mode puts focus on the editor.
				this.contentEditor.requestFocus();
			}
			this.setDilogueUI(selectId);
			changed = true;
		}

		return changed;
	}

	public void setDilogueUI(int selectId)
	{
		// selectedFunction is always overwritten. NULL falls to the default branch and changes no
		// visibility. SEND leaves bottomLayout untouched.
		this.selectedFunction = selectId;
		switch (selectId)
		{
			case FUNCTION_SELECT_SEND:
				inputRecordLayout.setVisibility(View.GONE);
				selectRecordLayout.setVisibility(View.GONE);
				selectSendLayout.setVisibility(View.VISIBLE);
				selectKeyboardLayout.setVisibility(View.GONE);
				inputKeyboardLayout.setVisibility(View.VISIBLE);
				break;
			case FUNCTION_SELECT_RECORD:
				inputRecordLayout.setVisibility(View.VISIBLE);
				selectRecordLayout.setVisibility(View.VISIBLE);
				selectSendLayout.setVisibility(View.GONE);
				selectKeyboardLayout.setVisibility(View.GONE);
				inputKeyboardLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;
			case FUNCTION_SELECT_KEYBOARD:
				inputRecordLayout.setVisibility(View.GONE);
				selectRecordLayout.setVisibility(View.GONE);
				selectSendLayout.setVisibility(View.GONE);
				selectKeyboardLayout.setVisibility(View.VISIBLE);
				inputKeyboardLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				break;
			case FUNCTION_SELECT_EXPRESSION:
				inputRecordLayout.setVisibility(View.GONE);
				selectRecordLayout.setVisibility(View.GONE);
				selectSendLayout.setVisibility(View.GONE);
				selectKeyboardLayout.setVisibility(View.VISIBLE);
				inputKeyboardLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				break;
			case FUNCTION_SELECT_IMAGE:
				inputRecordLayout.setVisibility(View.GONE);
				selectRecordLayout.setVisibility(View.GONE);
				selectSendLayout.setVisibility(View.GONE);
				selectKeyboardLayout.setVisibility(View.VISIBLE);
				inputKeyboardLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				break;
			case FUNCTION_SELECT_CLOSE:
				bottomLayout.setVisibility(View.GONE);

				break;
			default:
				break;
		}
	}

	/**
	 * 在对话列表中增加一个对话单体 (在所有对话内容队列中插入元素，在对话列表中插入元素)
	 * 
	 * @param dialogueBean
	 *            对话单体
	 */
	public void addDialogueBeanInAdapter(MessageBean dialogueBean)
	{
		// The front of dialogueLists and the adapter both receive the bean. The list jumps to the
		// end, and the bean becomes the message broadcast on destroy.
		this.dialogueLists.addFirst(dialogueBean);
		this.dialogueAdapter.addItem(dialogueBean);
		this.dialogueContents.setSelection(this.dialogueAdapter.getCount());
		this.finalSendMessageBean = dialogueBean;
	}

	/**
	 * 更新对话列表到最后一条数据
	 */
	public void updateDialogueList()
	{

		// Uses the adapter count as the position, which lands on the last row.
		this.dialogueContents.setSelection(this.dialogueAdapter.getCount());
	}

	/**
	 * 发送文本消息
	 */
	private void sendTextMessage()
	{
		// The editor is cleared even for empty input, but only non-empty text is sent.
		String contString = this.contentEditor.getText().toString();
		this.contentEditor.setText("");
		if (contString.length() > 0)
		{
			MessageBean messageBean = new MessageBean(sTargetID, contString, "text");
			this.addAndSendObjectDate(messageBean, false);
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param photoPath
	 *            图片路径
	 */
	private void sendImageMessage(String photoPath, boolean isBigImage)
	{
		// A null path sends nothing but still clears the editor, resets the mode and scrolls to
		// the end. Code 5 repeats the scroll after the handler queue drains.
		if (photoPath != null)
		{
			MessageBean dialogueBean = new MessageBean(sTargetID, photoPath, "image");
			this.addAndSendObjectDate(dialogueBean, isBigImage);
			sendHandlerMessage(handler, 5, null);
		}
		this.contentEditor.setText("");
		this.selectFunctionUI(FUNCTION_SELECT_NULL);
		this.updateDialogueList();
	}

	private void sendFileMessage(MediaMessageBean mediaBean)
	{
		// Non-media files only produce a toast.
		if (mediaBean.isMediaFile())
		{
			MessageBean dialogueBean = new MessageBean(sTargetID, mediaBean);
			this.addAndSendObjectDate(dialogueBean, false);
		}
		else
		{
			this.showToast("not media file");
		}
	}

	/**
	 * 加入一个对象到对话列表，并发送该对象
	 * 
	 * @param messageBean
	 *            消息单体
	 */
	public void addAndSendObjectDate(MessageBean messageBean, boolean isBigImage)
	{

		// The record id is bumped before anything else, so every send consumes a new id.
		this.maxLocalRecordId++;
		Bitmap bitmap = null;
		if ("image".equals(messageBean.getMsgType()))
		{
			// The image is downscaled first. If the orientation check returns a different Bitmap
			// object, the corrected one replaces it and isReversal records the correction.
			bitmap = ImageUtils.revitionImageSize(messageBean.getContent());
			Bitmap newBitmap = ImageUtils.getBitmapPreventReversal(messageBean.getContent(), bitmap);
			boolean isReversal = false;
			if (bitmap != newBitmap)
			{
				isReversal = true;
				bitmap = newBitmap;
			}
			ImageBean imageBean = new ImageBean(messageBean.getContent(), bitmap, isReversal, isBigImage);
			messageBean.setImageBean(imageBean);
		}
		// The bean is added before its index is set, so messageIndex equals the adapter count
		// after insertion. Handler codes 7 and 8 later use that value to find the row.
		this.addDialogueBeanInAdapter(messageBean);
		messageBean.setMessageIndex(dialogueAdapter.getCount());
		messageBean.setRecordId(String.valueOf(this.maxLocalRecordId));
		messageBean.setSending(true);
		if ("image".equals(messageBean.getMsgType()))
		{
			// Image progress starts at 0 while the send is in flight.
			messageBean.setSendingProcess(0);
		}

		// 保存消息
		this.chatMessageBo.saveMessage(messageBean);

		// Group messages carry the group id, the group name and chatType "2"; single chats use
		// chatType "1". bitmap is null for anything but images.
		if (this.isGroupDialogue)
		{ // 群聊消息发送
			messageBean.setReciverId(this.sTargetID);
			messageBean.setReciveGroupName(this.sTargetName);
			messageBean.setChatType("2");
			XmppMessageManager.getMessageManager(getApplicationContext(), org.jivesoftware.smack.packet.Message.Type.groupchat, this.handler).readySendMessage(messageBean, bitmap);
		}
		else
		{ // 单聊消息发送
			messageBean.setChatType("1");
			XmppMessageManager.getMessageManager(getApplicationContext(), org.jivesoftware.smack.packet.Message.Type.chat, this.handler).readySendMessage(messageBean, bitmap);

		}
	}

	/***
	 * 获取下一页的内容
	 */
	public void onLoadMoreContents()
	{
		// pageNo advances before each request. loadingMore is set and cleared around the call
		// within the same method.
		if (!this.loadingMore)
		{
			this.loadingMore = true;
			pageNo++;
			this.chatMessageBo.getMessageList(pageNo);
			this.loadingMore = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// setRecordTouchEvent returns a file path when a recording finishes. A voice message is
		// sent only if that file exists, and the event always continues to super.
		String str = this.recordManagerView.setRecordTouchEvent(event);

		if (str != null && !str.equals(""))
		{
			File file = new File(str);
			if (file.exists())
			{
				MessageBean dialogueBean = new MessageBean(sTargetID, str, "voice");
				this.addAndSendObjectDate(dialogueBean, false);
			}
		}
		return super.onTouchEvent(event);
	}

	public void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(XmppConnection.action);
		myIntentFilter.addAction(XmppConnection.groupAction);
		myIntentFilter.addAction(GroupShipBean.group_ship_delete_action);
		myIntentFilter.addAction(GroupShipBean.group_member_join_action);
		myIntentFilter.addAction(UserShipBean.user_ship_delete_action);
		// SCREEN_OFF and CHANGE_PLAY_STATUS_ACTION are skipped for the one manufacturer string
		// checked.
		myIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
		if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
		{
			myIntentFilter.addAction("android.intent.action.SCREEN_OFF");
			myIntentFilter.addAction("CHANGE_PLAY_STATUS_ACTION");
		}
		// Priority 100 lets this receiver run ahead of lower-priority receivers of ordered
		// broadcasts. Its abortBroadcast calls then stop those receivers.
		myIntentFilter.setPriority(100);
		if (Build.VERSION.SDK_INT >= 33)
		{
			// From API 33, context-registered receivers must declare an export flag; this one is
			// registered as not exported.
			registerReceiver(broadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(broadcastReceiver, myIntentFilter);
		}
	}

	public void exitBoradcastReceiver()
	{
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			MessageBean messageBean;
			String action = intent.getAction();
			LogUtils.w(TAG, "系统发来信息action：" + action);
			if (action.equals(XmppConnection.action))
			{
				messageBean = (MessageBean) intent.getExtras().getSerializable("cysabex.dialogue.uitl.dialoguebean");
				// Only messages from the open conversation's user are consumed and shown. Others
				// continue down the broadcast chain.
				if (messageBean.getUserId().equals(sTargetID))
				{
					Log.e(TAG, "正在通话人-新消息来了：" + messageBean.getContent());
					abortBroadcast();
					addDialogueBeanInAdapter(messageBean);
				}
			}
			else if (action.equals(XmppConnection.groupAction))
			{
				messageBean = (MessageBean) intent.getExtras().getSerializable("cysabex.dialogue.uitl.dialoguebean");
				LogUtils.w(TAG, "MessageBean:\nchatType=" + messageBean.getChatType() + ",\ncontent=" + messageBean.getContent() + ",\nuserId=" + messageBean.getUserId() + ",\nreceiverId="
						+ messageBean.getReciverId());
				// Shows messages addressed to this group from other users. The login user's own
				// echoes are not added to the list.
				if (!messageBean.getUserId().equals(CysaBexApp.getLoginUserId()) && sTargetID.equals(messageBean.getReciverId()))
				{
					abortBroadcast();
					addDialogueBeanInAdapter(messageBean);
				}
				else if (messageBean.getUserId().equals(CysaBexApp.getLoginUserId()))
				{
					messageBean.setUserId(CysaBexApp.getLoginUserId());
				}
			}
			else if (action.equals(GroupShipBean.group_ship_delete_action))
			{
				int deleteType = intent.getExtras().getInt("deleteType");
				// deleteType 1 and 2 choose different titles but show the same content text. Other
				// values show nothing.
				if (deleteType == 1)
				{
					DialogUtils.showAlertDialog(context, ChatActivity2.this.getString(R.string.group_bedelete_tip_title), ChatActivity2.this.getString(R.string.exit_group_tip_content));
				}
				else if (deleteType == 2)
				{
					DialogUtils.showAlertDialog(context, ChatActivity2.this.getString(R.string.member_bedelete_tip_title), ChatActivity2.this.getString(R.string.exit_group_tip_content));
				}

			}
			else if (action.equals(GroupShipBean.group_member_join_action))
			{
				GroupShipBean memberInfo = (GroupShipBean) intent.getExtras().getSerializable("memberInfo");
				if (groupShipBean != null)
				{
					// Adds the new member's nickname to the name map and re-applies the bean so
					// rows show that name.
					groupShipBean.getMemberNameMap().put(memberInfo.getUserId(), memberInfo.getNickName());
					dialogueAdapter.setGroupShipBean(groupShipBean);
				}
			}
			else if (action.equals(UserShipBean.user_ship_delete_action))
			{
				int deleteType = intent.getExtras().getInt("deleteType");
				// Types 1 to 4 each pick a title with the same content text. Case 4 runs into
				// default, which only breaks.
				switch (deleteType)
				{
					case 1:
						DialogUtils.showAlertDialog(context, getString(R.string.friend_bedelete_tip_title), getString(R.string.exit_chat_tip_content));
						break;
					case 2:
						DialogUtils.showAlertDialog(context, getString(R.string.business_bedelete_tip_title), getString(R.string.exit_chat_tip_content));
						break;
					case 3:
						DialogUtils.showAlertDialog(context, getString(R.string.colleague_bedelete_tip_title), getString(R.string.exit_chat_tip_content));
						break;
					case 4:
						DialogUtils.showAlertDialog(context, getString(R.string.colleague_delete_tip_title), getString(R.string.exit_chat_tip_content));
					default:
						break;
				}

			}
			else if (action.equals(Intent.ACTION_HEADSET_PLUG))
			{
				int state = intent.getIntExtra("state", 0);
				// state 1 routes playback to the headset, 0 to the speaker, and any other value is
				// ignored.
				if (state == 1)
				{
					recordManagerView.changeToHeadset();
				}
				else if (state == 0)
				{
					recordManagerView.changeToSpeaker();
				}
			}

			else if (XmppMessageManager.getMessageManager(getApplicationContext()).isAutoPlayVoiceMessage() && action.equals(Intent.ACTION_SCREEN_OFF))
			{// 开启了语音消息自动播放时锁屏
				abortBroadcast();
				Intent lockscreen = new Intent(context, LockScreenActivity.class);
				lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lockscreen.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_TAGNAME, sTargetName);
				// In group chats the speaker's name is filled in from the member map before the
				// bean is handed over.
				if (groupShipBean != null && dialogueAdapter.getCurrentPlayMessageBean() != null)
				{// 将用户的名字从群成员名字中取获得
					dialogueAdapter.getCurrentPlayMessageBean().setUserName(groupShipBean.getMemberNameMap().get(dialogueAdapter.getCurrentPlayMessageBean().getUserId()));
				}
				if (dialogueAdapter.getCurrentPlayMessageBean() != null && dialogueAdapter.getCurrentPlayMessageBean().isPlaying())
				{
					lockscreen.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_MESSAGEBEAN, dialogueAdapter.getCurrentPlayMessageBean());
				}

				startActivity(lockscreen);
			}
			else if (action.equals("CHANGE_PLAY_STATUS_ACTION"))
			{
				abortBroadcast();
				// The play status, defaulting to 0, comes from the lock screen and is forwarded to
				// the adapter.
				int status = intent.getIntExtra(LockScreenActivity.BUNDLE_PLAY_STATUS, 0);
				dialogueAdapter.changePlayStatus(status);
			}

		}
	};

	public void sendBroadUpdateChatList()
	{
		// Nothing is sent if no message was ever loaded or sent. The bean is marked read, and its
		// user id and name are overwritten with the conversation target before it is broadcast.
		if (finalSendMessageBean != null)
		{
			finalSendMessageBean.setReaded(true);
			finalSendMessageBean.setUserId(sTargetID);
			finalSendMessageBean.setUserName(sTargetName);
			if (isGroupDialogue)
				finalSendMessageBean.setChatType("2");
			else
				finalSendMessageBean.setChatType("1");
			Intent intent = new Intent();
			intent.setAction(ChatListBo.updata_chatlist_message);
			intent.putExtra("messageBean", finalSendMessageBean);
			this.sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy()
	{
		// The adapter is closed and the last message broadcast before the receiver is unregistered
		// and the chat tag cleared.
		dialogueAdapter.close();
		sendBroadUpdateChatList();
		exitBoradcastReceiver();
		UserStateBo.getInstance(this).clearnChatTag();
		super.onDestroy();
	}

	/*
	 * 复制点击事件
	 */
	public void leftOnclick()
	{
		// Dismisses the dialog and sets sTargetID as the selected item's userId.
		Log.e("ChatActivity", "lefonclick" + dialogueAdapter.getDelectListItemId());
		collectionDialog.dismiss();
		MessageBean bean = dialogueAdapter.getItem(dialogueAdapter.getDelectListItemId());
		bean.setUserId(sTargetID);

	}

	/*
	 * 删除点击事件
	 */
	public void rightOnclick()
	{
		// Removes the selected row from the adapter only. Stored messages are deleted in
		// onItemClick action 3.
		collectionDialog.dismiss();
		Log.e("ChatActivity", "rightonclick" + dialogueAdapter.getDelectListItemId());
		deleteDialogueBean(dialogueAdapter.getDelectListItemId());
		showToast(R.string.delete_success);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("ChatActivity", "onActivityResult requestCode " + requestCode + " resultCode:" + resultCode);
		switch (requestCode)
		{
			// The image picker returns a path list with RESULT_OK. Result code 1 returns one URI
			// string, which is resolved to a file path first.
			case 2001:
				if (data != null)
				{
					boolean isBigImage = data.getBooleanExtra("EXTRA_BIG_IMAGE", false);
					if (resultCode == RESULT_OK)
					{
						ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
						for (String imagePath : imagePaths)
						{
							sendImageMessage(imagePath, isBigImage);
						}
					}
					else if (resultCode == 1)
					{
						String imagePath = data.getStringExtra("select_result");
						Uri imageUri = Uri.parse(imagePath);
						sendImageMessage(ImageUtils.getImageAbsolutePath(this, imageUri), isBigImage);
					}
				}
				break;

			case 3001:
			{
				if (resultCode == RESULT_OK)
				{
					// The map pairs each new image path with the adapter index it replaces. Each
					// updated row is re-bound through code 7.
					SerializableMap map = (SerializableMap) data.getExtras().get("imageUriMap");
					if (map != null)
					{
						Map<String, Object> imageMap = map.getMap();
						for (Map.Entry<String, Object> entry : imageMap.entrySet())
						{
							int index = ValueUtil.getIntValue((String) entry.getValue());
							MessageBean message = this.dialogueAdapter.getItem(index);
							// 列表第0行是下拉刷新头，行号为index+1
							message.setMessageIndex(index + 1);
							message.getImageBean().setImagePath(entry.getKey());
							sendHandlerMessage(handler, 7, message);
						}
					}
				}
			}
				break;
			case 4000:
			{
				// 4001 returns an image path and 4002 a file bean.
				if (resultCode == 4001)
				{
					String imagePath = data.getStringExtra("RETURN_SELECT_IMAGE_PATH");
					sendImageMessage(imagePath, false);
				}
				else if (resultCode == 4002)
				{
					MediaMessageBean mediaBean = (MediaMessageBean) data.getSerializableExtra("RETURN_SELECT_FILE_BEAN");
					sendFileMessage(mediaBean);
				}
			}
				break;
			case 100:
				if (resultCode == RESULT_OK)
				{
					String imagePath = data.getExtras().getString("imagePath");
					sendImageMessage(imagePath, false);
				}
				break;
			case 101:
				// 200 closes the chat and 300 toggles nickname display. The case then runs into
				// default, whose requestCode 0 check is false for 101.
				if (resultCode == 200)
				{
					this.finish();
				}
				else if (resultCode == 300)
				{
					sendHandlerMessage(handler, 6, data.getBooleanExtra("showNickName", false));
				}
			default:
			{
				// Request 0 finishes the chat when the result is RESULT_OK.
				if (requestCode == 0)
				{
					if (resultCode == RESULT_OK)
					{
						finish();
					}
				}
			}
				break;
		}
	}

	@Override
	public void onItemClick(int actionId, int dataIndex, MessageBean data)
	{
		collectionDialog.dismiss();
		// Action 1 copies the message. Action 3 removes the row and also deletes the stored
		// message by recordId.
		switch (actionId)
		{
			case 1:
				chatMessageBo.copyMessage(data);
				break;
			case 3:
				deleteDialogueBean(dataIndex);
				chatMessageBo.deleteMessage(data.getRecordId());
				break;

			default:
				break;
		}
	}

	/*
	 * 删除消息
	 */
	public void deleteDialogueBean(int index)
	{
		// Only removes the row from the adapter.
		this.removeDialogueBeanInAdapter(index);

	}

	public void removeDialogueBeanInAdapter(int index)
	{
		this.dialogueAdapter.removeItem(index);
		// After removal the list scrolls to the removed position.
		dialogueContents.setSelection(index);
	}
}
