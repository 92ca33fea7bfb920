/*
 * A popup for one comment (group item) or one reply (child item) in an expandable comment list. It
 * compares the logged-in user id with the item author's id. For someone else's item, the middle
 * button opens an input box to reply; for the user's own item, it deletes. Requests go through
 * InformationCommentBO or InformationReplyBO, whose callbacks arrive in onRequestServiceSuccess
 * with tags 5 to 8. Those callbacks are re-posted to a Handler, which updates the adapter and
 * shows toasts. While open, the popup dims the activity window to alpha 0.8, and dismiss restores
 * it to 1.
 */
package com.cysabex.information.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.information.adapter.InformationCommentExpandAdapter;
import com.cysabex.information.bean.InformationCommentBean;
import com.cysabex.information.bean.InformationReplyBean;
import com.cysabex.information.bo.InformationCommentBO;
import com.cysabex.information.bo.InformationReplyBO;
import com.cysabex.standard.R;

/**
 * 
 * <p>
 * Title:ReplyCommentPopupWindow
 * </p>
 * <p>
 * Description:评论的弹出窗口，根据评论者是否为当前用户显示回复或删除，并处理对应的按钮事件
 * </p>
 */
public class ReplyCommentPopupWindow extends PopupWindow implements
		android.view.View.OnClickListener, BaseService.ServiceListener {

	private View myMenuView;
	private Activity activity;

	// popupwindow group item 的值
	private InformationCommentBean informationCommentBean;
	private InformationCommentExpandAdapter adapter;
	// popupwindow group item 的值

	// popupwindow child item 的值
	private boolean isChildView;
	private int groupPosition;
	private InformationReplyBean informationReplyBean;
	// popupwindow child item 的值

	private boolean isMeOfReply = false;

	/**
	 * The String result of the last delete request (tags 5 and 7). The delete handlers act only
	 * when it equals "200".
	 */
	private String resultValue = null;

	private Button popupWindow_title_bt;
	private Button reply_bt;
	private Button cancel_bt;

	private EditText edit;
	private TextView send_bt;
	private LinearLayout reply_layout;
	private LinearLayout edit_Layout;

	private InformationCommentBO informationCommentBO = null;
	private InformationReplyBO informationReplyBO = null;
	/**
	 * The reply returned by the service after a successful send. Its replyId is handed to the
	 * adapter for the new child row.
	 */
	private InformationReplyBean informationReplyBeans;

	/**
	 * Message codes: 5 means comment deleted, 6 means comment replied, 7 means reply deleted, 8
	 * means reply answered. A Handler built without a Looper binds to the looper of the thread
	 * that constructs the popup.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:
				deletesGroupSoccess();
				break;
			case 6: {
				informationReplyBeans = new InformationReplyBean();
				informationReplyBeans = (InformationReplyBean) msg.obj;
				replySoccess();
				break;
			}
			case 7:
				deletesChildSoccess();
				break;
			case 8: {
				informationReplyBeans = new InformationReplyBean();
				informationReplyBeans = (InformationReplyBean) msg.obj;
				replyChildSoccess();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Group-item constructor. isChildView keeps its false default, so intnView fills the buttons
	 * from the comment.
	 */
	public ReplyCommentPopupWindow(Activity activity,
			InformationCommentBean informationCommentBean,
			InformationCommentExpandAdapter adapter) {
		this.activity = activity;
		this.informationCommentBean = informationCommentBean;
		this.adapter = adapter;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		intnView(inflater);
	}

	/**
	 * Child-item constructor. informationCommentBean stays null here, which is why the send path
	 * checks it before using it.
	 */
	public ReplyCommentPopupWindow(Activity activity, boolean isChildView,
			int groupPosition, InformationReplyBean informationReplyBean,
			InformationCommentExpandAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
		this.isChildView = isChildView;
		this.groupPosition = groupPosition;
		this.informationReplyBean = informationReplyBean;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		intnView(inflater);
	}

	/**
	 * The views must be found before setViewData or setChildView runs, because both write text to
	 * these buttons.
	 */
	private void intnView(LayoutInflater inflater) {
		myMenuView = inflater.inflate(R.layout.reply_comment_popupwindow_view,
				null);
		popupWindow_title_bt = (Button) myMenuView
				.findViewById(R.id.information_comment_popupwindow_top_bt);
		reply_bt = (Button) myMenuView
				.findViewById(R.id.information_comment_popupwindow_center_bt);
		cancel_bt = (Button) myMenuView
				.findViewById(R.id.information_comment_popupwindow_button_bt);
		edit = (EditText) myMenuView
				.findViewById(R.id.information_comment_popwindow_edit);
		send_bt = (TextView) myMenuView
				.findViewById(R.id.information_comment_popwindow_send);
		reply_layout = (LinearLayout) myMenuView
				.findViewById(R.id.information_comment_popupwindow_linearlayout);
		edit_Layout = (LinearLayout) myMenuView
				.findViewById(R.id.information_comment_popwindow_editlayout);

		if (!isChildView) {
			setViewData();
		} else {
			setChildView();
		}

		// 设置弹出窗体的View
		this.setContentView(myMenuView);
		// 设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// ADJUST_RESIZE lets the soft keyboard shrink the popup rather than cover the edit box.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A background drawable is set because PopupWindow needs one on older platform versions to
		// close on an outside touch or the back key.
		this.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.8f);

		informationCommentBO = new InformationCommentBO(activity, this);
		informationReplyBO = new InformationReplyBO(activity, this);
	}

	/** 设置页面的背景透明度 */
	private void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the host activity's window, not of the popup.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	private void setChildView() {
		// The logged-in user id must not be null. Matching ids switch the popup into delete mode.
		if (!CysaBexApp.getLoginUserId().equals(
				informationReplyBean.getUserVo().getUserId())) {
			// 当前用户不是自己
			popupWindow_title_bt.setText(activity.getResources().getString(
					R.string.reply_comment));
			reply_bt.setText(activity.getResources().getString(R.string.reply)
					+ informationReplyBean.getUserVo().getUserName());
		} else {
			isMeOfReply = true;
			popupWindow_title_bt.setText(activity.getResources().getString(
					R.string.delete_comment));
			reply_bt.setText(activity.getResources()
					.getString(R.string.delete));
		}
		setListener();
	}

	private void setViewData() {
		if (!CysaBexApp.getLoginUserId().equals(
				informationCommentBean.getUserVO().getUserId())) {
			// 当前用户不是自己
			isMeOfReply = false;
			popupWindow_title_bt.setText(activity.getResources().getString(
					R.string.reply_comment));
			reply_bt.setText(activity.getResources().getString(R.string.reply)
					+ informationCommentBean.getUserVO().getUserName());
		} else {
			isMeOfReply = true;
			popupWindow_title_bt.setText(activity.getResources().getString(
					R.string.delete_comment));
			reply_bt.setText(activity.getResources()
					.getString(R.string.delete));
		}
		setListener();
	}

	/**
	 * 回复/删除监听
	 */
	private void setListener() {
		cancel_bt.setText(activity.getResources().getString(R.string.cancel));
		reply_bt.setOnClickListener(this);
		cancel_bt.setOnClickListener(this);
		send_bt.setOnClickListener(this);
	}

	/**
	 * The cancel check is a separate if, but the view ids differ, so only one branch runs per
	 * click.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.information_comment_popupwindow_button_bt) {
			// 此时按取消则popwindow消失
			dismiss();
		}
		if (v.getId() == R.id.information_comment_popupwindow_center_bt) {
			if (!isMeOfReply) {
				// 回复别人
				edit_Layout.setVisibility(View.VISIBLE);
				reply_layout.setVisibility(View.GONE);
				CommonUtils.showSoftInput(edit, 100);
				backgroundAlpha(1f);
			} else {
				// 删除本人
				if (!isChildView) {
					// In delete mode the popup stays open until the handler reports success.
					informationCommentBO.deleteGroupItem(informationCommentBean
							.getCommentId());
				} else {
					informationReplyBO.deleteChildItem(informationReplyBean
							.getReplyId());
				}
			}
		} else if (v.getId() == R.id.information_comment_popwindow_send) {
			try {
				name = null;
				content = edit.getText().toString();
				// Empty text shows a toast and returns early, so the popup stays open for another
				// try.
				if (content.isEmpty()) {
					CommonUtils.showToast(
							activity,
							activity.getResources().getString(
									R.string.please_input_content));
					return;
				}
				// getUsrNote() must not be null. In child mode informationCommentBean is null, so
				// name can stay null.
				if (!CysaBexApp.getBaseInfo().getUsrNote().isEmpty()) {
					name = CysaBexApp.getBaseInfo().getUsrNote();
				} else if (informationCommentBean != null) {
					// 回复回复时没有评论对象
					name = informationCommentBean.getUserVO().getUserName();
				}
				// A comment reply targets the commenter and the comment id. A reply to a reply
				// targets the replier and reuses that reply's targetCommentId, so the new reply
				// files under the same parent comment.
				if (!isChildView) {
					// 回复评论
					informationReplyBO.replyComment(CysaBexApp.getLoginUserId(), 
							informationCommentBean.getUserVO().getUserId(),
							informationCommentBean.getCommentId(), content);
				} else {
					// 回复回复
					informationReplyBO.replyChildComment(CysaBexApp
							.getLoginUserId(), informationReplyBean
							.getUserVo().getUserId(), informationReplyBean
							.getTargetCommentId(), content);
				}
			} catch (Exception e) {
				// After an exception, execution still reaches dismiss below.
				e.printStackTrace();
			}
			// The popup closes as soon as the request is sent. The result arrives later through
			// tag 6 or 8.
			dismiss();
		}
	}

	/**
	 * Acts only on the "200" result; any other result leaves the popup open with no message. It
	 * casts the activity to InformationDetailsActivity, hands it the updated adapter list, and
	 * refreshes that activity's empty-state view.
	 */
	protected void deletesGroupSoccess() {
		if ("200".equals(resultValue)) {
			adapter.deleteGroupItem(informationCommentBean);
			((InformationDetailsActivity) activity)
					.setInformationCommentListBeanList(adapter.getList());
			((InformationDetailsActivity) activity).isShowAndHideNullView();
			dismiss();
			CommonUtils
					.showToast(activity, activity.getResources().getString(
							R.string.delete_success));
		}
	}

	/**
	 * Uses content stored by the send click and the reply id from the server response.
	 */
	protected void replySoccess() {
		adapter.addChildItem(informationCommentBean, content,
				informationReplyBeans.getReplyId());

		dismiss();
		CommonUtils.showToast(activity, activity.getResources().getString(
				R.string.reply_success));
		dismissAndSoftInputMode();
	}

	/**
	 * groupPosition selects the group that the reply is removed from.
	 */
	protected void deletesChildSoccess() {
		if ("200".equals(resultValue)) {
			adapter.deleteChildItem(groupPosition, informationReplyBean);
			dismiss();
			CommonUtils
					.showToast(activity, activity.getResources().getString(
							R.string.delete_success));
		}
	}

	/**
	 * Adds the new reply under groupPosition and passes the reply being answered.
	 */
	protected void replyChildSoccess() {
		adapter.addChildItem(groupPosition, informationReplyBean, content,
				informationReplyBeans.getReplyId());
		dismiss();
		CommonUtils.showToast(activity, activity.getResources().getString(
				R.string.reply_success));
		dismissAndSoftInputMode();
	}

	/**
	 * Every close path goes through here, including cancel, the success handlers and
	 * dismissAndSoftInputMode, so the activity is always undimmed.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		backgroundAlpha(1f);
	}

	/**
	 * Besides closing, it sets the activity window to keep the soft keyboard hidden after a reply
	 * is sent.
	 */
	private void dismissAndSoftInputMode() {
		dismiss();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	String name = null;
	/**
	 * content outlives the click because the reply success handlers read it when the response
	 * arrives.
	 */
	String content = null;

	/**
	 * Untagged results are ignored; every request here is matched by its tag.
	 */
	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Tags 5 and 7 need obj to be a String, which is stored in resultValue before posting.
		// Every tag is forwarded through the handler, so adapter and view work runs on the
		// handler's thread.
		if (requestTag == 5) {
			resultValue = (String) obj;

			Message message = handler.obtainMessage();
			message.what = 5;
			message.obj = resultValue;
			message.sendToTarget();
		} else if (requestTag == 6) {
			Message message = handler.obtainMessage();
			message.what = 6;
			message.obj = obj;
			message.sendToTarget();
		} else if (requestTag == 7) {
			resultValue = (String) obj;

			Message message = handler.obtainMessage();
			message.what = 7;
			message.obj = resultValue;
			message.sendToTarget();
		} else if (requestTag == 8) {
			Message message = handler.obtainMessage();
			message.what = 8;
			message.obj = obj;
			message.sendToTarget();
		}
	}

	/**
	 * Failures are ignored: no toast, and the popup keeps its current state.
	 */
	@Override
	public void onRequestServiceFailed(Exception e) {
	}
}
