/*
 * Lets the user enter a mobile number or an email address to bind, chosen by the "type" extra,
 * where "1" means phone and any other value means email. onCreate reads the UserInfoBean and the
 * type from the intent extras, and initData relabels the screen for that type. viewClick validates
 * the entry, writes it into the bean and forwards the bean and type to TextGetCode with request
 * code 200. When TextGetCode finishes with result code 300, its result intent is passed back to
 * the caller with code 400 and this screen closes.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

/**
 * 绑定 手机 或者 电子邮箱
 *
 */
public class UserBindingPhone extends BaseTitleActivity {

	private EditText phonenumber;  
	private Button bindinPhone;  
	private TextView title;
	private Bundle bundle;
	private String type;
	private  UserInfoBean user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before the layout is set, so type and user are filled first; the
		// extras must be present, since getSerializable is called on them directly.
		bundle=this.getIntent().getExtras();
		user = (UserInfoBean)bundle.getSerializable("data");
		type = bundle.getString("type");
		setMainContentView(R.layout.binding_phone_number);
	}
	
	
	@Override
	protected void setListener() {
		bindinPhone.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		bindinPhone.setText(getResources().getString(R.string.next));
		if ("1".equals(type)) {
			addTitleContent(getResources().getString(R.string.bunding_mobile_phone), null);
			title.setText(getResources().getString(R.string.mobile_phone));
			// Only the phone case switches the field to phone-number input; the email case keeps
			// the input type from the layout.
			phonenumber.setInputType(InputType.TYPE_CLASS_PHONE);
			
		}else {
			addTitleContent(getResources().getString(R.string.bunding_email_address), null);
			title.setText(getResources().getString(R.string.mailbox_address));
		}
		CommonUtils.showSoftInput(phonenumber, 100);
	}

	@Override
	protected void initView() {
		title = (TextView)findViewById(R.id.tv_title_tv);
		phonenumber = (EditText)findViewById(R.id.et_number);
		bindinPhone = (Button)findViewById(R.id.bt_binding_phone);
	}

	@Override
	protected void viewClick(View view) {
		if (view.getId()==R.id.bt_binding_phone) {
			// Empty or whitespace-only input shows a prompt built from the current label text, and
			// nothing is written to the bean.
			if (phonenumber.getText().toString().trim().equals("")) {
				showToast(getResources().getString(R.string.please_input)+title.getText());
			}else{
				if ("1".equals(type)) {
					if (ValueUtil.isMobileNo(phonenumber.getText().toString().trim())) {
						user.setTelephone(phonenumber.getText().toString().trim());
					}else{
						showToast(getResources().getString(R.string.please_input_correct)+title.getText());
						return;
					}
				}else{
					if (ValueUtil.isEmail(phonenumber.getText().toString().trim())) {
						user.setMailbox(phonenumber.getText().toString().trim());
					}else {
						showToast(getResources().getString(R.string.please_input_correct)+title.getText());
						return;
					}
				}
				// Reached only after a valid value was stored in user, so the forwarded bean
				// already carries the new number or address.
				Bundle mBundle = new Bundle();
				mBundle.putString("type", type);
				mBundle.putSerializable("data", user);
				ActivityUtils.startActivityForResult(this, TextGetCode.class,mBundle, 200);
			
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including a cancel, leaves this screen open.
		if (resultCode==300) {
			setResult(400, data);
			finish();
		}
	}


	
 
}
