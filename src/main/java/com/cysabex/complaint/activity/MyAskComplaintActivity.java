/*
 * Lets the user write a complaint of up to 100 characters about one chosen user, mark it anonymous
 * with a toggle, and submit it through ComplaintBo from the title's right button. The target's id
 * and name arrive as intent extras. The service reply comes back through a ServiceListener
 * callback and is posted to handler. success() then either builds a UserComplaintBean for the new
 * complaint and returns it to the caller with result code
 * MyComplaintActivity.MYCOMPLAINTACTIVITY_RESULTCODE, or shows a failure toast. content and
 * anonymous are set at submit time and read again in success(), so success() sees the values from
 * the latest submit.
 */
package com.cysabex.complaint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.complaint.bean.UserComplaintBean;
import com.cysabex.complaint.bo.ComplaintBo;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

public class MyAskComplaintActivity extends BaseTitleActivity implements BaseService.ServiceListener{

	/**
	 * Extra key under which success() puts the new UserComplaintBean in the result intent.
	 */
	public final static String MYASKCOMPLAINTACTIVITY_RESULTCODE = "resultCode";
	/**
	 * Created with the activity, so messages are handled on the thread that built it; what 1
	 * carries the service reply, which is cast to String and stored in result before success()
	 * checks it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				result = (String) msg.obj;
				success();
				break;
			}
		}
	};
	private ComplaintBo bo;
	private EditText edit;
	private TextView restrict_tv;
	private ToggleButton togg_bt;
	private String result,toUserId,toUserName;
	private String content,anonymous;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.launch_complaint);
	}
	

	@Override
	protected void setListener() {
		setTitleRightListener(R.drawable.save,this);
		// Each edit updates restrict_tv as "used/remaining" out of 100; for example, 30 characters
		// shows 30/70.
		edit.addTextChangedListener(new TextWatcher() {
			private CharSequence myCharSequence;// 定义一个charSequence对象 
			private int allNumber;
			private int sum;
			public void onTextChanged(CharSequence s, int start,int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				myCharSequence = s; 
			}
			public void afterTextChanged(Editable s) {
				allNumber = 100 - myCharSequence.length();
				sum = myCharSequence.length();
				// Over the limit, the character just before the cursor is removed; that deletion
				// fires this watcher again, so the counter is recomputed on the shortened text.
				if (myCharSequence.length() > 100) {// 同时监听器将已经输入准备编辑的输入内容删除，控制在100个字以内
					edit.getText().delete(edit.getSelectionStart() - 1,
							edit.getSelectionStart());
					showToast(getResources().getString(R.string.input_word_number_nimiety));// 并且显示提示框，提示字数过多
				}
				restrict_tv.setText(sum+"/"+allNumber);
			}
		});

		togg_bt.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Both extras are put by MyComplaintActivity.onActivityResult; getExtras() must be
		// non-null here or this line throws.
		toUserId = getIntent().getExtras().getString("userId");
		toUserName = getIntent().getExtras().getString("userName");
		setTitleContent(getResources().getString(R.string.my_ask_complaint));
		bo = new ComplaintBo(this,this);
	}

	@Override
	protected void initView() {
		edit = (EditText) findViewById(R.id.complaint_text);
		restrict_tv = (TextView) findViewById(R.id.complaint_hint_tv);
		togg_bt = (ToggleButton) findViewById(R.id.frends);
		CommonUtils.showSoftInput(edit,100);
	}

	@Override
	protected void viewClick(View view) {
		if(view.getId()==R.id.iv_head_title_right){
			CommonUtils.hideSoftinput(this);
			content = edit.getText().toString().trim();
			// Stored as the strings "1" or "0" because success() later parses anonymous with
			// Integer.valueOf.
			if(togg_bt.isChecked()){
				anonymous="1";
			}else{
				anonymous="0";
			}
			bo.setFriendComplaint(content, anonymous, toUserId);
		}
		if(view.getId()==R.id.frends){//切换匿名
			CommonUtils.hideSoftinput(this);
		}
	}
	protected void success() {
		// Only the exact reply "200" counts as success; anything else, including null, shows the
		// failure toast and keeps the screen open.
		if ("200".equals(result)) {
			UserComplaintBean userComplaintBean = new UserComplaintBean();
			UserInfoBean fromUserVO = new UserInfoBean();
			// The sender is the logged-in user, named by the base info's note field; the new
			// complaint starts with status 0.
			fromUserVO.setUserId(CysaBexApp.getLoginUserId());
			fromUserVO.setUserName(CysaBexApp.getBaseInfo().getUsrNote());
			userComplaintBean.setFromUserVO(fromUserVO);
			UserInfoBean toUserVO = new UserInfoBean();
			toUserVO.setUserId(toUserId);
			toUserVO.setUserName(toUserName);
			userComplaintBean.setToUserVO(toUserVO);
			userComplaintBean.setCreateDateTime(String.valueOf(TimeUtils.getCurrentTimeInLong()));
			userComplaintBean.setContent(content);
			userComplaintBean.setStatus(0);
			userComplaintBean.setAnonymous(Integer.valueOf(anonymous));
			Intent data = new Intent();
			data.putExtra(MYASKCOMPLAINTACTIVITY_RESULTCODE, userComplaintBean);
			// The parent matches this code in onActivityResult, switches to its pending tab and
			// hands this intent to that fragment.
			setResult(MyComplaintActivity.MYCOMPLAINTACTIVITY_RESULTCODE, data);
			showToast(getResources().getString(R.string.my_ask_complaint_success));
			finish();
		} else {
			showToast(getResources().getString(R.string.my_ask_complaint_fail));
		}
	}
	
	@Override
	public void onRequestServiceSuccess(Object obj) {
		// Moves the reply off the service callback and onto handler with what 1.
		sendHandlerMessage(handler, 1, obj);
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception gives the generic request-failed toast and a non-null one the
		// parse-error toast; neither changes the form.
		if(e==null){
			showToast(getResources().getString(R.string.request_fail));
		}else{
			showToast(getResources().getString(R.string.analysis_exception));
		}
	}
}
