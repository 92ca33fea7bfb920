/*
 * Sends and checks a verification code for binding or unbinding the user's phone or mailbox. The
 * launching intent supplies type "1" to "4" and the profile under "data". The get-code button
 * requests a code and the title-bar save button submits the typed code, both through UserInfoBo.
 * Service replies arrive tagged 1 to 4 and go through the handler to sendRemove, verifyRemove,
 * sendBinding or verifyBinding. A successful check returns the profile with result 300 for binding
 * or 700 for unbinding. A 180-second TimeCount keeps the get-code button unclickable after a code
 * is sent.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.UserInfoBo;
import com.cysabex.standard.R;

public class TextGetCode extends BaseTitleActivity implements BaseService.ServiceListener{

    private Button getCode;
    private EditText number;
    private TextView mTitle;
    /**
     * Holds "1" to "4" as a string. Every branch below compares it with equals, so any other value
     * matches no send action and the save button shows the data-exception toast.
     */
    private String type ;
    private UserInfoBean user ;
    private TimeCount timeCount;
    /**
     * Created in initData with this activity as listener, so replies come back through
     * onRequestServiceSuccess(int, Object).
     */
    private UserInfoBo  bo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle bundle = getIntent().getExtras();
    	//1 绑定手机，2 绑定邮箱，3 解绑手机， 4 解绑邮箱
    	type = bundle.getString("type");
		// The phone number or mailbox to bind is read from this profile, and the same object is
		// returned to the caller on success.
		user = (UserInfoBean) bundle.getSerializable("data");
    	setMainContentView(R.layout.phone_mailbox_identifier_layout);
    	
    	setTitleRightListener(R.drawable.save, this);
    	
    }
    
    //校验结果(200成功、205验证码输入有误、206验证码输入超时、207验证码不存在)
    protected  void  verifyBinding(String code){
    	// The code is the string status returned by the service. Any value other than the four
    	// listed shows nothing and leaves the screen open.
    	if("200".equals(code)){
    		if("1".equals(type)){
    			CommonUtils.showToast(this, getResources().getString(R.string.bunding_mobile_phone_success));
    		}else{
    			CommonUtils.showToast(this, getResources().getString(R.string.bunding_mailbox_success));
    		}
    		// The returned profile is the one received at launch, unchanged by a successful bind.
    		Intent intent = new Intent();
    		intent.putExtra("data", user);
    		// Result 300 marks a completed bind; result 700 in verifyRemove marks a completed
    		// unbind.
    		setResult(300, intent);
    		finish();
    	}else if("205".equals(code)){
    		CommonUtils.showToast(this, getResources().getString(R.string.verification_code_errer_tautology));
    	}else if("206".equals(code)){
    		CommonUtils.showToast(this, getResources().getString(R.string.verification_overtime_again_send));
    	}else if("207".equals(code)){
    		CommonUtils.showToast(this, getResources().getString(R.string.verification_inexistence_again_send));
    	}
    }
    // 发送验证码(307 手机号被其他用户使用，305 邮箱被其他用户使用，200 发送成功)
    protected  void  sendBinding(String code){
    	if("200".equals(code)){
    		// The countdown starts only after the server confirms the send, so a rejected send
    		// leaves the button usable.
    		timeCount.start();//启动验证码获取时间
    		CommonUtils.showToast(this, getResources().getString(R.string.verification_send_success));
    	}else if("307".equals(code)){
    		CommonUtils.showToast(this, getResources().getString(R.string.mobile_phone_by_others_use));
    	}else if("305".equals(code)){ /*邮箱已经被使用*/
    		CommonUtils.showToast(this, getResources().getString(R.string.mailbox_by_others_use));
    	}
    }
    // 校验结果(200 校验成功 )
    protected  void  verifyRemove(String code){
    	if("200".equals(code)){
    		if("3".equals(type)){
    			CommonUtils.showToast(this, getResources().getString(R.string.remove_bunding_mobile_phone_success));
    			// The cleared field is written to the local copy only, so the caller receives a
    			// profile that already shows the removal.
    			user.setTelephone("");
    		}else if("4".equals(type)){
    			CommonUtils.showToast(this, getResources().getString(R.string.remove_bunding_mailbox_success));
    			user.setMailbox("");
    		}
    		Intent intent = new Intent();
    		intent.putExtra("data", user);
    		// If type is neither "3" nor "4", nothing is cleared but the activity still returns
    		// 700 with the profile.
    		setResult(700, intent);
    		finish();
    	}else if("205".equals(code)){
    		CommonUtils.showToast(this, getResources().getString(R.string.verification_code_errer_tautology));
    	}else if("206".equals(code)){
    		CommonUtils.showToast(this, getResources().getString(R.string.verification_overtime_again_send));
    	}else if("207".equals(code)){
    		CommonUtils.showToast(this, getResources().getString(R.string.verification_inexistence_again_send));
    	}
    }  
    
    //发送验证码(200 发送成功)
    protected void sendRemove(String code){
    	// Unlike sendBinding, every non-200 reply shows the same generic failure toast.
    	if("200".equals(code)){
    		timeCount.start();//启动验证码获取时间
    		CommonUtils.showToast(this, getResources().getString(R.string.send_success));
    	}else{
    		CommonUtils.showToast(this, getResources().getString(R.string.send_fail));
    	}
    }
    
    
    
	@Override
	protected void setListener() {
		// The save button's listener is set in onCreate through setTitleRightListener; both end up
		// in viewClick.
		getCode.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		getCode.setText(getResources().getString(R.string.obtain_verification));
		// 180000 ms with a 1000 ms tick gives a three-minute lockout. For example, 65000 ms left
		// shows "65" on the button.
		timeCount = new TimeCount(180000, 1000);//设置时间
		// Types "1" and "3" are phone operations and use the phone title; any other type gets the
		// mailbox title.
		if("1".equals(type) || "3".equals(type)){
			addTitleContent(getResources().getString(R.string.mobile_phone_verification), null);
			mTitle.setText(getResources().getString(R.string.verification));
		}else{
			addTitleContent(getResources().getString(R.string.mailbox_verification), null);
			mTitle.setText(getResources().getString(R.string.verification));
		}
		bo = new UserInfoBo(this, this);
	}

	@Override
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.code_title_tv);
		number = (EditText) findViewById(R.id.code_et_number);
		getCode = (Button) findViewById(R.id.bt_text_get_code);
	}
	
	@Override
	protected void viewClick(View view) {
		int id = view.getId();
		if (id == R.id.bt_text_get_code) {
			// The countdown sets the button unclickable during its run, so taps while it runs do
			// not request another code.
			if(getCode.isClickable()){
				if("1".equals(type)){/*绑定手机号码时验证码发送到绑定的手机上*/
					bo.getPhoneMailBoxAuthCode(1, user.getTelephone());
				} else if("2".equals(type)){  /*绑定邮箱时验证码发送到绑定的邮箱上*/
					bo.getPhoneMailBoxAuthCode(2, user.getMailbox());
				} else if ("3".equals(type)){  /*解绑手机号码时验证码发送到原来绑定的手机上*/
					bo.setCancelPhoneMailBox(1);
				} else if("4".equals(type)){  /*解绑邮箱时验证码发送到原来绑定的邮箱上*/
					bo.setCancelPhoneMailBox(2);
				}
			}
		}else if (id == R.id.iv_head_title_right) {
			// The typed code is trimmed. An empty or whitespace-only entry stops here with a toast
			// and sends nothing.
			String numbers = number.getText().toString().trim();
			if(TextUtils.isEmpty(numbers)){
				CommonUtils.showToast(this, getResources().getString(R.string.verification_not_null));
				return ;
			}
			// Binding sends the code together with the new phone or mailbox; unbinding sends only
			// the channel number, 1 for phone and 2 for mailbox.
			if("1".equals(type)){
				bo.setPhoneMailBox(1, numbers, user.getTelephone());
			}else if("2".equals(type)){
				bo.setPhoneMailBox(2, numbers, user.getMailbox());
			}else if("3".equals(type)){
				bo.checkingCancelPhoneMailBox(1, numbers);
			}else if("4".equals(type)){//解绑邮箱
				bo.checkingCancelPhoneMailBox(2, numbers);
			}else{
				CommonUtils.showToast(this, getResources().getString(R.string.data_exception));
			}
		}
	}
	
	// 开始倒计时  
    class TimeCount extends CountDownTimer {  
         /**
          * Both durations are in milliseconds.
          */
         public TimeCount(long millisInFuture, long countDownInterval) {  
             super(millisInFuture, countDownInterval);  
         }  
         @Override  
         public void onFinish() {//计时完毕  
             // Restores the original label, background and clickability so a new code can be
             // requested.
             getCode.setText(getResources().getString(R.string.obtain_verification));  
             getCode.setBackground(getResources().getDrawable(R.drawable.input_btn_bg));
             getCode.setClickable(true);
         }  
         @Override  
         public void onTick(long millisUntilFinished){//计时过程  
             // Set on every tick, so the button stays locked for the whole countdown.
             getCode.setClickable(false);//防止重复点击  
             // Integer division truncates, so 1999 ms left shows "1".
             getCode.setText(millisUntilFinished /1000 +"");  
             getCode.setBackground(getResources().getDrawable(R.drawable.button_wane));
         }  
    } 
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                    // Every tagged result handled here must be a String status code; the cast runs
                    // before the tag is checked.
                    String code = (String) msg.obj;
                    switch (msg.what) {
                    case 1:
						sendRemove(code);
                        break;
                    case 2: 
                        verifyRemove(code);
                        break;
                    case 3:  /*绑定--发送验证码*/
						sendBinding(code);
						break;
					case 4:  /*绑定--验证验证码*/
						verifyBinding(code);
						break;	
					default: 
                    }
        };
    };
	@Override
	public void onRequestServiceSuccess(Object resObj) {
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object resObj) {
		// The request tag becomes msg.what, so the tags 1 to 4 must match the switch cases in the
		// handler.
		sendHandlerMessage(handler, requestTag, resObj);
	}

	/**
	 * A failed request shows nothing, and any running countdown continues.
	 */
	@Override
	public void onRequestServiceFailed(Exception e) {
	}
}
