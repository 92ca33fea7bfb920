/*
 * Hosts the evaluation screens as fragments in one container and switches between received, sent
 * and team evaluations. initData uses the teamFlag extra and the app type to choose the first
 * fragment and the title. The two header buttons then switch between received and sent through
 * checkedFragment, which reuses fragments by tag and hides the others in one transaction. Adding
 * an evaluation takes two steps: the title-right button opens ChoiceFriendActivity to pick a
 * friend, and its result launches SponsorEvaluationActivity. That activity's result is then
 * forwarded to the sent-evaluations fragment.
 */
package com.cysabex.evaluation.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.relationship.activity.ChoiceFriendActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

/**
 * 我的评价
 */

public class MyEvaluateActivity extends BaseTitleActivity {
	private LinearLayout evaluate_head_layout;
	private Button bt_getEvaluate;
	private Button bt_setEvaluate;
	private ReceiveEvaluateFragment receiveEvaluateFragment;
	private SendOutEvaluateFragment sendOutEvaluateFragment;
	private TeamEvaluateFragment teamEvaluateFragment;
	/**
	 * True when the caller asked for another user's received evaluations; false when the extra is
	 * missing.
	 */
	private boolean teamFlag;
	/**
	 * Passed to the received fragment; replaced by the logged-in user's id in the plain personal
	 * case.
	 */
	private String userId;
	private String userName;
	public static final int REQUESTCODE =150;
	/**
	 * Result code checked here and in FriendCorrelationEvaluateActivity before a finished
	 * evaluation is accepted.
	 */
	public static final int RESULTCODE =200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.my_evaluate_layout);
	}

	@Override
	protected void setListener() {
		bt_getEvaluate.setOnClickListener(this);
		bt_setEvaluate.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// 获取Bundle中的值
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			userId = bundle.getString("userId");
			userName = bundle.getString("userName");
			teamFlag = bundle.getBoolean("teamFlag");
		}
		if (teamFlag) {// 获取团队评价
			setTitleContent(userName + getResources().getString(R.string.user_get_evaluate));
			checkedFragment(0);
		} else {// 获取个人评价
			// CLIENTM opens on the team fragment and sets no user id; initView hides the header
			// buttons for this type.
			if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) {
				setTitleContent(getResources().getString(R.string.team_evaluate));
				checkedFragment(2);
			} else {// 普通用户获取个人评价
				// The received fragment then shows the logged-in user's own evaluations.
				userId = CysaBexApp.getLoginUserId();
				setTitleContent(getResources().getString(R.string.evaluate_list));
				checkedFragment(0);
			}
		}

	}

	@Override
	protected void initView() {
		evaluate_head_layout = (LinearLayout) findViewById(R.id.evaluate_head_layout);
		bt_getEvaluate = (Button) findViewById(R.id.evaluate_left_btn);
		bt_setEvaluate = (Button) findViewById(R.id.evaluate_center_btn);

		bt_getEvaluate.setText(getString(R.string.user_get_evaluate));
		bt_setEvaluate.setText( getString(R.string.user_set_evaluate));
		//试用人和团长的界面不需要显示以上布局
		if(CysaBexApp.getAppType() ==AppBean.AppType.CLIENTS || CysaBexApp.getAppType() ==AppBean.AppType.CLIENTM){
			evaluate_head_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void viewClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.evaluate_left_btn) {
			checkedFragment(0);
		} else if (viewId == R.id.evaluate_center_btn) {
			checkedFragment(1);
		}
		// Checked apart from the tab buttons; request code 200 is matched again in
		// onActivityResult.
		if (viewId == R.id.iv_head_title_right) {
			Bundle bundle =new Bundle();
			bundle.putBoolean(ChoiceFriendActivity.BUNDLE_RETURNBEAN,true);
			ActivityUtils.startActivityForResult(this, ChoiceFriendActivity.class, bundle, 200);
		}
	}

	/**
	 * 设置选中的Fragment
	 */
	private void checkedFragment(int index) {
		FragmentManager manager = getFragmentManager();
		// Fragments the manager already holds, for example after the activity is recreated, are
		// found by tag and reused instead of being added a second time.
		if (receiveEvaluateFragment == null) {
			receiveEvaluateFragment = (ReceiveEvaluateFragment) manager.findFragmentByTag("ReceiveEvaluateFragment");
		}
		if (sendOutEvaluateFragment == null) {
			sendOutEvaluateFragment = (SendOutEvaluateFragment) manager.findFragmentByTag("SendOutEvaluateFragment");
		}
		if (teamEvaluateFragment == null) {
			teamEvaluateFragment = (TeamEvaluateFragment) manager.findFragmentByTag("TeamEvaluateFragment");
		}
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		// Visible fragments are hidden first so only the chosen one shows when the transaction
		// commits.
		hideFragment(fragmentTransaction);
		switch (index) {
		case 0:// 收到评价
			checkedBtBackgroundColor(0);
			Bundle bundle =new Bundle();
			// The user id is set as arguments only when the fragment is first created; later
			// switches show the existing one unchanged.
			bundle.putString("userId",userId);
			if (receiveEvaluateFragment == null) {
				receiveEvaluateFragment = new ReceiveEvaluateFragment();
				receiveEvaluateFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.user_evaluate_framelayout, receiveEvaluateFragment, "ReceiveEvaluateFragment");
			} else {
				fragmentTransaction.show(receiveEvaluateFragment);
			}
			break;
		case 1:// 发出评价
				checkedBtBackgroundColor(1);
			if (sendOutEvaluateFragment == null) {
				sendOutEvaluateFragment = new SendOutEvaluateFragment();
				fragmentTransaction.add(R.id.user_evaluate_framelayout, sendOutEvaluateFragment, "SendOutEvaluateFragment");
			} else {
				fragmentTransaction.show(sendOutEvaluateFragment);
			}
			break;
		case 2:// 团队评价
			// The team tab leaves the button styling and title action as they were.
			if (teamEvaluateFragment == null) {
				teamEvaluateFragment = new TeamEvaluateFragment();
				fragmentTransaction.add(R.id.user_evaluate_framelayout, teamEvaluateFragment, "TeamEvaluateFragment");
			} else {
				fragmentTransaction.show(teamEvaluateFragment);
			}
			break;
		default:
			break;
		}
		fragmentTransaction.commit();
	}

	private void hideFragment(FragmentTransaction fragmentTransaction) {
		if (receiveEvaluateFragment != null) {
			fragmentTransaction.hide(receiveEvaluateFragment);
		}
		if (sendOutEvaluateFragment != null) {
			fragmentTransaction.hide(sendOutEvaluateFragment);
		}
	}

	private void checkedBtBackgroundColor(int selected) {
		switch (selected) {
		case 0:
				// The received tab gets the plain title action; only CLIENTC gets the add icon,
				// and only on the sent tab.
				setTitleRightListener(2,this);
			bt_getEvaluate.setBackgroundResource(R.drawable.user_new_theme_two);
			bt_getEvaluate.setTextColor(getResources().getColor(R.color.color_new_background));
			
			bt_setEvaluate.setBackgroundResource(R.drawable.user_new_theme_right);
			bt_setEvaluate.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			if(CysaBexApp.getAppType() ==AppBean.AppType.CLIENTC) {
				setTitleRightListener(R.drawable.ic_add, this);
			}else{
				setTitleRightListener(2,this);
			}
			bt_getEvaluate.setBackgroundResource(R.drawable.user_new_theme);
			bt_getEvaluate.setTextColor(getResources().getColor(R.color.black));
			
			bt_setEvaluate.setBackgroundResource(R.drawable.user_new_theme_right_two);
			bt_setEvaluate.setTextColor(getResources().getColor(R.color.color_new_background));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode ==200 && resultCode ==201){
			Bundle bundle =data.getExtras();
			UserInfoBean userInfoBean =(UserInfoBean) bundle.getSerializable(ChoiceFriendActivity.RETURN_USERBEAN);
			// Adds the chosen user's id and name to the returned extras and passes that whole
			// bundle on.
			bundle.putString("userId", userInfoBean.getUserId());
			bundle.putString("userName",userInfoBean.getUserName());
			ActivityUtils.startActivityForResult(this, SponsorEvaluationActivity.class, bundle, REQUESTCODE);
		}else if(requestCode ==REQUESTCODE && resultCode ==RESULTCODE){
			// Forwarded unchanged to the sent-evaluations fragment.
			sendOutEvaluateFragment.onActivityResult(requestCode,resultCode,data);
		}

	}
}
