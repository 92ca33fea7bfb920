/*
 * Shows one of three complaint fragments in a single frame layout, and three buttons along the top
 * switch between them. initView binds the buttons, and setListener and initData use them, so
 * initView has to run before both. initData sets the button labels, registers a receiver for the
 * "stay_Handle" action and opens the first tab. Every switch goes through checkedFragment, which
 * hides the known fragments, shows or adds the chosen one and restyles the buttons through
 * checkedBtBackgroundColor.
 */
package com.cysabex.complaint.activity;

import android.app.FragmentManager;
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

/**
 * 
 * @ClassName: TeamComplaintActivity 
 * @Description: 团队投诉
 */
public class TeamComplaintActivity extends BaseTitleActivity{
	
	/**
	 * Registered in initData and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private UpdateBroadCastReceiver receiver;
	private Button left_bt, center_bt, right_bt;
	/**
	 * Each fragment field stays null until its tab is first opened, or until checkedFragment finds
	 * the fragment again by its tag.
	 */
	private StayDesignateFragmentM stayDesignateFragmentM;
	private StayHandleFragmentM stayHandleFragmentM;
	private AlreadyHandlerFragmentM alreadyHandlerFragmentM;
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
		setTitleContent(getResources().getString(R.string.team_complaint));
		left_bt.setText(getResources().getString(R.string.team_complaint_stay_designate));
		center_bt.setText(getResources().getString(R.string.my_complaint_stay_handle));
		right_bt.setText(getResources().getString(R.string.my_complaint_already_handle));
		// The receiver exists before the first tab does, but onReceive runs on the main thread
		// only after initData returns, and by then checkedFragment(0) has set
		// stayDesignateFragmentM.
		registerBroadcast();
		checkedFragment(0);
	}
	
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("stay_Handle");
		receiver = new UpdateBroadCastReceiver();
		registerReceiver(receiver, filter);
	}
	
	private class UpdateBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the pending-handle fragment is null-checked, because it exists only after the
			// center tab has been opened; the designate fragment belongs to the tab that initData
			// shows first.
			if("stay_Handle".equals(intent.getAction())){
					if (stayHandleFragmentM != null) {
						stayHandleFragmentM.updateData();
					}
				stayDesignateFragmentM.updateData();
				}
		}
	}
	
	@Override
	protected void initView() {
		left_bt = (Button) findViewById(R.id.complaint_left_btn);
		center_bt = (Button) findViewById(R.id.complaint_center_btn);
		right_bt = (Button) findViewById(R.id.complaint_right_btn);
	}

	@Override
	protected void viewClick(View view) {
		if (view.getId() == R.id.complaint_left_btn) {
			checkedFragment(0);
		} else if (view.getId() == R.id.complaint_center_btn) {
			checkedFragment(1);
		} else if (view.getId() == R.id.complaint_right_btn) {
			checkedFragment(2);
		}
	}
	
	/**
	 * Takes 0 for the left tab, 1 for the center and 2 for the right; any other value only hides
	 * the fragments and commits.
	 */
	private void checkedFragment(int position) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// After the activity is recreated these fields start null, but the FragmentManager still
		// holds the old fragments. They are looked up by the same tags used in add below, so a
		// second copy is not stacked on the first.
		if (stayDesignateFragmentM == null) stayDesignateFragmentM = (StayDesignateFragmentM) fragmentManager.findFragmentByTag("stayDesignate");
		if (stayHandleFragmentM == null) stayHandleFragmentM = (StayHandleFragmentM) fragmentManager.findFragmentByTag("stayHandle");
		if (alreadyHandlerFragmentM == null) alreadyHandlerFragmentM = (AlreadyHandlerFragmentM) fragmentManager.findFragmentByTag("alreadyHandler");
		// Hiding all known fragments first leaves the chosen one as the only visible fragment. For
		// example, going from tab 0 to tab 2 hides the designate fragment and then adds or shows
		// the handled one.
		hideFragment(fragmentTransaction);
			switch (position) {
			case 0:
				checkedBtBackgroundColor(0);
				if (stayDesignateFragmentM == null) {
					stayDesignateFragmentM = new StayDesignateFragmentM();
					fragmentTransaction.add(R.id.user_complaint_framelayout, stayDesignateFragmentM, "stayDesignate");
				} else {
					fragmentTransaction.show(stayDesignateFragmentM);
				}
				break;

			case 1:
				checkedBtBackgroundColor(1);
				if (stayHandleFragmentM == null) {
					stayHandleFragmentM = new StayHandleFragmentM();
					fragmentTransaction.add(R.id.user_complaint_framelayout, stayHandleFragmentM, "stayHandle");
				} else {
					fragmentTransaction.show(stayHandleFragmentM);
				}
				break;
				
			case 2:
				checkedBtBackgroundColor(2);
					if (alreadyHandlerFragmentM == null) {
						alreadyHandlerFragmentM = new AlreadyHandlerFragmentM();
						fragmentTransaction.add(R.id.user_complaint_framelayout, alreadyHandlerFragmentM, "alreadyHandler");
					} else {
						fragmentTransaction.show(alreadyHandlerFragmentM);
					}
				break;
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved, so this change may be lost when that state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 
	 * @Title: hideFragment 
	 * @Description: 隐藏所有fragment
	 * @param  fragmentTransaction
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction) {
		if (stayDesignateFragmentM != null) {
			fragmentTransaction.hide(stayDesignateFragmentM);
		}
		if (stayHandleFragmentM != null) {
			fragmentTransaction.hide(stayHandleFragmentM);
		}
		if (alreadyHandlerFragmentM !=  null) {
			fragmentTransaction.hide(alreadyHandlerFragmentM);
		}
	}
	/**
	 * The selected button gets its highlighted drawable and the color_new_background text color,
	 * and the other two get black text. The index values match those of checkedFragment.
	 */
	private void checkedBtBackgroundColor(int index) {
		switch (index) {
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
		unregisterReceiver(receiver);
	}
}
