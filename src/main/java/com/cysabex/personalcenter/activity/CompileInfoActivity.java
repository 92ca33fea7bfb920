/*
 * Edits one field of a user profile passed in the extras, then saves the whole profile. The extras
 * give the bean ("data"), the title suffix, the current text, a maximum length and a "flag" naming
 * the field. The save button writes the text into that field and calls setPersonalInfo. The reply
 * comes back with tag 1 through the handler, and success either returns the new text to the caller
 * or shows an error.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.UserInfoBo;
import com.cysabex.standard.R;

public class CompileInfoActivity extends BaseTitleActivity implements
		BaseService.ServiceListener {
	private static final int COMPILE_INFO = 1;
	private EditText compile_info_edit;
	/**
	 * Profile bean from the extras. Only the field named by the flag is changed before the whole
	 * bean is sent.
	 */
	private UserInfoBean user;
	private Bundle bundle;
	private String updateData;
	private UserInfoBo userInfoBo;
	private String resultCode;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPILE_INFO:
				resultCode = (String) msg.obj;
				success();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.compile_info_activity);
	}

	@Override
	protected void setListener() {
		setTitleRightListener(R.drawable.save, this);
		compile_info_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							CommonUtils.hideSoftinput(CompileInfoActivity.this);
						}
						// Returning false lets the editor still run its default done action after
						// the keyboard is hidden.
						return false;
					}
				});
	}

	@Override
	protected void initData() {
		userInfoBo = new UserInfoBo(this, this);
		CommonUtils//显示键盘的方法
		.showSoftInput(compile_info_edit, 100);
		bundle = getIntent().getExtras();
		if (null != bundle) {
			user = (UserInfoBean) bundle.getSerializable("data");
			String left_title = bundle.getString("left_title");
			String content = bundle.getString("content");
			int editMaxLinght=bundle.getInt("linght");
			setTitleContent(getResources().getString(R.string.update)+left_title);
			// Sets text input for names and telephone. For "Telephone" the next block then
			// replaces it with phone input and a digits-only key listener, so the order of these
			// two blocks matters.
			if ("NickName".equals(bundle.getString("flag"))
					|| "RealUserName".equals(bundle.getString("flag"))
					|| "Telephone".equals(bundle.getString("flag"))) // 设置文本类型
				compile_info_edit.setInputType(InputType.TYPE_CLASS_TEXT);
			if ("Telephone".equals(bundle.getString("flag"))) { // 设置电话号码类型
				compile_info_edit.setInputType(InputType.TYPE_CLASS_PHONE);
				String digits = "0123456789";
				compile_info_edit.setKeyListener(DigitsKeyListener.getInstance(digits));
			}
			compile_info_edit.setText(content);
			// Puts the cursor after the preset text. The length filter below is set after setText,
			// so it limits later edits and does not cut the preset content.
			Editable et=compile_info_edit.getText();
			compile_info_edit.setSelection(et.length());
			//设置编辑框字数的限制
			compile_info_edit.setFilters(new InputFilter[]{ 
				    new InputFilter.LengthFilter(editMaxLinght)  
				});;
		}
	}

	@Override
	protected void initView() {
		compile_info_edit = (EditText) findViewById(R.id.compile_info_edit);
	}

	@Override
	protected void viewClick(View view) {
		if (view.getId() == R.id.iv_head_title_right) {
			CommonUtils//隐藏键盘的方法
			.hideSoftinput(this);
			updateData = compile_info_edit.getText().toString();
			// Empty text is rejected, but whitespace alone is accepted because the text is not
			// trimmed.
			if ("".equals(updateData))
				showToast(getResources().getString(R.string.please_input_content));
			else {
				// The flag picks which setter gets the text. For "Address", latitude and longitude
				// are also set to 0, so a typed address carries no earlier coordinates.
				if ("NickName".equals(bundle.getString("flag")))
					user.setNickName(updateData);
				else if ("Tag".equals(bundle.getString("flag")))
					user.setTag(updateData);
				else if ("Signature".equals(bundle.getString("flag")))
					user.setSignature(updateData);
				else if ("RealUserName".equals(bundle.getString("flag")))
					user.setRealUserName(updateData);
				else if ("Telephone".equals(bundle.getString("flag")))
					user.setTelephone(updateData);
				else if ("City".equals(bundle.getString("flag")))
					user.setCity(updateData);
				else if ("Address".equals(bundle.getString("flag"))) {
					user.setLatitude(0d);
					user.setLongitude(0d);
					user.setContactAddress(updateData);
				}
				// The whole bean is sent, and the reply arrives in onRequestServiceSuccess with
				// tag 1.
				userInfoBo.setPersonalInfo(user, false);
			}
		}

	}

	/**
	 * 保存返回值的操作
	 */
	protected void success() {
		// On "200", the new text goes back with result code 2011, wrapped in a Bundle under
		// "updateContent", and the screen closes. "307" shows the exist_phone message; any other
		// code shows submit_fail.
		if ("200".equals(resultCode)) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("updateContent", updateData);
			data.putExtra("updateContent", bundle);
			this.setResult(2011, data);
			finish();
		} else if("307".equals(resultCode))
			showToast(getResources().getString(R.string.exist_phone));
		else
			showToast(getResources().getString(R.string.submit_fail));
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Only tag 1 is forwarded; replies with other tags, or without a tag, are dropped.
		if (requestTag == 1) {
			sendHandlerMessage(handler, 1, obj);
		}
	}

}
