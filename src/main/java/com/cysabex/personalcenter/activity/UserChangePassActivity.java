/*
 * Changes the login password. initData loads the saved password from LoginUserBean, and the save
 * icon in the title bar triggers viewClick. viewClick checks the three fields in a fixed order and
 * stops at the first failure, marking that field with an error and focusing it. When every check
 * passes, UserInfoBo sends the MD5 of the old and new passwords, with this activity as listener.
 * onRequestServiceSuccess hands the result to the handler, which calls succeed only for the string
 * "200"; succeed clears the stored password, opens LoginActivity and closes this screen.
 */
package com.cysabex.personalcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.BaseJudge;
import com.cysabex.common.utils.MD5Utils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bo.UserInfoBo;
import com.cysabex.standard.R;

/**
 * 修改密码页面
 *
 */
public class UserChangePassActivity extends BaseTitleActivity implements  BaseService.ServiceListener {

	private EditText oldpass, newpassOne, newpassTwo;

	/**
	 * Compared against MD5 results of the typed text, so the stored value must be in that same
	 * hashed form for the checks to match.
	 */
	private String wornPassWord; // 已保存的登录密码

	private BaseJudge baseJudge;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTitleContent(getResources().getString(R.string.update_password),
				null);
		setTitleRightListener(R.drawable.save, this);
		setMainContentView(R.layout.change_pass);
	}

	/**
	 * Created during construction on the main thread, so handleMessage and succeed run there even
	 * if the service callback comes from another thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The result object is cast to String, so a success result must be a String; any
				// value other than "200" is ignored.
				String item = (String) msg.obj;
				if ("200".equals(item)) {
					succeed();
				}
				break;

			default:
				break;
			}
		};
	};

	protected void succeed() {
		// Clearing comes first, so the old saved password is already gone by the time
		// LoginActivity starts.
		LoginUserBean.clearnLoginPassWord(UserChangePassActivity.this);
		// 清除缓存数据
		Class<LoginActivity> c = LoginActivity.class;
		Bundle bundle = new Bundle();
		ActivityUtils.startActivity(this, c, bundle);
		this.showToast(getResources().getString(
				R.string.update_password_success));
		this.finish();

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		wornPassWord = LoginUserBean.getLoginPwd(UserChangePassActivity.this);

	}

	@Override
	protected void initView() {
		
		baseJudge = new BaseJudge();

		oldpass = (EditText) this.findViewById(R.id.change_oldpass);
		BaseJudge.eitTextJudge(oldpass, 21);
		newpassOne = (EditText) this.findViewById(R.id.change_pass1);
		BaseJudge.eitTextJudge(newpassOne, 21);
		newpassTwo = (EditText) this.findViewById(R.id.change_pass2);
		BaseJudge.eitTextJudge(newpassTwo, 21);

	}

	@Override
	protected void viewClick(View view) {
		final int id = view.getId();
		if (id == R.id.iv_head_title_right) {
			// Both hashes are taken before validation because the last two checks compare them
			// with wornPassWord.
			String oldPassWord = MD5Utils.stringToMD5(oldpass.getText()
					.toString().trim()); // 输入的旧密码
			String newPassWord = MD5Utils.stringToMD5(newpassOne.getText()
					.toString().trim());
			if (!ValueUtil.isPassword(oldpass.getText().toString().trim())) {
				oldpass.setError(getResources().getString(R.string.entercharsix));
				oldpass.setFocusable(true);
				oldpass.setFocusableInTouchMode(true);
				oldpass.requestFocus();
			} else if (!ValueUtil.isPassword(newpassOne.getText().toString().trim())) {
				newpassOne.setError(getResources().getString(R.string.entercharsix));
				newpassOne.setFocusable(true);
				newpassOne.setFocusableInTouchMode(true);
				newpassOne.requestFocus();
			} else if (!ValueUtil.isPassword(newpassTwo.getText().toString().trim())) {
				newpassTwo.setError(getResources().getString(R.string.entercharsix));
				newpassTwo.setFocusable(true);
				newpassTwo.setFocusableInTouchMode(true);
				newpassTwo.requestFocus();
			} else if (!newpassOne.getText().toString().trim()
					.equals(newpassTwo.getText().toString().trim())) {
				newpassTwo.setError(getResources().getString(R.string.no2no));
				newpassTwo.setFocusable(true);
				newpassTwo.setFocusableInTouchMode(true);
				newpassTwo.requestFocus();
			} else if (newPassWord.equals(wornPassWord)) {
				newpassOne.setError(getResources().getString(R.string.modify_new_pwd_err));
				newpassOne.setFocusable(true);
				newpassOne.setFocusableInTouchMode(true);
				newpassOne.requestFocus();
			} else if (!oldPassWord.equals(wornPassWord)) {
				oldpass.setError(getResources().getString(R.string.wrong_pwd));
				oldpass.setFocusable(true);
				oldpass.setFocusableInTouchMode(true);
				oldpass.requestFocus();
			} else {
				UserInfoBo userInfoBo = new UserInfoBo(this, this);
				userInfoBo.setChangePassWode(oldPassWord, newPassWord);
			}
		} else if (id == R.id.change_main) {
			// Tapping the main container dismisses the keyboard.
			this.hideSoftinput();
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		Message message = handler.obtainMessage();
		message.what = 1;
		message.obj = obj;
		message.sendToTarget();
	}


	@Override
	public void onRequestServiceFailed(Exception e) {
		
	}

	
	// 隐藏软件盘
	private void hideSoftinput() {
		// 隐藏软体键盘
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive skips the calls when no view is active in the input method; otherwise hiding is
		// requested with each field's window token.
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(
					oldpass.getWindowToken(), 0);
			mInputMethodManager.hideSoftInputFromWindow(
					newpassOne.getWindowToken(), 0);
			mInputMethodManager.hideSoftInputFromWindow(
					newpassTwo.getWindowToken(), 0);
		}
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		
	}
}
