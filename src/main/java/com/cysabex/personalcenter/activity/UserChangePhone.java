/*
 * Shows the phone number or email currently bound to the user and offers to bind or unbind it,
 * depending on the "type" extra ("1" for phone, otherwise email). initData picks the label, button
 * text and image from whether the matching field of the UserInfoBean is empty. A click forwards a
 * copy of the incoming extras with a new type. When nothing is bound, "1" or "2" opens
 * UserBindingPhone with request 100; when a value is bound, "3" or "4" opens TextGetCode with
 * request 500. A result of 400 or 700 is passed back to the caller as 600 and this screen closes.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

/**
 * 
 * 修改 电话号码 和 邮箱号码
 *
 */
public class UserChangePhone extends BaseTitleActivity{

	
	private Button amendPhone;  //修改电话号码按钮
	private TextView phoneNumber;  //显示 手机号码 或者 邮箱的文本框
	private TextView title;   //显示标题的 文本框
	/**
	 * Holds the incoming extras; the type is read from it again in several callbacks and stays
	 * unchanged, because viewClick edits a copy.
	 */
	private Bundle bundle;   //传值
	private ThemeImageView phoneImage;  //显示绑定状态的图片
	private UserInfoBean user;   // 用户信息的实体类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle=this.getIntent().getExtras();
		user = (UserInfoBean)bundle.getSerializable("data");
		setMainContentView(R.layout.change_the_number);
		
		if ("1".equals(bundle.getString("type"))) {
			setTitleContent(getResources().getString(R.string.mobile_phone));
		}else {
			setTitleContent(getResources().getString(R.string.mailbox_address));
		}
	}

	@Override
	protected void setListener() {
		amendPhone.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		if ("1".equals(bundle.getString("type"))) {
			// A null or empty telephone counts as unbound; the unbound branches use
			// setNormalImageSource, while the bound ones use setThemeImageSource.
			if (TextUtils.isEmpty(user.getTelephone())) {
				
				phoneNumber.setText("");
				title.setText(getResources().getString(R.string.not_yet_bunding_mobile_phone));
				amendPhone.setText(getResources().getString(R.string.bunding_mobile_phone));
				phoneImage.setNormalImageSource(R.drawable.no_binding_phone);
			}else {
				phoneNumber.setText(user.getTelephone());
				title.setText(getResources().getString(R.string.current_bunding_mobile_phone));
				amendPhone.setText(getResources().getString(R.string.remove_bunding));
				phoneImage.setThemeImageSource(R.drawable.binding_phone);
			}
		}else {
			if (TextUtils.isEmpty(user.getMailbox())) {
				phoneNumber.setText("");
				title.setText(getResources().getString(R.string.not_yet_bunding_email_address));
				amendPhone.setText(getResources().getString(R.string.bunding_email_address));
				phoneImage.setNormalImageSource(R.drawable.no_binding_mailbox);
			}else {
				phoneNumber.setText(user.getMailbox());
				title.setText(getResources().getString(R.string.current_bunding_email_address));
				amendPhone.setText(getResources().getString(R.string.remove_bunding));
				phoneImage.setThemeImageSource(R.drawable.binding_mailbox);
			}
		}
	}

	@Override
	protected void initView() {
		phoneImage = (ThemeImageView)findViewById(R.id.iv_phone_image);
		phoneNumber = (TextView)findViewById(R.id.tv_phone_number);
		amendPhone = (Button)findViewById(R.id.bt_amend_phone);
		title = (TextView)findViewById(R.id.tv_title);
	}

	@Override
	protected void viewClick(View view) {
		if (view.getId()==R.id.bt_amend_phone) {
			// Copies the extras so that the type written below does not change this.bundle, which
			// initData and later clicks still read.
			Bundle bundle = new Bundle(this.bundle);
			if ("1".equals(bundle.getString("type"))) {
				if (TextUtils.isEmpty(user.getTelephone())) {
					bundle.putString("type", "1");
					ActivityUtils.startActivityForResult(this, UserBindingPhone.class,bundle, 100);
				}else {
					bundle.putString("type", "3");
					ActivityUtils.startActivityForResult(this, TextGetCode.class,bundle, 500);
				}
			}else {
				
				if (TextUtils.isEmpty(user.getMailbox())) {
					bundle.putString("type", "2");
					ActivityUtils.startActivityForResult(this, UserBindingPhone.class,bundle, 100);
				}else {
					bundle.putString("type", "4");
					ActivityUtils.startActivityForResult(this, TextGetCode.class,bundle, 500);
				}
				
			}
		}
	}


	/*
	 * 活动结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 400 is the code UserBindingPhone returns after a successful bind; both codes are
		// forwarded as 600 with the same data intent, and any other result keeps this screen open.
		if (resultCode==400) {
			setResult(600, data);
			UserChangePhone.this.finish();
		}else if (resultCode==700) {
			setResult(600, data);
			UserChangePhone.this.finish();
		}
	}
	
	
}
