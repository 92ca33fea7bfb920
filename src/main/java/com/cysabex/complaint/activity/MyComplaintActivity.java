/*
 * Hosts two tabs of complaints, pending and handled, in one frame layout, and starts the flow for
 * filing a new complaint. The title's add button opens ChoiceFriendActivity. When that returns a
 * chosen user with result code 201, the user's id and name are forwarded to MyAskComplaintActivity
 * under the same request code 50. When that activity returns code 100, the pending tab is shown
 * and the result is passed to its fragment. Fragments are created on first use and then only
 * hidden and shown, so each tab keeps its state while hidden.
 */
package com.cysabex.complaint.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.relationship.activity.ChoiceFriendActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

public class MyComplaintActivity extends BaseTitleActivity {

	/**
	 * Shared by both launches, so onActivityResult tells them apart only by result code: 201 from
	 * the friend picker, MYCOMPLAINTACTIVITY_RESULTCODE from the complaint form.
	 */
	public final static int MYCOMPLAINTACTIVITY_REQUESTCODE = 50;
	public final static int MYCOMPLAINTACTIVITY_RESULTCODE = 100;
	
	private Button left_bt,right_bt;
	private StayHandleFragment stayHandleFragment;
	private AlreadyHandlerFragment alreadyHandlerFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.my_evaluate_layout);
	}

	@Override
	protected void setListener() {
		setTitleRightListener(R.drawable.ic_add, this);
		left_bt.setOnClickListener(this);
		right_bt.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.my_complaint));
		left_bt.setText(getResources().getString(R.string.my_complaint_stay_handle));
		right_bt.setText(getResources().getString(R.string.my_complaint_already_handle));
		checkedFragment(0);
	}

	@Override
	protected void initView() {
		left_bt = (Button) findViewById(R.id.evaluate_left_btn);
		right_bt = (Button) findViewById(R.id.evaluate_center_btn);
	}

	@Override
	protected void viewClick(View view) {
		int id = view.getId();
		// Left button selects tab index 0, center button tab index 1.
		if(id==R.id.evaluate_left_btn){
			checkedFragment(0);
		}else if(id==R.id.evaluate_center_btn){
			checkedFragment(1);
		}
		// Checked separately from the tab ids; the bundle asks the picker, through its own
		// constants, for friend type 1 and for the chosen bean to be returned.
		if(view.getId()==R.id.iv_head_title_right){
			Bundle bundle = new Bundle();
			bundle.putInt(ChoiceFriendActivity.BUNDLE_FRIENDTYPE, 1);
			bundle.putBoolean(ChoiceFriendActivity.BUNDLE_RETURNBEAN, true);
			ActivityUtils.startActivityForResult(this, ChoiceFriendActivity.class, bundle , MYCOMPLAINTACTIVITY_REQUESTCODE);
		}
	}
	
	/**
	 * Hides every existing tab, then shows or adds the requested one in a single transaction; an
	 * index other than 0 or 1 leaves both hidden. The tag lookups first recover fragments the
	 * FragmentManager kept after the activity was recreated, so they are not added a second time.
	 */
	private void checkedFragment(int integer){
		if (stayHandleFragment == null) {
			stayHandleFragment = (StayHandleFragment) getFragmentManager().findFragmentByTag("StayHandleFragment");
		}
		if (alreadyHandlerFragment == null) {
			alreadyHandlerFragment = (AlreadyHandlerFragment) getFragmentManager().findFragmentByTag("AlreadyHandlerFragment");
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		hideFragment(transaction);
		switch (integer) {
		case 0:
			checkedBtBackgroundColor(0);
			if (stayHandleFragment == null) {
				stayHandleFragment = new StayHandleFragment();
				transaction.add(R.id.user_evaluate_framelayout, stayHandleFragment, "StayHandleFragment");
			} else {
				transaction.show(stayHandleFragment);
			}
			break;
		case 1:
			checkedBtBackgroundColor(1);
			if (alreadyHandlerFragment == null) {
				alreadyHandlerFragment = new AlreadyHandlerFragment();
				transaction.add(R.id.user_evaluate_framelayout, alreadyHandlerFragment, "AlreadyHandlerFragment");
			} else {
				transaction.show(alreadyHandlerFragment);
			}
			break;
		}
		transaction.commit();
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (stayHandleFragment != null) {
			transaction.hide(stayHandleFragment);
		}
		if (alreadyHandlerFragment != null) {
			transaction.hide(alreadyHandlerFragment);
		}
	}

	/**
	 * The selected button gets its highlighted drawable and color_new_background text, the other
	 * button black text.
	 */
	private void checkedBtBackgroundColor(int inter) {
		switch (inter) {
		case 0:
			left_bt.setBackgroundResource(R.drawable.user_new_theme_two);
			left_bt.setTextColor(getResources().getColor(R.color.color_new_background));
			right_bt.setBackgroundResource(R.drawable.user_new_theme_right);
			right_bt.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			left_bt.setBackgroundResource(R.drawable.user_new_theme);
			left_bt.setTextColor(getResources().getColor(R.color.black));
			right_bt.setBackgroundResource(R.drawable.user_new_theme_right_two);
			right_bt.setTextColor(getResources().getColor(R.color.color_new_background));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==MYCOMPLAINTACTIVITY_REQUESTCODE&&resultCode==201){
			// The picker's own extras bundle is reused, so the form receives the picker's bean
			// plus the added userId and userName keys.
			Bundle bundle = data.getExtras();
			UserInfoBean infoBean = (UserInfoBean) bundle.getSerializable(ChoiceFriendActivity.RETURN_USERBEAN);
			bundle.putString("userId", infoBean.getUserId());
			bundle.putString("userName", infoBean.getUserName());
			ActivityUtils.startActivityForResult(this, MyAskComplaintActivity.class, bundle, MYCOMPLAINTACTIVITY_REQUESTCODE);
		}
		if(requestCode==MYCOMPLAINTACTIVITY_REQUESTCODE&&resultCode==MYCOMPLAINTACTIVITY_RESULTCODE){
			// checkedFragment(0) runs first because it creates stayHandleFragment if that tab was
			// never opened, so the field is non-null for the call below.
			checkedFragment(0);
			stayHandleFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
