/*
 * Shows a meeting's details page in a WebView and runs the bottom action bar for joining,
 * cancelling, deleting and signing in. initData reads the launch extras, loads the page into the
 * web view bound in initView, and asks MeetingListBO for the meeting detail. Server replies reach
 * onRequestServiceSuccess, which passes each tag from 4 to 8 to the Handler as a message of the
 * same number, so view changes happen on the handler's thread. Message 7 stores detailBean and
 * sets up the buttons. The click paths then read detailBean, falg and joinStatus to pick the
 * dialog or action for each tap.
 */
package com.cysabex.conferencetrain.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.others.scancode.ScanCodeUtil;
import com.cysabex.common.others.updateshare.SharePupupWindow;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.conferencetrain.bean.MeetingDetailBean;
import com.cysabex.conferencetrain.bo.MeetingListBO;
import com.cysabex.personalcenter.activity.QRcodeActivity;
import com.cysabex.standard.R;

public class MeetingDetailsActivity extends BaseTitleActivity implements
		BaseService.ServiceListener {
	private WebView meeting_details_webview;
	private String detailsURL;
	private String meetingId;
	/**
	 * Compared with "0" and "1". With falg set, "0" offers deleting the record. "1" offers
	 * cancelling and shows the sign-in button. Any other value offers joining.
	 */
	private String joinStatus;
	private RelativeLayout meeting_details_bottom_layout;
	private RelativeLayout meeting_details_bottom_layout_right;
	private TextView meeting_details_bottom_tv;
	private TextView meeting_details_bottom_tv_right;
	private MeetingListBO meetingListBO;
	/**
	 * Read from the "flag" extra. The bottom button switches to delete only when this is set and
	 * joinStatus is "0".
	 */
	private boolean falg;
	private String meetingTitle;
	/**
	 * Passed to delMeeting, while meetingId is used for joining, cancelling and signing in.
	 */
	private String recordId;
	
	/**
	 * Set only by handler message 7, and marked signed in by message 8. configDetail,
	 * setSignInStatus and the right-button click all read it.
	 */
	private MeetingDetailBean detailBean;
	private View bottom_split_view;
	
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.meeting_details_activity);
	}

	@Override
	protected void setListener() {
		// Only the left button gets a listener here. The right button gets one in setSignInStatus,
		// and the title's right icon gets one in configDetail when sharing is allowed.
		meeting_details_bottom_layout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.meeting_details));
		Bundle bundle = getIntent().getExtras();
		detailsURL = bundle.getString("detailsURL");
		meetingId = bundle.getString("meetingId");
		joinStatus = bundle.getString("joinStatus");
		meetingTitle = bundle.getString("meetingTitle");
		falg = bundle.getBoolean("flag");
		recordId = bundle.getString("recordId");
		time = bundle.getLong("time");
		// The page loads from the given URL while the detail request runs. The button labels stay
		// unset until that request's reply (tag 7) arrives.
		meeting_details_webview.loadUrl(detailsURL);
		meetingListBO = new MeetingListBO(this, this);
		meetingListBO.getMettingDetal(meetingId);
	}

	@Override
	protected void initView() {
		meeting_details_webview = (WebView) findViewById(R.id.meeting_details_webview);
		meeting_details_bottom_layout = (RelativeLayout) findViewById(R.id.meeting_details_bottom_layout);
		
		bottom_split_view = findViewById(R.id.details_bottom_view_line_center);
		meeting_details_bottom_layout_right = (RelativeLayout) findViewById(R.id.meeting_details_bottom_layout_right);
		meeting_details_bottom_tv_right = (TextView) findViewById(R.id.meeting_details_bottom_tv_right);
		meeting_details_bottom_tv = (TextView) findViewById(R.id.meeting_details_bottom_tv);
	}
	
	/**
	 * Request 100 with result 101 gives back a scanned sign-in code
	 * (XYMobileType3;ManagerId:..;MettingId:..;). A code of this meeting is sent to the server
	 * (080508), whose answer (message 8) marks the user as signed in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100  && resultCode == 101){
			String code = data.getStringExtra("result");
			// The manager id taken from the same scanned code is sent with the sign-in request.
			// Any other meeting's code only shows the fail toast.
			if (meetingId.equals(ScanCodeUtil.getCodeStringValue(code, "MettingId"))) {
				meetingListBO.signInMetting(meetingId, ScanCodeUtil.getCodeStringValue(code, "ManagerId"));
			} else {
				showToast(getResources().getString(R.string.fail));
			}
		}
		
	}

	@Override
	protected void viewClick(View view) {
		if (view.getId() == R.id.meeting_details_bottom_layout) {
			// Uses the same three-way choice as configDetail, so the dialog matches the label set
			// there. For example, joinStatus "1" asks to cancel, whatever falg is.
			if (falg && "0".equals(joinStatus)) {
				DialogUtils.showdelDialog(MeetingDetailsActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.del_message),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								meetingListBO.delMeeting(recordId);
								sweetAlertDialog.dismiss();
							}
						});
			} else if("1".equals(joinStatus)){
				DialogUtils.showConfirmDialog(
						MeetingDetailsActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.cancel_message),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								meetingListBO.requestCancelJoinMeeting(meetingId);
								sweetAlertDialog.dismiss();
							}
						});
			}else {
				DialogUtils.showConfirmDialog(MeetingDetailsActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.join_meeting_message_confim),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								meetingListBO.requestJoinMeeting(meetingId);
								sweetAlertDialog.dismiss();
							}
						});
			}
		} else if(view.getId() == R.id.iv_head_title_right){
			SharePupupWindow sharePupupWindow = new SharePupupWindow(this,
					view, 0,null);
			sharePupupWindow.setWebURL(detailsURL);
			sharePupupWindow
					.setWebTitle(getResources().getString(R.string.meeting_details));
			sharePupupWindow.setDescription(meetingTitle);
			sharePupupWindow.setResourceId(ResourceUtils.getDrawableResourceByName("share_out_icon"));
		}else if (view.getId() == R.id.meeting_details_bottom_layout_right) {
			// A manager who has joined and not signed in picks between showing their own sign-in
			// code (item 0) and scanning one (any other item). Other managers go straight to
			// showing the code. Non-managers can only scan, and only while not yet signed in.
			if(detailBean.isMeetingManager()){
				if("1".equals(joinStatus) && !detailBean.isSignIn()){
					String[] items = getResources().getStringArray(R.array.meeting_signIn_manager_items);
					DialogUtils.showListDialog(this, null, items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if(arg1==0){
								startSignIn();
							}else{
								ScanCodeUtil.gotoActivity(MeetingDetailsActivity.this);
							}
						}
					});
				}else{
					startSignIn();
				}
			}else{
				if(!detailBean.isSignIn()){
					ScanCodeUtil.gotoActivity(MeetingDetailsActivity.this);
				}
			}
		}
	}
	
	/**
	 * Builds a sign-in code with the logged-in user as manager and hands it to QRcodeActivity for
	 * display. Its fields are the ones onActivityResult checks when another user scans it.
	 */
	private void startSignIn(){
		Intent intent = new Intent(this, QRcodeActivity.class);
		intent.putExtra("codeStr", "XYMobileType3;ManagerId:"+CysaBexApp.getLoginUserId()+";MettingId:"+meetingId+";");
		intent.putExtra("codeTipStr", getString(R.string.meeting_signIn_code_tip));
		startActivity(intent);
	}
	
	/**
	 * Built without a looper argument, so it binds to the thread that creates the activity. The
	 * service callbacks post here so that view changes run on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Cases 4 to 6 store the Integer status code in resultSuccess, and the check method
			// called next compares it with that action's success value.
			case 4:
				resultSuccess = (Integer) msg.obj;
				success();
				break;
			case 5:
				resultSuccess = (Integer) msg.obj;
				cancelMeeting();
				break;
			case 6:
				resultSuccess = (Integer) msg.obj;
				delMeeting();
				break;
			case 7: // 获取会议详情，配置相关属性
				detailBean = (MeetingDetailBean) msg.obj;
				configDetail();
				break;
			case 8: // 签到
				// The sign-in reply is compared as the string "200". On success only the local
				// flag changes, and the right button is redrawn.
				if ("200".equals(msg.obj)) {
					detailBean.setSignIn(true);
					setSignInStatus();
				} else {
					showToast(getResources().getString(R.string.fail));
				}
				break;
			}
		}
	};
	
	/**
	 * Holds the last status code from tags 4 to 6. Each of success, cancelMeeting and delMeeting
	 * reads it right after the handler sets it.
	 */
	private int resultSuccess;

	/**
	 * Joining succeeds on 200: the caller gets result code 100 and the screen closes.
	 */
	protected void success() {
		if (resultSuccess != 0 && resultSuccess == 200) {
			showToast(getResources().getString(R.string.success));
			setResult(100);
			finish();
		} else {
			showToast(getResources().getString(R.string.fail));
		}
	}
	
	/**
	 * Cancelling succeeds on 300, gives the caller result code 150 and closes the screen.
	 */
	protected void cancelMeeting() {
		if (resultSuccess != 0 && resultSuccess == 300) {
			showToast(getResources().getString(R.string.cancel_Meeting));
			setResult(150);
			finish();
		} else {
			showToast(getResources().getString(R.string.cancel_Meeting_fail));
		}
	}

	/**
	 * Deleting succeeds on 100 and gives result code 200. Any other value leaves the screen open
	 * with no toast.
	 */
	protected void delMeeting() {
		if (resultSuccess != 0 && resultSuccess == 100) {
			showToast(getResources().getString(R.string.del_meeting_success));
			setResult(200);
			finish();
		}
	}

	/**
	 * Adds the share icon when allowed, then sets the left label from falg and joinStatus. The
	 * sign-in button appears for joined users, and for managers who have not joined.
	 */
	protected void configDetail() {
		if(detailBean.isCanShare()){
			setTitleRightListener(R.drawable.ic_add, this);
		}
		if (falg && "0".equals(joinStatus)) {
			meeting_details_bottom_tv.setText(getResources().getString(
					R.string.del_meeting));
		} else if ("1".equals(joinStatus)) {
			meeting_details_bottom_tv.setText(getResources().getString(
					R.string.cancel_details_bottom_button));
			setSignInStatus();
		} else {
			meeting_details_bottom_tv.setText(getResources().getString(
					R.string.details_bottom_button));
			if(detailBean.isMeetingManager()){
				setSignInStatus();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setSignInStatus(){
			bottom_split_view.setVisibility(View.VISIBLE);
			meeting_details_bottom_layout_right.setVisibility(View.VISIBLE);
			meeting_details_bottom_layout_right.setOnClickListener(this);
			if(detailBean.isSignIn()){
				meeting_details_bottom_tv_right.setText(R.string.meeting_hava_signIn_status);
				meeting_details_bottom_tv_right.setTextColor(getResources().getColor(R.color.white));
				meeting_details_bottom_layout_right.setBackgroundColor(getResources().getColor(R.color.color_theme));
				meeting_details_bottom_layout.setVisibility(View.GONE);
				bottom_split_view.setVisibility(View.GONE);
			}
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if (requestTag == 4) {
			Message message = this.handler.obtainMessage();
			message.what = 4;
			message.obj = obj;
			message.sendToTarget();
		}
		if (requestTag == 5) {
			Message message = this.handler.obtainMessage();
			message.what = 5;
			message.obj = obj;
			message.sendToTarget();
		}

		if (requestTag == 6) {
			Message message = this.handler.obtainMessage();
			message.what = 6;
			message.obj = obj;
			message.sendToTarget();
		}
		if (requestTag == 7) {
			Message message = this.handler.obtainMessage();
			message.what = 7;
			message.obj = obj;
			message.sendToTarget();
		}
		if (requestTag == 8) {
			Message message = this.handler.obtainMessage();
			message.what = 8;
			message.obj = obj;
			message.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception exception) {
		if (exception == null) {
			showToast(getResources().getString(R.string.null_data));
		} else {
			showToast(getResources().getString(R.string.analysis_exception));
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
	}
}
