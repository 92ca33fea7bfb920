/*
 * A full-screen popup anchored at the bottom, where the current user records how a complaint they
 * are handling ended. The user picks solved (status 4) or not solved (status 3) and enters text of
 * up to 100 characters. Saving calls ComplaintBo.completeHandle. A reply with tag 1 goes through
 * the Handler to success, which on "200" broadcasts, finishes the host and dismisses the popup.
 * success casts the context to ComplaintDetailsActivity, so only that activity can host this
 * popup.
 */
package com.cysabex.complaint.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.complaint.bo.ComplaintBo;
import com.cysabex.standard.R;

/**
 * 处理投诉
 */
public class HandleComplaintPopupwindow extends PopupWindow implements View.OnClickListener, BaseService.ServiceListener
{

	private RelativeLayout already_handle_success_layout;//处理成功
	private RelativeLayout already_handle_no_success_layout;//未处理成功
	private ThemeImageView already_success_image;
	private ThemeImageView already_no_success_image;
	private EditText handle_complaint_edittext;
	private TextView handle_complaint_cancel;
	private TextView handle_complaint_save;

	
	private View myView;
	private Context myContext;
	private ComplaintBo complaintBo;
	private int myComplaintId;
	/**
	 * successFlag and noSuccessFlag track which option is checked and are never both true; status
	 * is 0 when neither is checked, 4 for solved and 3 for not solved.
	 */
	private boolean successFlag;
	private boolean noSuccessFlag;
	private int status;

	
	/**
	 * The constructor also shows the popup, so creating it is all the caller has to do.
	 */
	public HandleComplaintPopupwindow(Context context, View parent, int complaintId) 
    {
		myContext = context;
		this.myComplaintId = complaintId;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		myView = inflater.inflate(R.layout.handle_complaint_popupwindow, null);

		// 设置Popup属性
		this.setAnimationStyle(R.style.cysabexPopupAnimation);
		// Full size in both directions, focusable and dismissable by an outside touch, so it sits
		// over the whole host screen.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(myView);
		this.update();

		// 界面
		already_handle_success_layout = (RelativeLayout) myView.findViewById(R.id.already_handle_success_layout);
		already_handle_no_success_layout = (RelativeLayout) myView.findViewById(R.id.already_handle_no_success_layout);
		already_success_image = (ThemeImageView) myView.findViewById(R.id.already_success_image);
		already_no_success_image = (ThemeImageView) myView.findViewById(R.id.already_no_success_image);
		handle_complaint_edittext = (EditText) myView.findViewById(R.id.handle_complaint_edittext);
		handle_complaint_cancel = (TextView) myView.findViewById(R.id.handle_complaint_cancel);
		handle_complaint_save = (TextView) myView.findViewById(R.id.handle_complaint_save);

		// 注册监听器
		already_handle_success_layout.setOnClickListener(this);
		already_handle_no_success_layout.setOnClickListener(this);
		handle_complaint_cancel.setOnClickListener(this);
		handle_complaint_save.setOnClickListener(this);
		// textWatcher and handler are field initializers, which Java runs before the constructor
		// body, so they are already set here.
		handle_complaint_edittext.addTextChangedListener(textWatcher);
		
		// The popup is its own listener, so the completeHandle reply comes to
		// onRequestServiceSuccess below.
		complaintBo = new ComplaintBo(myContext, this);
		
		// 设置popupWindow展示的位置
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

	//监听输入文本字数
	private TextWatcher textWatcher = new TextWatcher()
	{
		private CharSequence charSequence;

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			// Keeps the sequence passed in before a change; afterTextChanged tests this saved
			// reference against the 100-character limit.
			charSequence = arg0;
		}

		@Override
		public void afterTextChanged(Editable arg0)
		{
			if (charSequence.length() > 100)
			{
				// Removes the one character just before the cursor. Example: typing a 101st
				// character deletes it, leaving 100, and shows a toast.
				handle_complaint_edittext.getText().delete(handle_complaint_edittext.getSelectionStart() - 1, handle_complaint_edittext.getSelectionStart());
				CommonUtils.showToast(myContext, myContext.getResources().getString(R.string.input_word_number_nimiety));
			}
		}
	};
	
	// 网络返回信息处理
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				resultCold = (String) msg.obj;
				success();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Reply code set by handleMessage and read by success.
	 */
	private String resultCold;

	protected void success()
	{
		// Only "200" counts as success; null or any other code shows the save-failed toast and
		// leaves the popup open for another try.
		if(resultCold != null && "200".equals(resultCold))//成功
		{
			Intent intent = new Intent();//发送广播
			intent.setAction("myComplaintActivityS");
			myContext.sendBroadcast(intent);
			((ComplaintDetailsActivity)myContext).finish();
			dismiss();
		}
		else//失败
		{
			CommonUtils.showToast(myContext, myContext.getResources().getString(R.string.save_fail_tautology));
		}
		
	}

	@Override
	public void onClick(View arg0)
	{

		if(arg0.getId() == R.id.handle_complaint_cancel)//返回
		{
			dismiss();
		}
		// Tapping a checked option unchecks it and resets status to 0. Tapping an unchecked option
		// checks it, unchecks the other option and sets its own status; for this option that is 4.
		if(arg0.getId() == R.id.already_handle_success_layout)
		{
			if(successFlag)
			{
				already_success_image.setNormalImageSource(R.drawable.select_headline_unchecked);
				successFlag = false;
				status = 0;
			}
			else
			{
				already_success_image.setThemeImageSource(R.drawable.select_headline_checked);
				successFlag = true;
				
				already_no_success_image.setNormalImageSource(R.drawable.select_headline_unchecked);
				noSuccessFlag = false;
				
				status = 4;
			}
		}
		
		// Same toggle as above, but this option sets status 3.
		if(arg0.getId() == R.id.already_handle_no_success_layout)
		{
			
			if(noSuccessFlag)
			{
				already_no_success_image.setNormalImageSource(R.drawable.select_headline_unchecked);
				noSuccessFlag = false;
				status = 0;
			}
			else
			{
				already_no_success_image.setThemeImageSource(R.drawable.select_headline_checked);
				noSuccessFlag = true;
				
				already_success_image.setNormalImageSource(R.drawable.select_headline_unchecked);
				successFlag = false;
				status = 3;
			}
			
		}
		
		if(arg0.getId() == R.id.handle_complaint_save)//保存
		{
			// The text is trimmed, so input made only of whitespace counts as empty. The choice is
			// checked before the text, so an empty form reports the missing choice first.
			String content = handle_complaint_edittext.getText().toString().trim();
			//校验数据
			
			if(status == 0)
			{
				CommonUtils.showToast(myContext, myContext.getResources().getString(R.string.please_checked_type));
			}
			else if("".equals(content))
			{
				CommonUtils.showToast(myContext, myContext.getResources().getString(R.string.content_no_null));
			}
			else
			{
				// Sent only when an option is chosen and the text is non-empty; the reply arrives
				// with tag 1.
				complaintBo.completeHandle(myComplaintId,content,status);
			}
		}
	}

	@Override
	public void onRequestServiceSuccess(Object requestResult) {}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object requestResult)
	{
		if(requestTag == 1)//完成处理
		{
			// The reply is posted to the handler, which was created without a Looper argument, so
			// success runs on the thread that built the popup.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = requestResult;
			msg.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception exception)
	{
		// A null exception shows the no-data toast and any other exception the parse-error toast;
		// the popup stays open.
		if (exception == null)
		{
			CommonUtils.showToast(myContext, myContext.getResources().getString(R.string.not_data));//无数据返回
		}
		else
		{
			CommonUtils.showToast(myContext, myContext.getResources().getString(R.string.analysis_exception));//数据解析异常
		}
	}

}
