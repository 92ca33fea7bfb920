/*
 * Form for writing an evaluation of another user: up to 100 characters of text with a live
 * counter, a rating and an anonymous toggle. The title's right button packs these into a
 * UserEvaluateBean and sends it through EvaluationBo.setSponsorComment. The success callback
 * passes the server's status string through handler to state(). On "200", state() completes the
 * bean locally, returns it as the result with code 200 and closes the screen. setListener reads
 * ed_content, so it expects initView to have run first.
 */
package com.cysabex.evaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.evaluation.bean.UserEvaluateBean;
import com.cysabex.evaluation.bo.EvaluationBo;
import com.cysabex.standard.R;

/**
 * 收到或者发出评价的评论
 * 
 * @ClassName SponsorEvaluationActivity
 */
public class SponsorEvaluationActivity extends BaseTitleActivity implements
		BaseService.ServiceListener {

	private EditText ed_content;
	private RatingBar ratingbar;
	private ToggleButton tb_toggle;
	private int toUserId;
	private String userName;
	private TextView number_tv;
	private boolean flag;
	/**
	 * Built in viewClick and read again in state(), so a status can only be handled after a send.
	 */
	private UserEvaluateBean userEvaluate;
	/**
	 * Extra key under which the sent evaluation is returned. SendOutEvaluateFragment reads the
	 * same "resultBean" key.
	 */
	public static final String RESULTBEAN = "resultBean";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.user_center_evaluate_details);
	}

	/**
	 * 设置监听器
	 */
	@Override
	protected void setListener() {
		setTitleRightListener(R.drawable.save, this);// 发表
		ed_content.addTextChangedListener(new TextWatcher() {
			private CharSequence myCharSequence;
			private int allNumber;
			private int sum;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				myCharSequence = arg0;
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The counter shows used and remaining characters: 30 typed characters give
				// "30/70".
				allNumber = 100 - myCharSequence.length();
				sum = myCharSequence.length();
				if (myCharSequence.length() > 100) {
					// Past 100 characters, the character just before the cursor is removed. That
					// edit changes the text again and runs this watcher once more.
					ed_content.getText().delete(
							ed_content.getSelectionStart() - 1,
							ed_content.getSelectionStart());
					showToast(getResources().getString(
							R.string.input_word_number_nimiety));
				}
				number_tv.setText(sum + "/" + allNumber);
			}
		});
		ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar arg0, float arg1,
							boolean arg2) {
						// Changing the rating closes the keyboard so the whole form is visible.
						CommonUtils.hideSoftinput(SponsorEvaluationActivity.this);
					}

				});
		tb_toggle.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// A missing or non-numeric "userId" extra makes Integer.valueOf throw
		// NumberFormatException.
		toUserId = Integer.valueOf(bundle.getString("userId"));
		userName = bundle.getString("userName");
		flag = bundle.getBoolean("flag");
		// When flag is true the title asks for an evaluation. Otherwise it is built from two
		// string resources around userName.
		if (flag) {// 求评
			setTitleContent(getResources().getString(
					R.string.my_ask_for_evaluate));
		} else {
			setTitleContent(getResources().getString(R.string.right)
					+ userName
					+ getResources().getString(R.string.of_evaluate));
		}
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		ed_content = (EditText) findViewById(R.id.input_centent_et);// 输入内容
		ratingbar = (RatingBar) findViewById(R.id.to_heart_ratingbar);// 评分
		tb_toggle = (ToggleButton) findViewById(R.id.toggle_btn);// 匿名开关
		number_tv = (TextView) findViewById(R.id.number_tv);// 输入数字
		CommonUtils.showSoftInput(ed_content, 100);
	}

	/**
	 * 按钮的监听器
	 */
	@Override
	protected void viewClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_head_title_right) {
			userEvaluate = new UserEvaluateBean();
			userEvaluate.setContent(ed_content.getText().toString().trim());
			// Ratings are cut to whole numbers, so 3.5 stars are sent as level 3.
			userEvaluate.setLevel((int) ratingbar.getRating());
			if (tb_toggle.isChecked()) {
				// Anonymous is sent as 1 when the toggle is checked and 0 otherwise.
				userEvaluate.setAnonymous(1);
			} else {
				userEvaluate.setAnonymous(0);
			}
			userEvaluate.setUserId(toUserId);
			EvaluationBo bo = new EvaluationBo(this, this);
			bo.setSponsorComment(userEvaluate);
		}
		if (id == R.id.toggle_btn) {
			CommonUtils.hideSoftinput(this);
		}
	}

	/**
	 * 网络请求成功执行
	 */
	protected void state(String state) {
		// Only the exact status "200" counts as success. Any other value keeps the form open for
		// another try.
		if (state.equals("200")) {
			userEvaluate.setUserId(toUserId);
			userEvaluate.setUsername(userName);
			// Target user, name and time are filled in on the device so the returned bean can be
			// shown at once without a reload.
			userEvaluate.setCreationDate(TimeUtils.getCurrentTimeInLong());
			Intent data = new Intent();
			data.putExtra(RESULTBEAN, userEvaluate);
			// Result code 200 is set together with the bean. The receiving list reads only the
			// extras.
			setResult(200, data);
			showToast(getResources().getString(R.string.evaluate_success));
			finish();
		} else {
			showToast(getResources().getString(R.string.evaluate_fail));
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String state = (String) msg.obj;
				state(state);
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// Hands the result to handler, whose case 1 reads it as the status string.
		sendHandlerMessage(handler, 1, obj);
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception means the request itself failed. A non-null one leads to the
		// analysis-error message. The form stays open in both cases.
		if (e == null) {
			showToast(getResources().getString(R.string.request_fail));
		} else {
			showToast(getResources().getString(R.string.analysis_exception));
		}
	}

}
