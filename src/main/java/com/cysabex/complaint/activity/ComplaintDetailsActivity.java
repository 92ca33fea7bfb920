/*
 * Shows one complaint passed in the launching Intent and lets the user act on it. The action
 * depends on the app type, the complaint status and a string flag. initData reads the bean and the
 * flag, creates a ComplaintBo that reports back to this activity, then calls initdata to fill the
 * texts and show or hide the rows. initdata uses the views looked up in initView, so initView must
 * run first. Clicks open a chat, open HandleComplaintPopupwindow, ask the server to start
 * handling, or pick a handler in ChoiceFriendActivity. Server replies reach
 * onRequestServiceSuccess, pass through the Handler, and requesetSuccess then updates the screen,
 * broadcasts and may finish.
 */
package com.cysabex.complaint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.complaint.bean.UserComplaintBean;
import com.cysabex.complaint.bo.ComplaintBo;
import com.cysabex.relationship.activity.ChoiceFriendActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

/**
 * 投诉详情
 * 
 */
public class ComplaintDetailsActivity extends BaseTitleActivity implements BaseService.ServiceListener
{
	/**
	 * Passed to startActivityForResult when picking a handler; onActivityResult acts only on
	 * results carrying this code.
	 */
	public static final int COMPLAINTDETAILSACTIVITY_REQUESTCODE = 350;//跳转请求code
	
	/**投诉详情实体*/
	private UserComplaintBean userComplaintBean;
	/**投诉业务辑*/
	private ComplaintBo complaintBo;
	
	/**参数*/
	private String argeFlag;//标记
	/**
	 * Copied from the bean's status in initdata and set to 2 after a start-handling reply of
	 * "200"; viewClick uses it to choose between the popup and a start-handling request.
	 */
	private int state;
	/**
	 * Reply code written by the handler: "200" means handling started, and "100" means a handler
	 * was designated (case 2 maps "200" to "100").
	 */
	private String resourtCode;//返回值
	
	/**控件*/
	private TextView complaint_type_tv;
	private TextView complaint_person_name_tv;
	private TextView complaint_name_tv;
	
	private RelativeLayout complaint_person_layout;
	private RelativeLayout complaint_object_layout;
	private RelativeLayout complaint_handle_layout;//已处理人
	private RelativeLayout complaint_handle_result_layout;//处理结果
	private RelativeLayout complaint_handle_date_layout;//已处理日期
	
	private TextView complaint_content_text;//投诉内容
	private TextView complaint_date_text;//投诉日期
	private TextView complaint_handle_name_tv;//已处理人
	private TextView complaint_state_text;//处理状态
	private TextView complaint_handle_result_text;//处理结果
	private TextView complaint_handle_date_text;//处理日期
	private TextView complaint_handle;
	
	private Button handle_button;//操作按钮
	private ThemeImageView complaint_handle_image;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.complaint_details_activity);
	}

	@Override
	protected void setListener()
	{
		complaint_handle_layout.setOnClickListener(this);//聊天
		handle_button.setOnClickListener(this);//操作按钮
	}

	@Override
	protected void initData()
	{
		Bundle data = getIntent().getExtras();
		// The bean and the flag come from the extras under the keys "userComplaintBean" and
		// "argsFlag"; a missing bean makes initdata fill nothing.
		userComplaintBean = (UserComplaintBean) data.getSerializable("userComplaintBean");
		argeFlag = data.getString("argsFlag");
		setTitleContent(getResources().getString(R.string.complaint_details));
		complaintBo = new ComplaintBo(this, this);
		initdata();
	}

	@Override
	protected void initView()
	{
		complaint_person_layout = (RelativeLayout) findViewById(R.id.complaint_person_layout);
		complaint_object_layout = (RelativeLayout) findViewById(R.id.complaint_object_layout);
		complaint_handle_layout = (RelativeLayout) findViewById(R.id.complaint_handle_layout);
		complaint_handle_result_layout = (RelativeLayout) findViewById(R.id.complaint_handle_result_layout);
		complaint_handle_date_layout = (RelativeLayout) findViewById(R.id.complaint_handle_date_layout);
		complaint_type_tv = (TextView) findViewById(R.id.complaint_type_tv);
		complaint_person_name_tv = (TextView) findViewById(R.id.complaint_person_name_tv);
		complaint_name_tv = (TextView) findViewById(R.id.complaint_name_tv);
		complaint_content_text = (TextView) findViewById(R.id.complaint_content_text);
		complaint_date_text = (TextView) findViewById(R.id.complaint_date_text);
		complaint_handle_name_tv = (TextView) findViewById(R.id.complaint_handle_name_tv);
		complaint_state_text = (TextView) findViewById(R.id.complaint_state_text);
		complaint_handle_result_text = (TextView) findViewById(R.id.complaint_handle_result_text);
		complaint_handle_date_text = (TextView) findViewById(R.id.complaint_handle_date_text);
		complaint_handle = (TextView) findViewById(R.id.complaint_handle);
		
		handle_button = (Button) findViewById(R.id.handle_button);
		complaint_handle_image = (ThemeImageView) findViewById(R.id.complaint_handle_image);
		complaint_handle_image.setThemeImageSource(R.drawable.message_dialog);
	}
	
	protected void initdata()
	{
		if(userComplaintBean != null)
		{
			// A CLIENTC app labels the complaint as the user's own; any other app type labels it
			// as a client's complaint.
			if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTC)
			{
				complaint_type_tv.setText(getResources().getString(R.string.my_complaint));
			}
			else
			{
				complaint_type_tv.setText(getResources().getString(R.string.client_complaint));
			}
			
			// An anonymous value of 1 replaces the sender's name with the anonymous label.
			if(userComplaintBean.getAnonymous() == 1)
			{
				complaint_person_name_tv.setText(getResources().getString(R.string.user_anonymouscomplaint));
			}
			else
			{
				complaint_person_name_tv.setText(userComplaintBean.getFromUserVO().getUserName());
			}
			complaint_name_tv.setText(userComplaintBean.getToUserVO().getUserName());
			complaint_content_text.setText(userComplaintBean.getContent());
			// The creation time is stored as a string and parsed with Long.valueOf, so a
			// non-numeric value throws NumberFormatException.
			complaint_date_text.setText(TimeUtils.ComplaintChangeTimeMm(Long.valueOf(userComplaintBean.getCreateDateTime())));
			if(userComplaintBean.getHandleUserVO() != null)
			{
				complaint_handle_name_tv.setText(userComplaintBean.getHandleUserVO().getUserName());
			}
			
			state = userComplaintBean.getStatus();
			
			// Status codes 0 to 4 each select a label; any other value leaves the text as the
			// layout set it.
			switch (state)
			{
			case 0:
				complaint_state_text.setText(getResources().getString(R.string.details_stay_designate));
				break;
			case 1:
				complaint_state_text.setText(getResources().getString(R.string.details_not_dispose));
				break;
			case 2:
				complaint_state_text.setText(getResources().getString(R.string.details_dispose_center));
				break;
			case 3:
				complaint_state_text.setText(getResources().getString(R.string.details_cannot_solve));
				break;
			case 4:
				complaint_state_text.setText(getResources().getString(R.string.details_already_solve));
				break;
			default:
				break;
			}
			
			// The result and the end date are filled only when handleCount is non-null; the end
			// date is parsed the same way as the creation date.
			if(userComplaintBean.getHandleCount() != null)
			{
				complaint_handle_result_text.setText(userComplaintBean.getHandleCount());
				
				complaint_handle_date_text.setText(TimeUtils.ComplaintChangeTimeMm(Long.valueOf(userComplaintBean.getEndDateTime())));
			}
			
			// These status-based defaults hide the chat row for states 0 and 1 and show the result
			// and date rows only for states 3 and 4.
			if(state == 0 || state == 1)
			{
				complaint_handle_layout.setVisibility(View.GONE);
			}
			else
			{
				complaint_handle_layout.setVisibility(View.VISIBLE);
			}
			
			if(state == 3 || state == 4)
			{
				complaint_handle_date_layout.setVisibility(View.VISIBLE);
				complaint_handle_result_layout.setVisibility(View.VISIBLE);
			}
			else
			{
				complaint_handle_date_layout.setVisibility(View.GONE);
				complaint_handle_result_layout.setVisibility(View.GONE);
			}

			// The flag blocks run after the status defaults and override them. Each flag is a
			// different string, so at most one block runs. Example: state 3 with "S_NotHandle"
			// hides the result and date rows that the status check had just shown.
			if(argeFlag != null && "S_MyComplaint".equals(argeFlag))//普通用户：我的投诉
			{
				complaint_person_layout.setVisibility(View.VISIBLE);
				complaint_object_layout.setVisibility(View.GONE);
			}
			if(argeFlag != null && "S_NotHandle".equals(argeFlag))//普通用户：未处理
			{
				complaint_person_layout.setVisibility(View.VISIBLE);
				complaint_handle_layout.setVisibility(View.GONE);
				complaint_handle_result_layout.setVisibility(View.GONE);
				complaint_handle_date_layout.setVisibility(View.GONE);
				
				// The button label follows the same split that viewClick uses: state 2 opens the
				// completion popup, and any other state sends a start-handling request.
				if(state == 2)
				{
					handle_button.setText(getResources().getString(R.string.complete_handle));
				}
				else
				{
					handle_button.setText(getResources().getString(R.string.immediately_handle));
				}
				handle_button.setVisibility(View.VISIBLE);
			}
			if(argeFlag != null && "S_AlreadyDispose".equals(argeFlag))//普通用户：已处理
			{
				complaint_person_layout.setVisibility(View.VISIBLE);
				complaint_handle_layout.setVisibility(View.GONE);
			}
			if(argeFlag != null && "M_StayDesignate".equals(argeFlag))//客户经理：客户的投诉
			{
				complaint_person_layout.setVisibility(View.VISIBLE);
				handle_button.setVisibility(View.VISIBLE);
				handle_button.setText(getResources().getString(R.string.designate_handler));
			}
			if(argeFlag != null && "M_StayHandle".equals(argeFlag))//客户经理：客户的投诉：待处理
			{
				complaint_person_layout.setVisibility(View.VISIBLE);
				complaint_handle_layout.setVisibility(View.VISIBLE);
				// For this flag the chat row keeps its visibility but its caption is replaced.
				complaint_handle.setText(getResources().getString(R.string.designate_object));
			}
			if(argeFlag != null && "M_AlreadyHandler".equals(argeFlag))//客户经理：客户的投诉：已处理
			{
				complaint_person_layout.setVisibility(View.VISIBLE);
				
				complaint_handle_layout.setVisibility(View.VISIBLE);
				complaint_handle_date_layout.setVisibility(View.VISIBLE);
				complaint_handle_result_layout.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	protected void viewClick(View view)
	{
		if(view.getId() == R.id.complaint_handle_layout)//跳转到聊天
		{
			// Chats with the handling user using that user's id and name; the row is shown only
			// for states 2 to 4 or when a flag makes it visible.
			String otherId = userComplaintBean.getHandleUserVO().getUserId();
			String otherName = userComplaintBean.getHandleUserVO().getUserName();
			ChatDialogueUtil.startChat(this, otherId, otherName,false,null);
		}
		if(view.getId() == R.id.handle_button)
		{
			// For a CLIENTS app, state 2 opens the popup anchored at the button. Any other state
			// requests a start of handling, and the reply comes back with tag 3. Other app types
			// open the friend picker with type 2 and a returned bean; the choice arrives in
			// onActivityResult.
			if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTS)//普通用户
			{
				if(state == 2)//已处理(承接中)
				{
					new HandleComplaintPopupwindow(this, handle_button, userComplaintBean.getComplaintId());
				}
				else//未处理（未处理，待指定）
				{
					complaintBo.startHandleComplaint(userComplaintBean.getComplaintId());
				}	
			}
			else//客户经理
			{
				Bundle bundle = new Bundle();
				bundle.putInt(ChoiceFriendActivity.BUNDLE_FRIENDTYPE, 2);
				bundle.putBoolean(ChoiceFriendActivity.BUNDLE_RETURNBEAN, true);
				ActivityUtils.startActivityForResult(this, ChoiceFriendActivity.class, bundle, ComplaintDetailsActivity.COMPLAINTDETAILSACTIVITY_REQUESTCODE);//跳转到选择指定处理人
			}
		}
	}

	//网络返回结果处理
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what 1 carries the start-handling reply and what 2 the designate reply. Case 2
			// rewrites "200" to "100" so requesetSuccess can tell the two successes apart.
			// Example: a designate reply of "200" reaches requesetSuccess as "100", which shows a
			// toast and finishes instead of switching to state 2.
			switch (msg.what)
			{
			case 1:
				resourtCode = (String) msg.obj;
				requesetSuccess();
				break;
			case 2:
				resourtCode = (String) msg.obj;
				if (resourtCode != null && "200".equals(resourtCode))
				{
					resourtCode = "100";//重新赋值
				}
				requesetSuccess();
				break;
			default:
				break;
			}
		}
	};

	/***
	 * 消息发送成功后的处理
	 */
	protected void requesetSuccess()
	{
		// After handling starts, the screen switches to the in-progress label and the
		// complete-handling button. state becomes 2, so the next click opens the popup. A
		// broadcast tells other screens about the change.
		if(resourtCode != null && "200".equals(resourtCode))//开始处理
		{
			complaint_state_text.setText(getResources().getString(R.string.details_dispose_center));
			handle_button.setText(getResources().getString(R.string.complete_handle));
			state = 2;
			
			Intent intent = new Intent();//发送广播
			intent.setAction("myComplaintActivityS_cancel");
			sendBroadcast(intent);
		}
		else if("100".equals(resourtCode))//指定成功
		{
			// Designation succeeded: a toast is shown, a broadcast is sent and the activity
			// closes. Any other code does nothing at all, not even a toast.
			showToast(getResources().getString(R.string.designate_success));
			Intent intent = new Intent();//发送广播
			intent.setAction("stay_Handle");
			sendBroadcast(intent);
			finish();
		}
	}
	
	@Override
	public void onRequestServiceSuccess(Object requestResult) {}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object requestResult)
	{
		// Tag 3 (start handling) becomes handler message 1 and tag 2 (designate) becomes message
		// 2, so the screen updates run in handleMessage; other tags are ignored.
		if(requestTag == 3)//开始处理
		{
			sendHandlerMessage(handler, 1, requestResult);
		}
		if(requestTag == 2)//指定处理人
		{
			sendHandlerMessage(handler, 2, requestResult);
		}
	}

	@Override
	public void onRequestServiceFailed(Exception exception)
	{
		// A null exception means the reply held no data; any exception shows the parse-error
		// toast.
		if (exception == null)
		{
			showToast(getResources().getString(R.string.not_data));//无数据返回
		}
		else
		{
			showToast(getResources().getString(R.string.analysis_exception));//数据解析异常
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 201 from the picker for this request code is handled; other results are
		// ignored.
		if(requestCode == ComplaintDetailsActivity.COMPLAINTDETAILSACTIVITY_REQUESTCODE && resultCode == 201)//指定处理人
		{
			Bundle bundle = data.getExtras();
			final UserInfoBean userInfoBean = (UserInfoBean) bundle.getSerializable(ChoiceFriendActivity.RETURN_USERBEAN);
			bundle.putString("userId", userInfoBean.getUserId());
			bundle.putString("userName", userInfoBean.getUserName());
			// The confirm dialog puts the chosen user's name between quotes in the prompt; nothing
			// is sent until the user confirms.
			DialogUtils.showConfirmDialog(this, getResources().getString(R.string.prompt), getResources().getString(R.string.designate) + " “ " + userInfoBean.getUserName() + " ” " + getResources().getString(R.string.handler_complaint), new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog)
				{
					// The user id string is parsed with Integer.valueOf, so a non-numeric id
					// throws; the reply comes back with tag 2.
					complaintBo.designateComplaintHandler(Integer.valueOf(userInfoBean.getUserId()), userComplaintBean.getComplaintId());
					sweetAlertDialog.dismiss();
				}
			});
		}
	}
	
}
