/*
 * Shows three push switches, for private chat messages, friend requests and headline comments,
 * filled from the server's current settings. initData asks a MenuBo for the settings. The no-tag
 * success callback posts the reply to the handler as message 1, which casts it to PushNotification
 * and sets each toggle on the main thread. The tagged success callback and the failure callback
 * leave the screen unchanged.
 */
package com.cysabex.menu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.menu.bean.PushNotification;
import com.cysabex.menu.bo.MenuBo;
import com.cysabex.standard.R;

/**
 * 设置推送通知
 */
public class PersonSetPushNotification extends BaseTitleActivity implements BaseService.ServiceListener {
	
	private RelativeLayout rl_messages;
	private RelativeLayout rl_friends;
	private RelativeLayout rl_comment;
	private ToggleButton tb_messages;
	private ToggleButton tb_friends;
	private ToggleButton tb_comment;
	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.person_set_push_notification);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 个性设置返回数据成功
				PushNotification pushNotification = (PushNotification) msg.obj; 
				success(pushNotification);
				break;
			default:
				break;
			}
		}

	};
	
	
	/**
	 * Each flag equal to 1 checks its toggle, and any other value unchecks it, so an unknown
	 * setting shows as off.
	 */
	protected void success(PushNotification pushNotification) {
		// 私信
		if(1==pushNotification.getSetChatPush()){
			tb_messages.setChecked(true);
		}else{
			tb_messages.setChecked(false);
		}
		
		// 消息
		if(1==pushNotification.getSetAddFriendsPush()){
			tb_friends.setChecked(true);
		}else{
			tb_friends.setChecked(false);
		}

		// 评论
		if(1==pushNotification.getSetHeadlinePush()){
			tb_comment.setChecked(true);
		}else{
			tb_comment.setChecked(false);
		}
	}

	@Override
	protected void setListener() {
		tb_messages.setOnClickListener(this);
		tb_friends.setOnClickListener(this);
		tb_comment.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
		// The MenuBo is kept only as a local, since this screen makes a single request here.
		MenuBo bo=new MenuBo(this, this);
		//请求信息推送的开关
		bo.getPersonPushNotification();
	}

	@Override
	protected void initView() {
		rl_messages = (RelativeLayout) findViewById(R.id.rl_chat_messages);
		rl_friends = (RelativeLayout) findViewById(R.id.rl_add_friends);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_headline_comment);
		tb_messages = (ToggleButton) findViewById(R.id.tb_chat_messages);
		tb_friends = (ToggleButton) findViewById(R.id.tb_add_friends);
		tb_comment = (ToggleButton) findViewById(R.id.tb_headline_comment);

	}

	@Override
	protected void viewClick(View v) {
		tb_messages.isChecked();
		tb_messages.isChecked();
		tb_messages.isChecked();
	}


	@Override
	public void onRequestServiceSuccess(Object object) {
		sendHandlerMessage(handler, 1, object);
	}

	@Override
	public void onRequestServiceFailed(Exception e) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object object) {

	}

}
