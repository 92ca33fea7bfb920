/*
 * Hosts two tabs in one container and switches between the meeting-invite fragment and the
 * joined-meeting fragment from the two title buttons. checkedTitle hides both fragments, then
 * shows the chosen one, creating it and adding it under a tag only on first use. The selected
 * title turns white and the other turns black. Results from screens started from the fragments are
 * routed by request code to the fragment that handles them.
 */
package com.cysabex.conferencetrain.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.standard.R;

/**
 * [会议列表界面]<br/>
 */
public class ConferenceTrainActivity extends BaseTitleActivity {
	private TextView title_left;
	private TextView title_right;
	private ConferenceInviteFragment conferenceInviteFragment;
	private MyConferenceFragment myConferenceFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.conference_train_activity);
	}
	@Override
	protected void setListener() {
		
	}
	
	@Override
	protected void initData() {
		setTitleContentTwo(getResources().getString(R.string.conference_train_left), getResources().getString(R.string.conference_train_right));
		// The left tab starts selected, matching the fragment that checkedTitle(0) shows.
		title_left.setTextColor(Color.WHITE);
		title_right.setTextColor(Color.BLACK);
		//默认显示第一个页面
		checkedTitle(0);
	}

	@Override
	protected void initView() {
		title_left = (TextView) findViewById(R.id.tv_title_left);
		title_right = (TextView) findViewById(R.id.tv_title_right);
	}

	@Override
	protected void viewClick(View v) {
		if(v.getId() == R.id.tv_title_left){
			title_left.setTextColor(Color.WHITE);
			title_right.setTextColor(Color.BLACK);
			checkedTitle(0);
		}else if(v.getId() == R.id.tv_title_right){
			title_right.setTextColor(Color.WHITE);
			title_left.setTextColor(Color.BLACK);
			checkedTitle(1);
		}
	}
	
	/**
	 * 显示选中的fragment
	 * @param item 点击的fragment
	 */
	private void checkedTitle(int item) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Fragments re-attached after the activity is recreated are found again by tag, so a
		// second copy is not added on top of them.
		if (conferenceInviteFragment == null) {
			conferenceInviteFragment = (ConferenceInviteFragment) getFragmentManager().findFragmentByTag("conferenceInvite");
		}
		if (myConferenceFragment == null) {
			myConferenceFragment = (MyConferenceFragment) getFragmentManager().findFragmentByTag("myConference");
		}
		//隐藏所有fragment
		hindFragment(transaction);
		//显示选中的fragment
		switch (item) {
		case 0://跳转到会议邀请界面
			if (conferenceInviteFragment == null) {
				conferenceInviteFragment = new ConferenceInviteFragment();
				transaction.add(R.id.conference_train_activity, conferenceInviteFragment, "conferenceInvite");
			} else {
				transaction.show(conferenceInviteFragment);
			}
			break;
		case 1://跳转到我参加的会议界面
			if (myConferenceFragment == null) {
				myConferenceFragment = new MyConferenceFragment();
				transaction.add(R.id.conference_train_activity, myConferenceFragment, "myConference");
			} else {
				transaction.show(myConferenceFragment);
			}
			break;

		}
		// All the hides, the show and any add take effect in this one commit, so only the chosen
		// fragment is visible afterwards.
		transaction.commit();
	}
	
	
	/**
	 * 隐藏所有的fragment
	 * @param transaction fragment事物
	 */
	private void hindFragment(FragmentTransaction transaction) {
		if (conferenceInviteFragment != null) {
			transaction.hide(conferenceInviteFragment);
		}
		if (myConferenceFragment != null) {
			transaction.hide(myConferenceFragment);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 50 with result 100 or 150 goes to the invite fragment, which reloads its list; code
		// 100 with result 200 or 150 goes to the other fragment.
		if(requestCode == 50 && (resultCode == 100 || resultCode == 150)){
			conferenceInviteFragment.onActivityResult(requestCode, resultCode, data);
		}
		if(requestCode == 100 && (resultCode == 200 || resultCode == 150)){
			myConferenceFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
