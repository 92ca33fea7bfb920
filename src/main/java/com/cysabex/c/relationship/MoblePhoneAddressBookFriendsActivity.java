/*
 * Hosts two tabs, address-book friends and recommended users, as fragments in one container and
 * switches between them with two buttons. setTabSeletion first looks up existing fragments by tag
 * and hides both. It then adds the chosen fragment on first use or shows it again, so each
 * fragment is created once and keeps its state while hidden. The address-book tab is selected when
 * data is initialised, and the title's back icon finishes the activity.
 */
package com.cysabex.c.relationship;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cysabex.c.R;
import com.cysabex.common.base.BaseTitleActivity;

public class MoblePhoneAddressBookFriendsActivity extends BaseTitleActivity {
	private Button mAddressBookFriendsBtn, mRecommendBtn;
	/**
	 * Cached tab fragments, found or added under the tags "AllFriendsMailFragment" and
	 * "RecommendedUseFragment".
	 */
	private Fragment allFriendsMailFragment, recommendedUserFragment;
	
	private static final boolean D = true;
	private static final String TAG = MoblePhoneAddressBookFriendsActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.relationship_addfriends_mail);
	}

	@Override
	protected void setListener() {
			// Relies on initView having already bound both buttons.
			mAddressBookFriendsBtn.setOnClickListener(this);
			mRecommendBtn.setOnClickListener(this);
			
			setTitleLeftListener(0, this);
			setTitleRightListener(2, null);
	}

	@Override
	protected void initData() {
			// Opens on the address-book tab.
			setTabSeletion(1);
	}

	@Override
	protected void initView() {
		addTitleContent(getResources().getString(R.string.relationship_addfriends_addressbook), null);
		mAddressBookFriendsBtn = (Button) findViewById(R.id.left_btn);
		mRecommendBtn = (Button) findViewById(R.id.right_btn);
		initBtn();
	}

	private void  initBtn(){
		// Styles the address-book button as selected before any fragment exists; initData's
		// setTabSeletion(1) applies the same styling and adds the fragment.
		clearTabState();
		mAddressBookFriendsBtn.setText(R.string.address_book_friend);
		mAddressBookFriendsBtn.setTextColor(getResources().getColor(R.color.white));
		mAddressBookFriendsBtn.setBackgroundResource(R.drawable.relationship_user_new_theme);
		mRecommendBtn.setText(R.string.recommend_to_use);
	}
	private void setTabSeletion(int i) {
		if (allFriendsMailFragment == null) {
			// Looking up by tag reuses fragments the FragmentManager recreated, for example after
			// a configuration change, instead of adding duplicates.
			allFriendsMailFragment = getFragmentManager().findFragmentByTag("AllFriendsMailFragment");
		}
		if (recommendedUserFragment == null) {
			recommendedUserFragment = getFragmentManager().findFragmentByTag("RecommendedUseFragment");
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Both buttons are reset to black on transparent before the chosen one is highlighted.
		clearTabState();
		// Hiding both first, then showing or adding one, leaves a single fragment visible.
		hideFragment(transaction);
		// 1 selects address-book friends and 2 selects recommended users; any other value leaves
		// both fragments hidden and both buttons neutral.
		if (1 == i) {
			mAddressBookFriendsBtn.setTextColor(getResources().getColor(R.color.white));
			mAddressBookFriendsBtn.setBackgroundResource(R.drawable.relationship_user_new_theme);
			mRecommendBtn.setText(R.string.recommend_to_use);
			if (allFriendsMailFragment == null) {
				allFriendsMailFragment = new AllFriendsMailFragment();
				transaction.add(R.id.cysabex_friends_mail_container_layout, allFriendsMailFragment, "AllFriendsMailFragment");
			} else {
				transaction.show(allFriendsMailFragment);
			}
		} else if (2 == i) {
			mRecommendBtn.setTextColor(getResources().getColor(R.color.white));
			mRecommendBtn.setBackgroundResource(R.drawable.relationship_user_new_theme_right);
			mAddressBookFriendsBtn.setText(R.string.address_book_friend);
			if (recommendedUserFragment == null) {
				recommendedUserFragment = new RecommendedUseFragment();
				transaction.add(R.id.cysabex_friends_mail_container_layout, recommendedUserFragment, "RecommendedUseFragment");
			} else {
				transaction.show(recommendedUserFragment);
			}
		}
		// The commit is scheduled and runs asynchronously on the main thread.
		transaction.commit();
	}

	private void clearTabState() {
		mAddressBookFriendsBtn.setBackgroundResource(R.color.transparent);
		mAddressBookFriendsBtn.setTextColor(getResources().getColor(R.color.black));

		mRecommendBtn.setBackgroundResource(R.color.transparent);
		mRecommendBtn.setTextColor(getResources().getColor(R.color.black));
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (allFriendsMailFragment != null) {
			transaction.hide(allFriendsMailFragment);
		}
		if (recommendedUserFragment != null) {
			transaction.hide(recommendedUserFragment);
		}
	}

	@Override
	protected void viewClick(View view) {
		int viewId = view.getId();
		// The left button maps to tab 1 and the right button to tab 2.
		if (viewId == R.id.left_btn) {
			setTabSeletion(1);
		} else if (viewId == R.id.right_btn) {
			setTabSeletion(2);
		} else if (viewId == R.id.iv_head_title_left) {
			finish();
		}

	}

}
