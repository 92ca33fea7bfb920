/*
 * Shows two push switches, one for chat messages and one for notifications, loaded from and saved
 * to the server as the strings "0" (off) and "1" (on). initData requests the current state.
 * Service replies arrive on tag 1 (the status bean) or tag 2 (a result code) and are posted to the
 * handler, which updates the toggles on the main thread. Each click flips one status, rewrites the
 * other as "0" or "1" and sends both together. A 200 reply triggers a fresh status request, so the
 * toggles reflect what the server stored.
 */
package com.cysabex.menu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ToggleButton;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.menu.bean.MessagePushBean;
import com.cysabex.menu.bo.MenuBo;
import com.cysabex.standard.R;

/**
 * 消息的推送页面
 */

public class MessagePushActivity extends BaseTitleActivity implements BaseService.ServiceListener {
	private ToggleButton chat_message_bt;
	private ToggleButton notification_message_bt;
	private MessagePushBean messagePushBean = new MessagePushBean();
	private MenuBo menuBo;
	/**
	 * Null until the first status reply arrives; any value other than "0" is shown as on.
	 */
	private String chatStatus;
	private String notificationStatus;
	private Integer resultNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.message_push_activity);
	}

	@Override
	protected void setListener() {
		chat_message_bt.setOnClickListener(this);
		notification_message_bt.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.messegepush));
		menuBo = new MenuBo(this, this);
		menuBo.getMessageStatus();
	}

	@Override
	protected void initView() {
		chat_message_bt = (ToggleButton) findViewById(R.id.chat_message_bt);
		notification_message_bt = (ToggleButton) findViewById(R.id.notification_message_bt);
	}

	@Override
	protected void viewClick(View v) {
		// 消息推送
		if (v.getId() == R.id.chat_message_bt) {
			// Because every check compares against "0", a null chat status before the first reply
			// becomes "0" on a chat click, while a null notification status is written as "1".
			if ("0".equals(chatStatus)) {
				chatStatus = "1";
				chat_message_bt.setChecked(true);
			} else {
				chatStatus = "0";
				chat_message_bt.setChecked(false);
			}
			// 通知状态
			if ("0".equals(notificationStatus)) {
				notificationStatus = "0";
				notification_message_bt.setChecked(false);

			} else {
				notificationStatus = "1";
				notification_message_bt.setChecked(true);
			}
			menuBo.setMessageStatus(chatStatus, notificationStatus);
		}
		// 推送通知
		if (v.getId() == R.id.notification_message_bt) {
			// 消息推送状态。
			if ("0".equals(chatStatus)) {
				chatStatus = "0";
				chat_message_bt.setChecked(false);
			} else {
				chatStatus = "1";
				chat_message_bt.setChecked(true);
			}
			// 通知状态
			if ("0".equals(notificationStatus)) {
				notificationStatus = "1";
				notification_message_bt.setChecked(true);
			} else {
				notificationStatus = "0";
				notification_message_bt.setChecked(false);
			}
			menuBo.setMessageStatus(chatStatus, notificationStatus);
		}
	}

	@Override
	public void onRequestServiceSuccess(Object object) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object object) {
		// Replies are forwarded rather than handled here, so the toggles are only touched inside
		// the handler.
		if (requestTag == 1) {
			Message msg = handler.obtainMessage();
			msg.what = 1; // 标志消息
			msg.obj = object; // 信息内容
			msg.sendToTarget();
		}
		if (requestTag == 2) {
			Message msg = handler.obtainMessage();
			msg.what = 2; // 标志消息
			msg.obj = object; // 信息内容
			msg.sendToTarget();
		}

	}

	@Override
	public void onRequestServiceFailed(Exception e) {
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求消息推送状态
			case 1:
				messagePushBean = (MessagePushBean) msg.obj;
				requestSuccess();
				break;
			// 返回消息推送是否成功
			case 2:
				resultNumber = (Integer) msg.obj;
				resultNumber();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Copies the server values into the status fields, so the next click flips from the stored
	 * state rather than the toggle's own state.
	 */
	protected void requestSuccess() {
		if (messagePushBean != null) {
			chatStatus = messagePushBean.getChatPush();
			notificationStatus = messagePushBean.getSysteamPush();
			if ("0".equals(chatStatus)) {
				chat_message_bt.setChecked(false);
			} else {
				chat_message_bt.setChecked(true);
			}
			if ("0".equals(notificationStatus)) {
				notification_message_bt.setChecked(false);
			} else {
				notification_message_bt.setChecked(true);
			}
		}
	}

	protected void resultNumber() {
		// Only a code of 200 counts as success. A success re-requests the status instead of
		// trusting the local toggles.
		if (resultNumber != 0 && resultNumber == 200) {
			menuBo.getMessageStatus();// 请求更新当前状态
			showToast(getResources().getString(R.string.set_success));
		} else {
			showToast(getResources().getString(R.string.set_fail));
		}
	}

}
