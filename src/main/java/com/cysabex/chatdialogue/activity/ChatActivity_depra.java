/*
 * Runs one chat conversation, either one-to-one or group, chosen from the launching intent's
 * "type", "userID" and "userName" extras. ChatBo loads history pages and stores sent messages
 * locally. It reports each page to onRequestServiceSuccess, which forwards the accumulated list
 * through mhandler into ChatAdapter_depra shown in a ZListView. The bottom bar switches between
 * voice, keyboard, send, expression and attachment modes through selectFunctionUI and
 * setDilogueUI, all keyed on mCurSelectFunctionFlg. Outgoing text, image, voice and file messages
 * go through addAndSendObjectDate to XmppMessageManager, and a broadcast receiver adds incoming
 * messages and reacts to removals, headset changes and screen-off. initData uses views found in
 * initView, so initView must run first.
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
import android.view.KeyEvent;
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

import com.cysabex.chatdialogue.adapter.ChatAdapter_depra;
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
 * The activity is its own CollectionDialog listener, ZListView pull listener and ChatBo service
 * listener, so dialog buttons, pull-to-refresh and loaded history pages all call back into this
 * class.
 */
public class ChatActivity_depra extends BaseTitleActivity implements CollectionDialog.CollectionDialogClickListener, ZListView.IXListViewListener,
        BaseService.ServiceListener {
    private static final boolean D = true;
    private final static String TAG = "ChatActivity";
    /**
     * Mode codes stored in mCurSelectFunctionFlg. setDilogueUI has no case for
     * FUNCTION_SELECT_NULL (0), so selecting it only records the flag and leaves every panel's
     * visibility as it was.
     */
    private final static int FUNCTION_SELECT_NULL = 0;
    private final static int FUNCTION_SELECT_RECORD = 1; // 语音输入bot
    private final static int FUNCTION_SELECT_KEYBOARD = 2; // 键盘输入bot
    private final static int FUNCTION_SELECT_SEND = 3; //发送

    /**
     * EXPRESSION and IMAGE both end with the bottom panel visible, and viewClick fills it with
     * different content. CLOSE touches only the bottom panel.
     */
    private final static int FUNCTION_SELECT_EXPRESSION = 4;// 表情
    private final static int FUNCTION_SELECT_IMAGE = 5;  //相册
    private final static int FUNCTION_SELECT_CLOSE = 6;  //关闭

    // 标志是否为群聊
    private boolean isGroupDialogue = false;
    /**
     * Filled only for group chats in initData and null otherwise. The member-join and screen-off
     * branches of the receiver check it before use.
     */
    private GroupShipBean groupShipBean;
    private GroupShipBo groupShipBo;

    /**
     * Latest known message of the conversation. It is taken from element 0 of history page 1, then
     * replaced by every added incoming or outgoing message, and broadcast to the chat list in
     * onDestroy when not null.
     */
    private MessageBean finalSendMessageBean; //用于更新会话列表
    private ZListView mDialogueLv;

    private ChatAdapter_depra mDialogueAdapter;
    private ExpressionPagerView mExpressionPagerView;
    private VoiceRecordManager mRecordManagerView;

    private CollectionDialog mCollectionDialog;// 声明一个CollectionDialog
    private DialogueMoreView mDialoguePhotoView;
    private EditText mContentEt; // 内容输入框
    /**
     * 0 means not yet measured. setDefaultListHeight keeps retrying until the list reports a
     * nonzero height.
     */
    private int mListHeight = 0; //列表默认高度

    /**
     * Holds every loaded history page appended at the tail and new messages pushed at the head.
     * The whole list, not just the newest page, is handed to handler case 1 after each load.
     */
    private LinkedList<MessageBean> dialogueLists;
    private int mDialogueTargetListId = 0;
    private String mStrTitle = ""; //对话框title
    private LinearLayout mInputKeyboardLL;
    private LinearLayout mInputRecordLL; //按住录制
    private TextView mRecordTv;
    private FrameLayout mBottomLayoutFL; //底部弹出区域
    private LinearLayout mSelectRecordLL;
    private LinearLayout mSelectKeyboardLL;
    private LinearLayout mSelectSendLL; //发送
    private boolean mOnlandFlag = true;
    /**
     * selectFunctionUI compares a new request against this value to decide between switching modes
     * and toggling back. The editor's TextWatcher also reads it.
     */
    private int mCurSelectFunctionFlg = FUNCTION_SELECT_NULL; //也用于标记输入方式
    private FrameLayout mRecordShowLayoutFl; //语音界面

    /**
     * Seeded from ChatBo.getMaxId and incremented before each send to give the outgoing message
     * its local record id. For example, a stored maximum of 41 gives the first message sent here
     * the id "42".
     */
    private int maxLocalRecordId ; //本地最大的消息ID
    private ChatBo chatMessageBo;

    private String mDialogTargetIDStr; //聊天对象ID
    private String mDialogTargetNameStr; //聊天对象名

    /**
     * Its selected state mirrors whether voice messages auto-play for this conversation. It is
     * read from XmppMessageManager in initData and toggled in viewClick.
     */
    private ImageButton sound_recorder_imageview;

    private void setOnlandFlag(boolean flag) {
        mOnlandFlag = flag;
    }

    private boolean getOnlandFlag() {
        return mOnlandFlag;
    }

    private void setDefaultListHeight() {
        // Only the first nonzero height is kept. While the list has not been laid out, getHeight
        // returns 0 and the next click tries again.
        if (mListHeight == 0)
            mListHeight = getListHeight();
    }

    private int getListHeight() {
        return mDialogueLv.getHeight();
    }

    private int getDefaultListHeight() {
        return mListHeight;
    }

    public boolean isGroupDialogue() {
        return isGroupDialogue;
    }

    public void setGroupDialogue(boolean isGroupDialogue) {
        this.isGroupDialogue = isGroupDialogue;
    }

    public int getCurSelectFunctionFlg() {
        return mCurSelectFunctionFlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window resizes rather than pans when the keyboard opens, which the resize listener
        // and the global layout listener rely on. The keyboard also starts hidden.
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate");
        setMainContentView(R.layout.chatdialogue_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // unregisterReceiver fails.
        registerBoradcastReceiver();
        // The chat tag set here is cleared in onDestroy through clearnChatTag.
        UserStateBo.getInstance(this).setChatTag(isGroupDialogue, mDialogTargetIDStr);
    }


    @Override
    protected void onResume() {

        super.onResume();

        // Paired with onPause: the voice listener is registered and chat status 1 is reported
        // while visible, and both are reversed with status 2 when leaving.
        mRecordManagerView.registerListener();
        UserStateBo.getInstance(this).updateChatStatus(1);

    }

    @Override
    protected void onPause() {

        Log.e(TAG, "onPause");
        super.onPause();
        mRecordManagerView.unRegisterListener();
        UserStateBo.getInstance(this).updateChatStatus(2);

    }


    public void getIntentData(Intent intent) {

        // Only the exact value "grouproom" selects a group chat. A missing or different "type"
        // gives a one-to-one chat, because equals on null is false.
        setGroupDialogue("grouproom".equals(intent.getStringExtra("type")));

        // Both branches read the same two extras and use the name as the title, so the two chat
        // kinds differ only in the flag set above.
        if (!this.isGroupDialogue()) {
            mDialogTargetNameStr = intent.getStringExtra("userName");//聊天对象名
            mDialogTargetIDStr = intent.getStringExtra("userID"); //接收方ID

            mStrTitle = mDialogTargetNameStr;
        } else {
            mDialogTargetNameStr = intent.getStringExtra("userName");//聊天对象名
            mDialogTargetIDStr = intent.getStringExtra("userID"); //接收方ID

            mStrTitle = mDialogTargetNameStr;
        }
    }

    @Override
    protected void initData() {

        // Runs first because the ChatBo, adapter and auto-play lookups below all need the target
        // id and group flag.
        getIntentData(getIntent());

        Log.e(TAG, "mDialogTargetNameStr:" + mDialogTargetNameStr + "mDialogTargetIDStr:" + mDialogTargetIDStr + " mDialogueTargetListId:"
                + mDialogueTargetListId + "  isGroup:" + isGroupDialogue());
        mDialoguePhotoView = new DialogueMoreView(this);
        // Receives mContentEt, which exists only after initView's initContentEditor, so emoji
        // picks can write into the editor.
        mExpressionPagerView = new ExpressionPagerView(this, mContentEt);
        mRecordManagerView = new VoiceRecordManager(this, mRecordTv);
        mCollectionDialog = new CollectionDialog(this, this, R.style.MyDialogStyle);// 创建一个CollectionDialog类的对象

        addTitleContent(mStrTitle,null);

        // The smack message type decides whether ChatBo works on group or direct messages. Group
        // chats also fetch the group info that supplies member names to the adapter.
        if (isGroupDialogue) {
            chatMessageBo = new ChatBo(this, mhandler, this, org.jivesoftware.smack.packet.Message.Type.groupchat, mDialogTargetIDStr);
            groupShipBo = new GroupShipBo(this);
            groupShipBean = groupShipBo.getGroupInfoForChat(mDialogTargetIDStr);
        } else {
            chatMessageBo = new ChatBo(this, mhandler, this, org.jivesoftware.smack.packet.Message.Type.chat, mDialogTargetIDStr);
        }

        // Read before any send so addAndSendObjectDate continues numbering from the stored
        // maximum.
        maxLocalRecordId = chatMessageBo.getMaxId() ;

        dialogueLists = new LinkedList<MessageBean>();
        mDialogueAdapter = new ChatAdapter_depra(this, mRecordManagerView, mCollectionDialog, this.isGroupDialogue(), mhandler);
        if (isGroupDialogue) {
            mDialogueAdapter.setGroupShipBean(groupShipBean);
        }

        mDialogueAdapter.setChatTargetName(mDialogTargetNameStr);
        mDialogueLv.setAdapter(mDialogueAdapter);

        // Older history is fetched by pulling down at the top (onRefresh), not by pulling up at
        // the bottom.
        mDialogueLv.setPullLoadEnable(false);
        mDialogueLv.setPullRefreshEnable(true);
        mDialogueLv.setXListViewListener(this);

        mRecordTv.setText(getResources().getString(R.string.chatdialogue_record_edit_stop));

        // The flag is already FUNCTION_SELECT_NULL here, so selectFunctionUI returns false and
        // changes nothing. It sets setDilogueUI(0) only if a mode was already chosen.
        selectFunctionUI(FUNCTION_SELECT_NULL);

        // The conversation kind is passed as "2" for a group and "1" for direct, the same codes
        // written into chatType when sending.
        sound_recorder_imageview.setSelected(XmppMessageManager.getMessageManager(this).isAutoPlayVoiceMessage(mDialogTargetIDStr,isGroupDialogue?"2":"1"));

        if(sound_recorder_imageview.isSelected()){
            XmppMessageManager.getMessageManager(this).updateAutoPlayConifg(mDialogTargetNameStr);
        }

        XmppMessageManager.getMessageManager(this).setChatViewVoiceManager(mRecordManagerView);

        mCollectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mCollectionDialog.dismiss();

            }
        });



        // The first history page is requested 300 ms later from a java.util.Timer thread, through
        // the same onLoadMore path that pull-to-refresh uses.
        new Timer().schedule(new TimerTask() {
            public void run() {
                onLoadMore();
            }
        }, 300);
    }

    private void initContentEditor() {
        mContentEt = (EditText) findViewById(R.id.et_chatdialogue_text_content);

        // Tapping the editor closes any open bottom panel and scrolls to the newest message, since
        // the keyboard is about to take that space.
        mContentEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDilogueUI(FUNCTION_SELECT_CLOSE);
                updateDialogueList();
            }
        });

        mContentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any text switches to SEND mode, which shows the send button. Clearing the text,
                // including the setText("") in sendTextMessage, returns to mode 0 unless the flag
                // is already 0.
                if (null != mContentEt.getText() && mContentEt.getText().toString().length() > 0) {
                    setDilogueUI(FUNCTION_SELECT_SEND);
                } else if (getCurSelectFunctionFlg() != FUNCTION_SELECT_NULL) {
                    setDilogueUI(FUNCTION_SELECT_NULL);
                }
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        // Title buttons and every bottom-bar control route clicks to this activity, which
        // dispatches them in viewClick by view id.
        mDialogueLv = (ZListView) findViewById(R.id.lv_chatdialogue_content);
        setTitleLeftListener(0,this);
        setTitleRightListener(R.drawable.chatdialogue_friend_data,this);

        mInputKeyboardLL = (LinearLayout) findViewById(R.id.ll_chatdialogue_input_text);
        initContentEditor();
        LinearLayout ll_chatdialogue_select_expression = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_expression);
        ll_chatdialogue_select_expression.setOnClickListener(this);

        ImageView iv_chatdialogue_select_expression = (ImageView) ll_chatdialogue_select_expression
                .findViewById(R.id.iv_chatdialogue_select_expression);
        iv_chatdialogue_select_expression.setImageResource(R.drawable.chatdialogue_cexpression);

        LinearLayout ll_chatdialogue_select_image = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_image);
        ll_chatdialogue_select_image.setOnClickListener(this);

        ImageView iv_chatdialogue_addcontent = (ImageView) ll_chatdialogue_select_image
                .findViewById(R.id.iv_chatdialogue_addcontent);
        iv_chatdialogue_addcontent.setImageResource(R.drawable.chatdialogue_addcontent);

        sound_recorder_imageview = (ImageButton) findViewById(R.id.sound_recorder_imageview);
        sound_recorder_imageview.setOnClickListener(this);

        mSelectRecordLL = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_record);
        mSelectRecordLL.setOnClickListener(this);

        // The record slot shows the keyboard icon and the keyboard slot shows the record icon.
        // viewClick maps the record slot to KEYBOARD mode and the keyboard slot to RECORD mode, so
        // each button shows the mode it switches to.
        ImageView iv_chatdialogue_record = (ImageView) mSelectRecordLL.findViewById(R.id.iv_chatdialogue_record);
        iv_chatdialogue_record.setImageResource(R.drawable.chatdialogue_keyboard);

        mSelectKeyboardLL = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_keyboard);
        mSelectKeyboardLL.setOnClickListener(this);
        ImageView iv_chatdialogue_select_keyboard = (ImageView) mSelectKeyboardLL.findViewById(R.id.iv_chatdialogue_select_keyboard);
        iv_chatdialogue_select_keyboard.setImageResource(R.drawable.chatdialogue_record);

        mSelectSendLL = (LinearLayout) findViewById(R.id.ll_chatdialogue_select_send);
        mSelectSendLL.setOnClickListener(this);

        mInputRecordLL = (LinearLayout) findViewById(R.id.ll_chatdialogue_input_record);
        mRecordTv = (TextView) findViewById(R.id.tv_chatdialogue_record_text);
        mBottomLayoutFL = (FrameLayout) findViewById(R.id.fl_chatdialogue_bottom);
        mRecordShowLayoutFl = (FrameLayout) findViewById(R.id.ll_chatdialogue_recordchat);

        mInputRecordLL.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(TAG, "mInputRecordLL  onTouchEvent");
                // The first touch on the hold-to-record bar puts the recorder view into the
                // overlay. Returning false leaves the event unconsumed so it can reach the
                // activity's onTouchEvent, which drives the recording.
                if (mRecordShowLayoutFl.getVisibility() != View.VISIBLE) {
                    mRecordShowLayoutFl.setVisibility(View.VISIBLE);
                    mRecordShowLayoutFl.removeAllViews();
                    mRecordShowLayoutFl.addView(mRecordManagerView);
                }
                return false;
            }
        });

        mDialogueLv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean result = false;
                // When the keyboard is up, a touch on the list hides it and closes the bottom
                // panel. The touch is consumed so it does not also scroll or click a row. The flag
                // is cleared here and recomputed by the global layout listener.
                if (mInputWindowShown) {

                    CommonUtils.hideSoftinput(ChatActivity_depra.this, mContentEt);
                    result = true;
                    mInputWindowShown = false;
                    setDilogueUI(FUNCTION_SELECT_CLOSE);
                    updateDialogueList();
                }
                return result;
            }
        });

        mDialogueLv.setOnResizeRelativeListener(new ZListView.OnResizeRelativeListener() {

            @Override
            public void OnResizeRelative(int w, int h, int oldw, int oldh) {
                Log.e(TAG, "OnResizeRelative " + w + ' ' + h + ' ' + oldw + ' ' + oldh);
                // Fires when the soft-input resize changes the list size. Scrolling to the end
                // keeps the newest message visible above the keyboard.
                updateDialogueList();

            }
        });


    }

    @Override
    protected void onDestroy() {

        Log.e(TAG, "onDestroy");
        // The adapter is closed first. Then the chat list is told about the latest message, the
        // receiver registered in onCreate is removed and the chat tag is cleared, all before the
        // base class tears down.
        mDialogueAdapter.close();

        sendBroadUpdateChatList();
        exitBoradcastReceiver();
        UserStateBo.getInstance(this).clearnChatTag();
        super.onDestroy();

    }

    //onDestroy()中使用，通知会话列表更新
    public void sendBroadUpdateChatList() {

        // Nothing is broadcast when no message was loaded or added. Otherwise the latest message
        // is stamped as read, given the target's id and name and marked "2" for group or "1" for
        // direct, so the chat list can update that entry.
        if (finalSendMessageBean != null) {
            finalSendMessageBean.setReaded(true);
            finalSendMessageBean.setUserId(mDialogTargetIDStr);
            finalSendMessageBean.setUserName(mDialogTargetNameStr);
            if (isGroupDialogue) {
                finalSendMessageBean.setChatType("2");
            } else {
                finalSendMessageBean.setChatType("1");
            }
            Intent intent = new Intent();
            intent.setAction(ChatListBo.updata_chatlist_message);
            intent.putExtra("messageBean", finalSendMessageBean);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "onActivityResult requestCode " + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            // Request 100 carries one path in the extras under "imagePath" and sends it as a
            // normal-size image.
            case 100:

                if (resultCode == RESULT_OK) {
                    String imagePath = data.getExtras().getString("imagePath");
                    sendImageMessage(imagePath,false);
                }
                break;
            // For request 101, result 200 closes the chat and result 300 passes the "showNickName"
            // choice to handler case 6.
            case 101:
                switch (resultCode) {
                    case 200:
                        finish();
                        break;
                    case 300:

                        boolean showName = data.getBooleanExtra("showNickName", false);
                        sendHandlerMessage(mhandler, 6, showName);
                        break;
                }
                break;
            // Request 2001 either returns a list of paths under "select_result" on RESULT_OK, or,
            // on result 1, one URI string that ImageUtils turns into a file path. Each image is
            // sent with the returned big-image flag.
            case 2001:
                if (data != null) {
                    boolean isBigImage = data.getBooleanExtra("EXTRA_BIG_IMAGE", false);
                    if (resultCode == RESULT_OK) {
                        ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
                        for (String imagePath : imagePaths) {
                            sendImageMessage(imagePath,isBigImage);
                        }
                    } else if (resultCode == 1) {
                        String imagePath = data.getStringExtra("select_result");
                        Uri imageUri = Uri.parse(imagePath);

                        imagePath = ImageUtils.getImageAbsolutePath(this,
                                imageUri);
                        sendImageMessage(imagePath,isBigImage);
                    }
                }
                break;

            case 3001:
                if (resultCode == RESULT_OK) {

                    // Each map entry pairs a new image path with the row index, stored as a
                    // string, of a message already in the adapter. That row's path is replaced and
                    // only that row is redrawn through handler case 7.
                    SerializableMap serializableMap = (SerializableMap) data.getExtras().get("imageUriMap");
                    if (serializableMap != null) {
                        Map<String, Object> imageMap = serializableMap.getMap();
                        for (Map.Entry<String, Object> ent : imageMap.entrySet()) {
                            int index = ValueUtil.getIntValue((String) ent.getValue());
                            MessageBean message = mDialogueAdapter.getItem(index);
                            message.setMessageIndex(index);
                            message.getImageBean().setImagePath(ent.getKey());
                            sendHandlerMessage(mhandler, 7, message);
                        }
                    }
                }
                break;

            // Result 4001 returns an image path to send as an image, and 4002 returns a
            // MediaMessageBean that sendFileMessage checks.
            case 4000: //发送文件
                if (resultCode == 4001) {
                    String imagePath = data.getStringExtra("RETURN_SELECT_IMAGE_PATH");
                    sendImageMessage(imagePath,false);
                } else if (resultCode == 4002) {
                    MediaMessageBean mediaBean = (MediaMessageBean) data.getSerializableExtra("RETURN_SELECT_FILE_BEAN");
                    sendFileMessage(mediaBean);
                }
                break;

            default:
                // Any other request code returning RESULT_OK finishes only when the request code
                // is 0.
                if (requestCode == 0 && resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh at the top reuses the paging path, so each pull fetches the next older
        // page.
        onLoadMore();

    }

    private boolean mLoadingMore = false;

    @Override
    public void onLoadMore() {

        // pageNo is advanced before the request, so the first call asks for page 1. The guard is
        // set and cleared within this call, so it only blocks a re-entrant call made while
        // getMessageList runs.
        if (!mLoadingMore) {
            mLoadingMore = true;
            pageNo++;
            chatMessageBo.getMessageList(pageNo);
            mLoadingMore = false;
        }
    }


    @Override
    public void onRequestServiceSuccess(Object obj) {

        // Called by ChatBo with one page of history. A null page changes nothing.
        List<MessageBean> tempLists = (List<MessageBean>) obj;

        if (tempLists != null) {

            dialogueLists.addAll(tempLists);
            // The full accumulated list, not just this page, is posted to handler case 1, which
            // updates the adapter on the main thread.
            sendHandlerMessage(mhandler, 1, dialogueLists);
            // A short page means history is exhausted. For example, if BaseBo.pageSizeNum were 20,
            // a page of 12 rows would disable pull-to-refresh, and a full page of 20 keeps it on.
            if (tempLists.size() < BaseBo.pageSizeNum)
                mDialogueLv.setPullRefreshEnable(false);
            else
                mDialogueLv.setPullRefreshEnable(true);

            // Only element 0 of the first page is taken as the latest message for the destroy-time
            // chat list broadcast. Later pages hold older history and are ignored here.
            if (pageNo == 1 && tempLists.size() > 0 ) {
                finalSendMessageBean = tempLists.get(0);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Log.e(TAG, "handleMessage :" + msg.what);
            switch (msg.what) {
                case 1: //加载更多数据时刷新数据

                    setOnlandFlag(true);
                    List<MessageBean> lists = (List<MessageBean>) msg.obj;

                    // On page 1, selecting position lists.size() scrolls to the end of the loaded
                    // history. Later pages leave the scroll position alone so the reader stays on
                    // the messages they were viewing.
                    mDialogueAdapter.pushItems(lists);
                    mDialogueLv.stopRefresh();

                    if ((pageNo) == 1) {
                        mDialogueLv.setSelection(lists.size());
                    }

                    break;
                case 2:
                    setOnlandFlag(true);
                    List<MessageBean> tempLists = (List<MessageBean>) msg.obj;

                    // Case 2 appends rows, scrolls to the position equal to their count and
                    // immediately requests the next page, so each case-2 message starts another
                    // load.
                    mDialogueAdapter.addItems(tempLists);
                    mDialogueLv.setSelection(tempLists.size());

                    onLoadMore(); //加载完后拉取会话前一个数据

                    break;
                case 5: //发送一个事件对象后刷新数据
                    updateDialogueList();
                    break;

                case 6: //显示隐藏名称
                    mDialogueAdapter.setShowName((Boolean) msg.obj);
                    break;
                case 7: //更新当前一条消息
                    MessageBean messageBean1 = (MessageBean) msg.obj;
                    if (messageBean1 != null) {
                        int itemId = mDialogueLv.getFirstVisiblePosition();
                        // Only one row is redrawn. The child slot is the message index minus the
                        // first visible position, so index 15 with first visible row 10 uses child
                        // 5. Calling getView with that existing child view rebinds it without
                        // notifying the whole list.
                        View view = mDialogueLv.getChildAt(messageBean1.getMessageIndex() - itemId);
                        mDialogueLv.getAdapter().getView(messageBean1.getMessageIndex(), view, mDialogueLv);
                    }
                    break;
                case 8: //更新1条消息

                    // An empty-string payload skips the case. Index 0 triggers a full
                    // notifyDataSetChanged, and any other index redraws just that row the same way
                    // as case 7.
                    if (!"".equals(msg.obj)) {
                        MessageBean msgbean = (MessageBean) msg.obj;
                        if (msgbean != null) {
                            if(msgbean.getMessageIndex() == 0){
                                mDialogueAdapter.notifyDataSetChanged();
                            }else {
                                int first = mDialogueLv.getFirstVisiblePosition();
                                View view = mDialogueLv.getChildAt(msgbean.getMessageIndex() - first);
                                mDialogueLv.getAdapter().getView(msgbean.getMessageIndex(), view, mDialogueLv);
                            }

                        }
                        // A message marked read also has that flag saved through ChatBo, keyed by
                        // its record id.
                        if(msgbean.isReaded()){
                            chatMessageBo.updateMessageIsRead(msgbean.isReaded(),msgbean.getRecordId());
                        }
                    }
                    break;


                case 9: //自动播放语音消息
                    MessageBean msbean = (MessageBean) msg.obj;
                    // Auto-play starts only when the message is waiting for it and the recorder's
                    // player is idle. The waiting flag is cleared either way, so each message gets
                    // at most one attempt per case-9 message.
                    if(msbean.isWaitForAutoPlay()  && !mRecordManagerView.getmMediaPlayer().isPlaying())
                    {
                        XmppMessageManager.getMessageManager(getParent()).voiceMessageAutoPlay(msbean,false);
                    }
                    msbean.setWaitForAutoPlay(false);
                    break;

            }
        }
    };

    /**
     * Written by the global layout listener in setListener: true when the visible window bottom
     * sits more than 50 px above the root view's height.
     */
    protected boolean mInputWindowShown = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The recorder returns the finished recording's file path when a touch ends a recording. A
        // non-empty path whose file exists is sent as a "voice" message, and a null or empty path
        // sends nothing.
        String recordName = mRecordManagerView.setRecordTouchEvent(event);
        if (recordName != null && !recordName.equals("")) {
            File file = new File(recordName);
            Log.e(TAG, "onTouchEvent recordname = " + recordName);
            if (file.exists()) {
                addAndSendObjectDate(new MessageBean(mDialogTargetIDStr,recordName, "voice"),false);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();

    }

    public boolean selectFunctionUI(int selectId) {

        boolean result = true;
        // Asking for the current mode again acts as a toggle: it returns false and falls back to
        // mode 0 unless already at 0. A new mode is recorded, focused if it is the keyboard, and
        // applied, returning true. viewClick fills the bottom panel only when this returns true.
        if (mCurSelectFunctionFlg == selectId) {
            result = false;
            if (mCurSelectFunctionFlg != FUNCTION_SELECT_NULL) {
                setDilogueUI(0);
            }
        } else {
            mCurSelectFunctionFlg = selectId;

            if (mCurSelectFunctionFlg != FUNCTION_SELECT_KEYBOARD) {
                Log.e(TAG, "mContentEt 关 " + mCurSelectFunctionFlg);

            } else {
                mContentEt.requestFocus();
                Log.e(TAG, "mContentEt 开  " + mCurSelectFunctionFlg);
            }

            setDilogueUI(selectId);
        }
        return result;
    }

    public void setDilogueUI(int selectId) {

        Log.e(TAG, "setDilogueUI " + selectId);
        // The flag is written before the switch, so setDilogueUI(0) from selectFunctionUI resets
        // the mode even though 0 has no visibility case.
        mCurSelectFunctionFlg = selectId;

        switch (selectId) {
            case FUNCTION_SELECT_RECORD:
                mSelectKeyboardLL.setVisibility(View.GONE);
                mInputKeyboardLL.setVisibility(View.GONE);
                mSelectSendLL.setVisibility(View.GONE);

                mInputRecordLL.setVisibility(View.VISIBLE);
                mSelectRecordLL.setVisibility(View.VISIBLE);
                mBottomLayoutFL.setVisibility(View.GONE);
                break;

            case FUNCTION_SELECT_KEYBOARD:
                mInputRecordLL.setVisibility(View.GONE);
                mSelectRecordLL.setVisibility(View.GONE);
                mSelectSendLL.setVisibility(View.GONE);
                mSelectKeyboardLL.setVisibility(View.VISIBLE);
                mInputKeyboardLL.setVisibility(View.VISIBLE);

                mBottomLayoutFL.setVisibility(View.GONE);
                break;

            // SEND shows the editor and send button but leaves the bottom panel's visibility
            // unchanged.
            case FUNCTION_SELECT_SEND:
                mInputRecordLL.setVisibility(View.GONE);
                mSelectRecordLL.setVisibility(View.GONE);
                mSelectSendLL.setVisibility(View.VISIBLE);
                mSelectKeyboardLL.setVisibility(View.GONE);

                mInputKeyboardLL.setVisibility(View.VISIBLE);
                break;
            // EXPRESSION has no break and continues into the IMAGE case, which applies the same
            // visibilities. Both therefore end with the bottom panel shown.
            case FUNCTION_SELECT_EXPRESSION:

                mInputRecordLL.setVisibility(View.GONE);
                mSelectRecordLL.setVisibility(View.GONE);
                mSelectSendLL.setVisibility(View.GONE);
                mSelectKeyboardLL.setVisibility(View.VISIBLE);
                mInputKeyboardLL.setVisibility(View.VISIBLE);

                mBottomLayoutFL.setVisibility(View.VISIBLE);
            case FUNCTION_SELECT_IMAGE:
                mInputRecordLL.setVisibility(View.GONE);
                mSelectRecordLL.setVisibility(View.GONE);
                mSelectSendLL.setVisibility(View.GONE);
                mSelectKeyboardLL.setVisibility(View.VISIBLE);
                mInputKeyboardLL.setVisibility(View.VISIBLE);
                mBottomLayoutFL.setVisibility(View.VISIBLE);
                break;
            // CLOSE only hides the bottom panel, leaving the input row in whatever mode it was.
            case FUNCTION_SELECT_CLOSE:

                mBottomLayoutFL.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.e(TAG, "onKeyDown keyCode = " + keyCode);
        // Back always hides the keyboard and finishes, and the key is still passed to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.hideSoftinput(this, mContentEt);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(int select, int what, MessageBean messageBean) {

    }

    public void leftOnclick() {

        Log.e(TAG, "lefonclick" + mDialogueAdapter.getDelectListItemId());
        // The selected row comes from the adapter's stored index. This only closes the dialog and
        // stamps that message with the chat target's id.
        mCollectionDialog.dismiss();//隐藏掉收藏窗口

        MessageBean bean = mDialogueAdapter.getItem(mDialogueAdapter.getDelectListItemId()) ;
        bean.setUserId(mDialogTargetIDStr);
    }

    //删除选中的消息
    public void rightOnclick() {
        mCollectionDialog.dismiss();//隐藏掉收藏窗口
        Log.e(TAG, "rightonclick" + mDialogueAdapter.getDelectListItemId());
        // The selected message is removed only from the adapter, with a scroll to its old
        // position. Nothing in this path touches ChatBo storage or dialogueLists.
        deleteDialogueBean(mDialogueAdapter.getDelectListItemId());
        showToast(R.string.delete_success);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(XmppConnection.action);
        myIntentFilter.addAction(XmppConnection.groupAction);
        myIntentFilter.addAction(GroupShipBean.group_ship_delete_action);
        myIntentFilter.addAction(GroupShipBean.group_member_join_action);
        myIntentFilter.addAction(UserShipBean.user_ship_delete_action);
        myIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
        // Screen-off and lock-screen play-status actions are not registered on devices whose
        // manufacturer string equals one specific value, ignoring case.
        if(!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            myIntentFilter.addAction("android.intent.action.SCREEN_OFF");
            myIntentFilter.addAction("CHANGE_PLAY_STATUS_ACTION");
        }
        // Priority 100 places this receiver ahead of lower-priority ones for ordered broadcasts,
        // which is what lets abortBroadcast below keep a message from also reaching them.
        myIntentFilter.setPriority(100);
        // From API 33 a runtime receiver must say whether it is exported. It is registered as not
        // exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }

    }

    public void exitBoradcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.e(TAG, "系统发来信息action：" + action);

            // A direct message is consumed only when its sender is this chat's target. Other
            // senders' messages pass on unchanged to other receivers.
            if (action.equals(XmppConnection.action)) { // 监听到来消息
                MessageBean messageBean = (MessageBean) intent.getExtras().getSerializable("cysabex.dialogue.uitl.dialoguebean");
                if (messageBean.getUserId().equals(mDialogTargetIDStr) ) {
                    Log.e(TAG, "正在通话人-新消息来了：" + messageBean.getContent());
                    this.abortBroadcast();
                    addDialogueBeanInAdapter(messageBean);
                }
            } else if (action.equals(XmppConnection.groupAction)) { // 接收到群组聊天
                MessageBean messageBean = (MessageBean) intent.getExtras().getSerializable("cysabex.dialogue.uitl.dialoguebean");
                // Only group broadcasts addressed to this group are consumed here. Only
                // messages from others addressed to this group are shown.
                if (isGroupDialogue() && mDialogTargetIDStr.equals(messageBean.getReciverId())) {
                    this.abortBroadcast();
                }
                // Messages sent by the logged-in user are not added here, because outgoing
                // messages are already added by addAndSendObjectDate.
                if (!messageBean.getUserId().equals(CysaBexApp.getLoginUserId()) && mDialogTargetIDStr.equals(messageBean.getReciverId())) {
                    addDialogueBeanInAdapter(messageBean);

                } else if (messageBean.getUserId().equals(CysaBexApp.getLoginUserId())) {
                    messageBean.setUserId(CysaBexApp.getLoginUserId());
                }
            } else if (action.equals(GroupShipBean.group_ship_delete_action)) {
                int deleteType = intent.getExtras().getInt("deleteType");
                // deleteType 1 and 2 show different titles with the same body text. Other values
                // show nothing, and the chat stays open.
                if (deleteType == 1) {
                    DialogUtils.showAlertDialog(context, getString(R.string.group_bedelete_tip_title), getString(R.string.exit_group_tip_content));
                } else if (deleteType == 2) {
                    DialogUtils.showAlertDialog(context, getString(R.string.member_bedelete_tip_title), getString(R.string.exit_group_tip_content));
                }
            } else if (action.equals(GroupShipBean.group_member_join_action)) {
                GroupShipBean memberInfo = (GroupShipBean) intent.getExtras().getSerializable("memberInfo");
                // In a direct chat groupShipBean is null and the event is ignored. In a group chat
                // the new member's nickname is added to the name map and pushed to the adapter so
                // their messages show a name.
                if (groupShipBean != null) {
                    groupShipBean.getMemberNameMap().put(memberInfo.getUserId(), memberInfo.getNickName());
                    mDialogueAdapter.setGroupShipBean(groupShipBean);
                }
            } else if (action.equals(UserShipBean.user_ship_delete_action)) {

                int deleteType = intent.getExtras().getInt("deleteType");
                // Four relationship-removal kinds each pick their own title with a shared body,
                // and any other deleteType shows nothing.
                switch (deleteType) {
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
                        break;
                }

            }else if(action.equals(Intent.ACTION_HEADSET_PLUG)){
                int state = intent.getIntExtra("state", 0);
                // Headset state 1 (plugged) routes playback to the headset and 0 (unplugged) to
                // the speaker. Other values are ignored.
                if(state==1){
                    mRecordManagerView.changeToHeadset();
                }else if(state==0){
                    mRecordManagerView.changeToSpeaker();
                }
            }else if(XmppMessageManager.getMessageManager(ChatActivity_depra.this).isAutoPlayVoiceMessage()
                    &&action.equals(Intent.ACTION_SCREEN_OFF)){
                // With auto-play on, screen-off is consumed and a lock-screen activity opens with
                // the chat name. In a group, the playing message's user name is first filled from
                // the member map. The message is attached only if it is actually playing.
                this.abortBroadcast();
                Intent lockscreen = new Intent(context,LockScreenActivity.class);
                lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lockscreen.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_TAGNAME,mDialogTargetNameStr);
                if(groupShipBean!=null&&mDialogueAdapter.getCurrentPlayMessageBean()!=null){
                    mDialogueAdapter.getCurrentPlayMessageBean().setUserName(groupShipBean.getMemberNameMap().get(mDialogueAdapter.getCurrentPlayMessageBean().getUserId()));
                }
                if(mDialogueAdapter.getCurrentPlayMessageBean()!=null&&mDialogueAdapter.getCurrentPlayMessageBean().isPlaying()){
                    lockscreen.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_MESSAGEBEAN, mDialogueAdapter.getCurrentPlayMessageBean());
                }
                startActivity(lockscreen);
            }else if(action.equals("CHANGE_PLAY_STATUS_ACTION")){
                // The lock screen reports a play status, defaulting to 0, which is forwarded to
                // the adapter so the playing row updates.
                this.abortBroadcast();
                int status =intent.getIntExtra(LockScreenActivity.BUNDLE_PLAY_STATUS,0);
                mDialogueAdapter.changePlayStatus(status);
            }
        }

    };

    public void addDialogueBeanInAdapter(MessageBean dialogueBean) {

        // The message is added at the head of dialogueLists and to the adapter, the list scrolls
        // to the end, and it becomes the latest message reported when the screen closes.
        dialogueLists.addFirst(dialogueBean);
        mDialogueAdapter.addItem(dialogueBean);
        mDialogueLv.setSelection(mDialogueAdapter.getCount());
        finalSendMessageBean = dialogueBean;


    }

    public void deleteDialogueBean(int index) {

        removeDialogueBeanInAdapter(index);
    }

    public void removeDialogueBeanInAdapter(int index) {

        // After removal the list scrolls to the removed index, which now holds the row that
        // followed it.
        mDialogueAdapter.removeItem(index);
        mDialogueLv.setSelection(index);
    }

    public void updateDialogueList() {
        // Selecting a position equal to the item count asks the list to scroll to its last row.
        // Many paths call this after the input area changes size.
        mDialogueLv.setSelection(mDialogueAdapter.getCount());
    }

    //发送文本消息
    private void sendTextMessage() {
        // The text is read before clearing. Clearing fires the TextWatcher, which drops the SEND
        // mode, and an empty editor sends nothing.
        String contString = mContentEt.getText().toString();
        mContentEt.setText("");
        if (contString.length() > 0) {
            addAndSendObjectDate(new MessageBean(mDialogTargetIDStr,contString,"text"),false);
        }



    }

    //发送图像消息
    private void sendImageMessage(String photoPath,boolean isBigImage) {
        // A null path skips sending, but the editor is still cleared, the mode reset and the list
        // scrolled. Handler case 5 repeats the scroll after the message is queued.
        if (photoPath != null) {
            addAndSendObjectDate(new MessageBean(mDialogTargetIDStr,photoPath, "image"),isBigImage);
            sendHandlerMessage(mhandler, 5, null);
        }

        mContentEt.setText("");
        selectFunctionUI(FUNCTION_SELECT_NULL);
        updateDialogueList();
    }

    //发送文件消息
    private void sendFileMessage(MediaMessageBean mediaBean) {
        // Only media files are sent. Anything else just shows a toast.
        if(mediaBean.isMediaFile()) {
            addAndSendObjectDate(new MessageBean(mDialogTargetIDStr, mediaBean),false);
        }else{
            showToast("not media file");
        }
    }

    public void addAndSendObjectDate(MessageBean messageBean,boolean isBigImage) {

        // Each outgoing message gets the next local record id, such as "42" after a stored maximum
        // of 41, even before it reaches storage.
        maxLocalRecordId++ ;

        Bitmap bitmap = null ;
        // Images are decoded to a size-reduced bitmap for the ImageBean and for the send call
        // below. Other types send a null bitmap.
        if("image".equals(messageBean.getMsgType()))
        {
            bitmap = ImageUtils.revitionImageSize(messageBean.getContent());

            boolean isReversal = false ;
            ImageBean imageBean = new ImageBean(messageBean.getContent(),bitmap,isReversal,isBigImage) ;
            messageBean.setImageBean(imageBean);

        }

        // The message is added to the adapter before its index is set, so the index equals the new
        // item count. With 29 rows before, the message gets index 30.
        addDialogueBeanInAdapter(messageBean);
        messageBean.setMessageIndex(mDialogueAdapter.getCount());
        messageBean.setRecordId(maxLocalRecordId+"");
        // Marked as sending, and images start at 0 progress, before the local save, so the stored
        // copy and the row both begin in the sending state.
        messageBean.setSending(true);

        if("image".equals(messageBean.getMsgType()))
        {
            messageBean.setSendingProcess(0);
        }

        // Saved locally before handing it to the XMPP layer, so the message exists in ChatBo
        // storage whatever the send outcome.
        chatMessageBo.saveMessage(messageBean);

        // Group messages carry the group id and name as receiver with chatType "2", while direct
        // ones use "1". mhandler is passed to the manager so it can post updates back to this
        // screen.
        if (isGroupDialogue()){
            messageBean.setReciverId(mDialogTargetIDStr);
            messageBean.setReciveGroupName(mDialogTargetNameStr);
            messageBean.setChatType("2");
            XmppMessageManager.getMessageManager(getApplicationContext(),org.jivesoftware.smack.packet.Message.Type.groupchat,mhandler).readySendMessage(messageBean,bitmap);
        }else{
            messageBean.setChatType("1");

            XmppMessageManager.getMessageManager(getApplicationContext(),org.jivesoftware.smack.packet.Message.Type.chat,mhandler).readySendMessage(messageBean,bitmap);
        }
    }

    @Override
    protected void setListener() {
        final FrameLayout contentView = (FrameLayout) findViewById(R.id.chatdialogue_activity_framelayout);
        final View decorView = getWindow().getDecorView();
        // Runs on every layout pass. The gap between the root height and the visible frame's
        // bottom is treated as the keyboard height. For example, root 1920 with visible bottom
        // 1080 gives 840: the keyboard counts as shown and the content gets an 840 px bottom
        // margin so it sits above it.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);

                int screenHeight = decorView.getRootView().getHeight();
                int heightDifferent = screenHeight - r.bottom;
                mInputWindowShown = heightDifferent > 50;
                RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams();
                lp.setMargins(0, 0, 0, heightDifferent);
                contentView.requestLayout();
            }
        });

    }

    @Override
    protected void viewClick(View view)
    {
        // Every click tries to capture the list's resting height before any panel changes it.
        setDefaultListHeight();
        int viewId = view.getId();
        // The record slot switches to KEYBOARD mode and the keyboard slot to RECORD mode. Both
        // hide the soft keyboard first and then scroll to the newest message.
        if (viewId == R.id.ll_chatdialogue_select_record) {
            CommonUtils.hideSoftinput(this, mContentEt);
            selectFunctionUI(FUNCTION_SELECT_KEYBOARD);
            updateDialogueList();
        } else if (viewId == R.id.ll_chatdialogue_select_keyboard) {
            CommonUtils.hideSoftinput(this, mContentEt);
            selectFunctionUI(FUNCTION_SELECT_RECORD);
            updateDialogueList();
        } else if (viewId == R.id.ll_chatdialogue_select_send) {
            // The mode is reset before sending. Then sendTextMessage clears the editor, whose
            // TextWatcher sees mode 0 and leaves it alone.
            selectFunctionUI(FUNCTION_SELECT_NULL);
            sendTextMessage();
            updateDialogueList();
        } else if (viewId == R.id.ll_chatdialogue_select_expression) {
            updateDialogueList();
            CommonUtils.hideSoftinput(this, mContentEt);
            // The emoji pager is swapped into the bottom panel only when the mode is newly
            // entered. A second tap on the same button toggles the mode back instead.
            if (selectFunctionUI(FUNCTION_SELECT_EXPRESSION)) {
                mBottomLayoutFL.removeAllViews();
                mBottomLayoutFL.addView(mExpressionPagerView);
            }
        } else if (viewId == R.id.ll_chatdialogue_select_image) {
            updateDialogueList();
            CommonUtils.hideSoftinput(this, mContentEt);
            // Same toggle pattern as the expression button, but fills the panel with the
            // attachment view.
            if (selectFunctionUI(FUNCTION_SELECT_IMAGE)) {
                mBottomLayoutFL.removeAllViews();
                mBottomLayoutFL.addView(mDialoguePhotoView);
            }


        } else if(viewId == R.id.iv_head_title_left) {
            CommonUtils.hideSoftinput(this, mContentEt);
            finish();
        }else  if(viewId==R.id.iv_head_title_right){
            // The title's right button opens group details in a group chat and user details
            // otherwise, both keyed by the target id.
            if (isGroupDialogue()) {
                ChatDialogueUtil.intoGroupDetails(this,mDialogTargetIDStr);
            } else {
                ChatDialogueUtil.intoUserDetails(this,mDialogTargetIDStr);
            }
        }else if(viewId==R.id.sound_recorder_imageview){
            // The button's state is flipped first and then saved with the conversation id, kind
            // and name. The tip dialog appears only when auto-play was just turned on and the
            // manager reports this as the first time.
            sound_recorder_imageview.setSelected((!sound_recorder_imageview.isSelected()));
            boolean isFirst = XmppMessageManager.getMessageManager(this).setMessageAutoPlayConifg(sound_recorder_imageview.isSelected(),mDialogTargetIDStr,isGroupDialogue?"2":"1",mDialogTargetNameStr);
            if(sound_recorder_imageview.isSelected()&&isFirst){
                DialogUtils.showTipDialog(this,getResourceString(R.string.TIP_OPEN_AUTOPLAY));
            }

        }
    }
}
