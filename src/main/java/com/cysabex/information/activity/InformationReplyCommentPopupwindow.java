/*
 * A full-screen popup with a text field and a send button for writing a comment or a reply. The
 * constructor inflates the layout, sets the window up, attaches a length watcher, picks a hint
 * from commentType and opens the soft keyboard. Pressing send sends a request only for commentType
 * 4, then closes the popup. The reply response (tag 6) goes through the handler to returnReplyId,
 * which shows a toast and, when a reply id came back, tells the registered listener the content
 * and that id.
 */
package com.cysabex.information.activity;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.information.bean.InformationReplyBean;
import com.cysabex.information.bo.InformationReplyBO;
import com.cysabex.standard.R;

/**
 * 会员评论弹出框
 */
public class InformationReplyCommentPopupwindow extends PopupWindow implements View.OnClickListener, BaseService.ServiceListener {

	private LayoutInflater inflater;
	private View view;
	// 发表按钮
	private Button reply_send_button;
	// 评论输入框
	private EditText reply_comment_edit;
	/**
	 * Must be set with setHeadLineCommentReplySuccessListener before a successful reply arrives;
	 * returnReplyId calls it without a null check.
	 */
	private InformationCommentReplySuccessListener informationCommentReplySuccessListener;
	// 评论内容
	private String content;
	// 处理数据业务层
	private InformationReplyBO informationReplyBO = null;
	// 回复者id
	private int replyId;
	private Context mContext;
	// 评论类型
	private int commentType;

	/**
	 * Starts with a null reply id and is replaced by the tag-6 response object.
	 */
	private InformationReplyBean informationReplyBean = new InformationReplyBean();
	private CommentShowBean commentShowBean;

	/**
	 * Needed for types 2 and 4, which read the reply target from commentShowBean.
	 */
	public InformationReplyCommentPopupwindow(Context context, CommentShowBean commentShowBean, int commentType) {
		this.mContext = context;
		this.commentType = commentType;
		this.commentShowBean = commentShowBean;
		inflater = LayoutInflater.from(mContext);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData(mContext);
	}

	/**
	 * Leaves commentShowBean null, so types 2 and 4 throw here when initData builds their hint.
	 */
	public InformationReplyCommentPopupwindow(Context context, int commentType) {
		this.mContext = context;
		this.commentType = commentType;
		inflater = LayoutInflater.from(mContext);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData(mContext);
	}

	public void setHeadLineCommentReplySuccessListener(
			InformationCommentReplySuccessListener informationCommentReplySuccessListener) {
		this.informationCommentReplySuccessListener = informationCommentReplySuccessListener;
	}

	/**
	 * 获取回复者id
	 * 
	 * @return int
	 */
	public int getReplyUserId() {
		return replyId;
	}

	/**
	 * 初始化数据
	 */
	private void initData(Context context) {
		// The order matters: getEditTextInstance needs the inflated view, and the BO is created
		// last. The keyboard is opened after a 100 delay.
		view = inflater.inflate(R.layout.cysabex_reply_comment_popupwindow, null);
		reply_comment_edit = getEditTextInstance();
		reply_send_button = (Button) view.findViewById(R.id.reply_pop_editsend);
		reply_send_button.setOnClickListener(this);
		initAttribute(view);
		initView();
		if (commentType == 1 || commentType == 3) {
			reply_comment_edit.setHint(mContext.getResources().getString(R.string.headlines_release_peak_about));
		} else if (commentType == 2 || commentType == 4) {// 针对评论回复
			reply_comment_edit.setHint(mContext.getResources().getString(R.string.reply) + commentShowBean.getReplyUserName());
		}
		CommonUtils.showSoftInput(reply_comment_edit, 100);
		informationReplyBO = new InformationReplyBO(mContext, this);

	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		reply_comment_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence myCharSequence;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the text so afterTextChanged can check its length.
				myCharSequence = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Over 200 characters, the character before the cursor is deleted. That deletion
				// fires this watcher again, so pasting up to 203 characters deletes three times,
				// down to 200, with a toast each time.
				if (myCharSequence.length() > 200) {
					reply_comment_edit.getText().delete(reply_comment_edit.getSelectionStart() - 1, reply_comment_edit.getSelectionStart());
					CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.input_word_number_nimiety));
				}
				if (myCharSequence.length() == 0) {
					// Empty text only dims the button to 0.7 alpha and makes it unfocusable.
					reply_send_button.setAlpha(0.7f);
					reply_send_button.setFocusable(false);
				} else {
					reply_send_button.setAlpha(1.0f);
					reply_send_button.setFocusable(true);
				}
			}
		});

	}

	/**
	 * 初始化界面的属性
	 */
	private void initAttribute(View v) {
		// 设置界面
		setContentView(v);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的动画效果
		this.setAnimationStyle(R.style.cysabexPopupAnimation);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable();
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出的宽和高
		this.setWidth(LayoutParams.MATCH_PARENT);
		// Fills the screen, so the root view gets touches outside the input area.
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 设置onTouch事件，触摸时关闭弹出框
		v.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (InformationReplyCommentPopupwindow.this.isShowing()) {
					InformationReplyCommentPopupwindow.this.dismiss();
					CommonUtils.hideSoftinput(mContext, reply_comment_edit);
				}
				return false;
			}
		});
	}

	/**
	 * 获取编辑输入框对象
	 * 
	 * @return EditText
	 */
	public EditText getEditTextInstance() {
		// Finds the field once and reuses it; it needs view to be inflated first.
		if (reply_comment_edit == null) {
			reply_comment_edit = (EditText) view.findViewById(R.id.reply_pop_edit);
		}
		return reply_comment_edit;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reply_pop_editsend) {
			// The text is trimmed; only commentType 4 sends it, even when empty, and every type
			// then hides the keyboard and closes.
			content = reply_comment_edit.getText().toString().trim();
			if (commentType == 4) {// 资讯
				sendReply(commentShowBean.getCurrentCommentId(), content, commentShowBean.getReplyUserId());
			}
			CommonUtils.hideSoftinput(mContext, reply_comment_edit);
			dismiss();
		}

	}

	/**
	 * 回复评论信息
	 * 
	 * @param newsGroupId
	 *            被回复的评论id
	 * @param content
	 *            回复内容
	 * @param replyTo
	 *            回复人
	 */
	private void sendReply(String newsGroupId, String content, String replyTo) {

		/** 发请求数据 */
		informationReplyBO.replyComment(CysaBexApp.getLoginUserId(), replyTo, newsGroupId, content);

	}

	protected void returnReplyId() {
		// A null reply id means failure. Otherwise the id is parsed with Integer.valueOf, which
		// throws on a non-numeric value.
		if (informationReplyBean.getReplyId() != null) {
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.information_reply_success));
			replyId = Integer.valueOf(informationReplyBean.getReplyId());
			informationCommentReplySuccessListener.onSuccess(content, replyId);
		} else {
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.information_reply_fail));
		}
	}

	@Override
	public void onRequestServiceSuccess(Object object) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object object) {// 回复评论成功
		// Only tag 6 is passed on to the handler; other tags are ignored.
		if (requestTag == 6) {
			Message message = handler.obtainMessage();
			message.what = requestTag;
			message.obj = object;
			message.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception exception) {
		// A null exception gets the no-data toast; any other exception gets the parse-error toast.
		if (exception == null) {
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.data_by_null));
		} else {
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.analysis_exception));
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// 类似于网络请求接口的Callback,处理来自UI主线程的消息
			switch (msg.what) {
			case 6:
				informationReplyBean = (InformationReplyBean) msg.obj;
				returnReplyId();// 对回复成功接口数据处理

				break;
			}
		};
	};

}
