/*
 * Pops up a full-screen text box for writing a headline comment or a reply to one, and sends it
 * through one of two service objects. commentType picks both the hint and the request: 3 posts a
 * comment for the headline id given to setHeadlineComment, 4 posts a reply using the ids in
 * commentShowBean, and 1 and 2 only show the box. The service answers through
 * onRequestServiceSuccess. That result is posted to a Handler and then checked in returnCommentId
 * or returnReplyId. A nonzero id counts as success and is passed, with the text that was sent, to
 * the success listener.
 */
package com.cysabex.headline.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.headline.bo.HeadLineCommentBO;
import com.cysabex.headline.bo.HeadLineReplyBo;
import com.cysabex.standard.R;

public class ReplyCommentPopupwindow extends PopupWindow implements View.OnClickListener, BaseService.ServiceListener {

	private EditText reply_comment_edit;
	private Button reply_send_button;
	private HeadLineCommentBO headLineCommentBO = null;
	private HeadLineReplyBo HeadLineReplyBo = null;
	private Context mContext;// 上下文，用于获取消息资源
	private View view;
	private LayoutInflater inflater;
	private int commentType;// 标记要显示的状态，1和3是评论，2和4是回复
	/**
	 * Set from the trimmed text when send is pressed and read again when the answer arrives, so
	 * the listener receives the text that was sent.
	 */
	private String content;// 留言的内容
	private int commentId;// 留言的id
	private int replyId;// 回复id
	private CommentShowBean commentShowBean;// 回复信息
	/**
	 * Called without a null check when a nonzero id comes back, so it must be set before a
	 * successful answer arrives.
	 */
	private HeadLineCommentReplySuccessListener headLineCommentReplySuccessListener;
	/**
	 * Headline id sent with a new comment; it stays null unless setHeadlineComment is called
	 * before sending with type 3.
	 */
	private String mHeadlineId;

	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Tag 3 is a comment answer and 4 a reply answer, the same values as STATE_COMMENT and
		// STATE_REPLY; any other tag is ignored.
		if (requestTag == 3) {
			// Posting through the handler runs the result handling and its toasts on the thread
			// that created the popup.
			Message message = handler.obtainMessage();
			message.what = STATE_COMMENT;
			message.obj = obj;
			message.sendToTarget();
		} else if (requestTag == 4) {
			Message message = handler.obtainMessage();
			message.what = STATE_REPLY;
			message.obj = obj;
			message.sendToTarget();
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_COMMENT:
				// The answer must be an Integer id; returnCommentId treats zero as failure.
				commentId = (Integer) msg.obj;
				returnCommentId();
				break;
			case STATE_REPLY:
				replyId = (Integer) msg.obj;
				returnReplyId();
				break;
			}
		};
	};

	/**
	 * 带有回复信息
	 * 
	 * @param mcontext
	 * @param commentShowBean
	 * @param commentType
	 */
	public ReplyCommentPopupwindow(Context mcontext, CommentShowBean commentShowBean, int commentType) {
		// Needed for types 2 and 4, whose hint and reply request read the target's name and ids
		// from commentShowBean.
		this.mContext = mcontext;
		this.commentType = commentType;
		this.commentShowBean = commentShowBean;
		inflater = LayoutInflater.from(mContext);
		// Asks for the soft keyboard and lets the window resize above it, so the text box stays
		// visible while typing.
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData(mContext);
	}

	/**
	 * 没有回复信息
	 * 
	 * @param mcontext
	 * @param commentType
	 */
	public ReplyCommentPopupwindow(Context mcontext, int commentType) {
		// Leaves commentShowBean null, so this constructor fits types 1 and 3 only; initData reads
		// that bean for types 2 and 4.
		this.mContext = mcontext;
		this.commentType = commentType;
		inflater = LayoutInflater.from(mContext);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData(mContext);
	}

	public void setHeadLineCommentReplySuccessListener(HeadLineCommentReplySuccessListener headLineCommentReplySuccessListener) {
		this.headLineCommentReplySuccessListener = headLineCommentReplySuccessListener;
	}

	public void setHeadlineComment(String headlineId) {
		this.mHeadlineId = headlineId;
	}

	public int getCurrentCommentId() {
		return commentId;
	}

	public int getReplyUserId() {
		return replyId;
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 */
	private void initData(final Context context) {
		// The view must be inflated first, because getEditTextInstance searches inside it and
		// initAttribute makes it the popup content.
		this.view = inflater.inflate(R.layout.cysabex_reply_comment_popupwindow, null);
		reply_comment_edit = getEditTextInstance();
		reply_send_button = (Button) view.findViewById(R.id.reply_pop_editsend);
		// Starts disabled because the box is empty; the text watcher added in initView enables it
		// once text appears.
		reply_send_button.setEnabled(false);
		reply_send_button.setOnClickListener(this);
		initAttribute(view);
		initView();
		if (commentType == 1 || commentType == 3) {
			reply_comment_edit.setHint(mContext.getResources().getString(R.string.headlines_release_peak_about));
		} else if (commentType == 2 || commentType == 4) {
			reply_comment_edit.setHint(mContext.getResources().getString(R.string.reply) + commentShowBean.getReplyUserName());
		}
		CommonUtils.showSoftInput(reply_comment_edit, 100);
		// Both service objects report back to this popup as their listener, which is why the class
		// implements ServiceListener.
		headLineCommentBO = new HeadLineCommentBO(mContext, this);
		HeadLineReplyBo = new HeadLineReplyBo(mContext, this);
		
	}
	

	/**
	 * 初始化视图
	 */
	private void initView() {
		reply_comment_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence myCharSequence;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the sequence passed in before the edit; afterTextChanged reads its length
				// to decide on trimming and on the send button state.
				myCharSequence = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
					// Past 200 characters, the character just before the cursor is deleted and a
					// too-many-words toast is shown.
					if (myCharSequence.length() > 200) {
						reply_comment_edit.getText().delete(reply_comment_edit.getSelectionStart() - 1, reply_comment_edit.getSelectionStart());
						CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.input_word_number_nimiety));
					}
					// Empty text dims the send button to 0.7 alpha and disables it, while any text
					// restores full alpha and enables it.
					if (myCharSequence.length() == 0) {
						reply_send_button.setAlpha(0.7f);
						reply_send_button.setFocusable(false);
						reply_send_button.setEnabled(false);
					} else {
						reply_send_button.setAlpha(1.0f);
						reply_send_button.setFocusable(true);
						reply_send_button.setEnabled(true);
					}
			}
		});
	}

	/**
	 * 初始化属性
	 * 
	 * @param view
	 */
	private void initAttribute(View view) {
		setContentView(view);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.cysabexPopupAnimation);
		this.setBackgroundDrawable(new ColorDrawable());
		// The popup covers the whole screen, so a touch outside the box lands on the root view
		// handled below.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(true);
		this.update();
		// Any touch reaching the root view closes the popup and hides the keyboard; returning
		// false lets the event continue to other handlers.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
					CommonUtils.hideSoftinput(mContext, reply_comment_edit);
				}
				return false;
			}
		});
	}

	/**
	 * edittext实例
	 * 
	 * @return edittext对象
	 */
	public EditText getEditTextInstance() {
		// Finds the text box once and caches it; view must already be inflated.
		if (reply_comment_edit == null) {
			reply_comment_edit = (EditText) view.findViewById(R.id.reply_pop_edit);
		}
		return reply_comment_edit;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reply_pop_editsend) {
			content = reply_comment_edit.getText().toString().trim();
			if (commentType == 3) {
				sendComment(content);
			} else if (commentType == 4) {
				sendReply(commentShowBean.getCurrentCommentId(), content,commentShowBean.getReplyUserId(),commentShowBean.getReplyUserName());
			}
			// The keyboard is hidden and the popup closed after every send click, for any type,
			// without waiting for the service answer.
			CommonUtils.hideSoftinput(mContext, reply_comment_edit);
			dismiss();
		}
	}

	/**
	 * 发送回复
	 * 
	 * @param currentCommentId
	 * @param content
	 * @param targetUserId
	 * @param targetUserName
	 */
	private void sendReply(String currentCommentId, String content,String targetUserId,String targetUserName) {
		HeadLineReplyBo.sendHeadLineReply(currentCommentId, content, targetUserId,targetUserName);
	}

	/**
	 * 发送评论
	 * 
	 * @param content
	 */
	private void sendComment(String content) {
		headLineCommentBO.sendHeadLineComment(mHeadlineId, content);
	}

	protected void returnCommentId() {
		// A zero id counts as failure. A nonzero id is shown as success and handed to the listener
		// together with content.
		if (commentId != 0) {
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.headline_comment_success));
			headLineCommentReplySuccessListener.onSuccess(content, commentId);
		} else {
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.headline_comment_fail));
		}
	}

	protected void returnReplyId() {
		if (replyId != 0) {
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.headline_reply_success));
			headLineCommentReplySuccessListener.onSuccess(content, replyId);
		} else {
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.headline_reply_fail));
		}
	}

	/**
	 * Handler message codes, equal to the request tags they stand for.
	 */
	final private static int STATE_COMMENT = 3;
	final private static int STATE_REPLY = 4;

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception gets the empty-data message; any other failure gets the parse-error
		// message.
		if (e == null)
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.data_by_null));
		else
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.analysis_exception));
	}

	
}
