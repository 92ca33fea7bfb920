/*
 * Shows three complaint lists in one frame layout, switched by three buttons: the user's own
 * complaints, pending ones and handled ones. Each tab fragment is created on first selection,
 * found again by tag after recreation, and otherwise only hidden and shown. A broadcast receiver
 * is registered in initData and unregistered in onDestroy. On "myComplaintActivityS" it refreshes
 * every tab that exists and jumps to the handled tab; on "myComplaintActivityS_cancel" it
 * refreshes only the own and pending lists. Refreshing goes through each fragment's updataDatas().
 */
package com.cysabex.complaint.activity;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.standard.R;

public class MyComplaintActivityS extends BaseTitleActivity {
	
	private String args;
	private Button left_bt, center_bt, right_bt;
	private MyComplaintFragment myComplaintFragment;
	private NotHandleFragment notHandleFragment;
	private AlreadyDisposeFragment alreadyDisposeFragment;
	/**
	 * Kept so onDestroy can unregister the same instance.
	 */
	private ComplaintSBroadcaseReceiver broadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.my_complaint_activity_s);
	}

	@Override
	protected void setListener() {
		left_bt.setOnClickListener(this);
		center_bt.setOnClickListener(this);
		right_bt.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.my_complaint));
		left_bt.setText(getResources().getString(R.string.my_complaint));
		center_bt.setText(getResources().getString(R.string.my_complaint_stay_handle));
		right_bt.setText(getResources().getString(R.string.my_complaint_already_handle));
		// Registered before any tab exists; the receiver dereferences myComplaintFragment without
		// a check, so it relies on checkedFragment(0) on the next line having created it before
		// any broadcast is handled on the main thread.
		registerBroadcast();
		checkedFragment(0);
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("myComplaintActivityS");
		filter.addAction("myComplaintActivityS_cancel");
		broadcast = new ComplaintSBroadcaseReceiver();
		registerReceiver(broadcast, filter);
	}

	@Override
	protected void initView() {
		left_bt = (Button) findViewById(R.id.complaint_left_btn);
		center_bt = (Button) findViewById(R.id.complaint_center_btn);
		right_bt = (Button) findViewById(R.id.complaint_right_btn);
	}

	@Override
	protected void viewClick(View view) {
		// Left, center and right buttons map to tab indexes 0, 1 and 2.
		if (view.getId() == R.id.complaint_left_btn) {
			checkedFragment(0);
		} else if (view.getId() == R.id.complaint_center_btn) {
			checkedFragment(1);
		} else if (view.getId() == R.id.complaint_right_btn) {
			checkedFragment(2);
		}
	}

	/**
	 * Hides all existing tabs and shows or adds the chosen one in one transaction. The tag lookups
	 * pick up fragments the FragmentManager kept after recreation, so they are not added twice. An
	 * index outside 0 to 2 leaves every tab hidden.
	 */
	private void checkedFragment(int integer) {
		if (myComplaintFragment == null) {
			myComplaintFragment = (MyComplaintFragment) getFragmentManager().findFragmentByTag("MyComplaintFragment");
		}
		if (notHandleFragment == null) {
			notHandleFragment = (NotHandleFragment) getFragmentManager().findFragmentByTag("NotHandleFragment");
		}
		if (alreadyDisposeFragment == null) {
			alreadyDisposeFragment = (AlreadyDisposeFragment) getFragmentManager().findFragmentByTag("AlreadyDisposeFragment");
		}
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		hideFragment(fragmentTransaction);
		switch (integer) {
		case 0:
			checkedBtBackgroundColor(0);
			if (myComplaintFragment == null) {
				myComplaintFragment = new MyComplaintFragment();
				fragmentTransaction.add(R.id.user_complaint_framelayout, myComplaintFragment, "MyComplaintFragment");
			} else {
				fragmentTransaction.show(myComplaintFragment);
			}
			break;
		case 1:
			checkedBtBackgroundColor(1);
			if (notHandleFragment == null) {
				notHandleFragment = new NotHandleFragment();
				fragmentTransaction.add(R.id.user_complaint_framelayout, notHandleFragment, "NotHandleFragment");
			} else {
				fragmentTransaction.show(notHandleFragment);
			}
			break;
		case 2:
			checkedBtBackgroundColor(2);
			if (alreadyDisposeFragment == null) {
				alreadyDisposeFragment = new AlreadyDisposeFragment();
				fragmentTransaction.add(R.id.user_complaint_framelayout, alreadyDisposeFragment, "AlreadyDisposeFragment");
			} else {
				fragmentTransaction.show(alreadyDisposeFragment);
			}
			break;
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state was
		// saved, as when a broadcast arrives while it is in the background; such a change can be
		// lost if the activity is later restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void hideFragment(FragmentTransaction fragmentTransaction) {
		if (myComplaintFragment != null) {
			fragmentTransaction.hide(myComplaintFragment);
		}
		if (notHandleFragment != null) {
			fragmentTransaction.hide(notHandleFragment);
		}
		if (alreadyDisposeFragment != null) {
			fragmentTransaction.hide(alreadyDisposeFragment);
		}
	}

	/**
	 * The selected button gets color_new_background text and the other two black text; the center
	 * button uses user_new_theme_center only when it is selected and user_new_theme_center_two
	 * otherwise.
	 */
	private void checkedBtBackgroundColor(int inter) {
		switch (inter) {
		case 0:
			left_bt.setBackgroundResource(R.drawable.user_new_theme_two);
			left_bt.setTextColor(getResources().getColor(R.color.color_new_background));
			center_bt.setBackgroundResource(R.drawable.user_new_theme_center_two);
			center_bt.setTextColor(getResources().getColor(R.color.black));
			right_bt.setBackgroundResource(R.drawable.user_new_theme_right);
			right_bt.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			left_bt.setBackgroundResource(R.drawable.user_new_theme);
			left_bt.setTextColor(getResources().getColor(R.color.black));
			center_bt.setBackgroundResource(R.drawable.user_new_theme_center);
			center_bt.setTextColor(getResources().getColor(R.color.color_new_background));
			right_bt.setBackgroundResource(R.drawable.user_new_theme_right);
			right_bt.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			left_bt.setBackgroundResource(R.drawable.user_new_theme);
			left_bt.setTextColor(getResources().getColor(R.color.black));
			center_bt.setBackgroundResource(R.drawable.user_new_theme_center_two);
			center_bt.setTextColor(getResources().getColor(R.color.black));
			right_bt.setBackgroundResource(R.drawable.user_new_theme_right_two);
			right_bt.setTextColor(getResources().getColor(R.color.color_new_background));
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes registerBroadcast; without it the receiver would stay registered past the
		// activity.
		unregisterReceiver(broadcast);
	}
	
	/**
	 * Runs on the main thread, so it can call into the fragments and start a transaction directly.
	 */
	private class ComplaintSBroadcaseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("myComplaintActivityS".equals(intent.getAction())){
				// the pending tab is created lazily, only once it has been opened
				if(notHandleFragment!=null){
					notHandleFragment.updataDatas();
				}
				// Not null-checked because initData creates the own tab before any broadcast is
				// handled.
				myComplaintFragment.updataDatas();
				// The handled tab is refreshed only if it was opened; if it is missing,
				// checkedFragment(2) below adds it.
				if(alreadyDisposeFragment!=null){
					alreadyDisposeFragment.updataDatas();
				}
				checkedFragment(2);
			}else if("myComplaintActivityS_cancel".equals(intent.getAction())){
				if(notHandleFragment!=null){
					notHandleFragment.updataDatas();
				}
				myComplaintFragment.updataDatas();
			}
		}
	}

}
