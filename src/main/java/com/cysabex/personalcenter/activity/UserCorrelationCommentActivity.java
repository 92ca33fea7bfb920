/*
 * Shows the user's related comments in two tabs, headline comments and information comments, which
 * share one frame layout. Each tab button restyles both buttons and calls checkedButton.
 * checkedButton reuses each fragment if it already exists and hides both, then adds the chosen one
 * on first use or shows it afterwards, all in one transaction. Fragments are added under fixed
 * tags and looked up again by those tags, so fragments that the FragmentManager restored after
 * recreation are reused and not added a second time.
 */
package com.cysabex.personalcenter.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.headline.activity.CorrelationCommentFragment;
import com.cysabex.information.activity.UserInformationCorrelationCommentFragment;
import com.cysabex.standard.R;

/**
 * 我的关联评论
 */
public class UserCorrelationCommentActivity extends BaseTitleActivity {

	private Button headline_btn, information_btn;

	/**
	 * Created lazily by checkedButton and kept for the life of the activity; it stays null until
	 * the headline tab is first shown or the fragment is found by tag.
	 */
	private CorrelationCommentFragment correlationCommentFragment;

	private UserInformationCorrelationCommentFragment userInformationCorrelationCommentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.user_correlation_comment_activity);
	}

	@Override
	protected void setListener() {
		headline_btn.setOnClickListener(this);
		information_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		addTitleContent(getResourceString(R.string.user_correlation_comment_title), null);
		headline_btn.setText(R.string.user_headline_correlation_comment_btn);
		information_btn.setText(R.string.user_information_correlation_comment_btn);

		// Only the headline button is styled here; the information button keeps its look from the
		// layout, and the headline tab opens by default.
		headline_btn.setBackgroundResource(R.drawable.user_new_theme_two);
		headline_btn.setTextColor(getResources().getColor(R.color.white));

		checkedButton(0);
	}

	@Override
	protected void initView() {
		headline_btn = (Button) this.findViewById(R.id.headline_correlation_comment_btn);
		information_btn = (Button) this.findViewById(R.id.information_correlation_comment_btn);
	}

	@Override
	protected void viewClick(View view) {

		// Two separate if checks rather than else-if; because the ids differ, at most one branch
		// runs per click.
		if (view.getId() == R.id.headline_correlation_comment_btn) {
			headline_btn.setBackgroundResource(R.drawable.user_new_theme_two);
			headline_btn.setTextColor(getResources().getColor(R.color.white));

			information_btn.setBackgroundResource(R.drawable.user_new_theme_right);
			information_btn.setTextColor(getResources().getColor(R.color.black));
			checkedButton(0);
		}
		if (view.getId() == R.id.information_correlation_comment_btn) {
			headline_btn.setBackgroundResource(R.drawable.user_new_theme);
			headline_btn.setTextColor(getResources().getColor(R.color.black));

			information_btn.setBackgroundResource(R.drawable.user_new_theme_right_two);
			information_btn.setTextColor(getResources().getColor(R.color.white));
			checkedButton(1);
		}
	}

	private void checkedButton(int index) {
		FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
		if (null == correlationCommentFragment) {
			// The tag lookup runs only while the field is null; the tag must match the one used in
			// add below, or a second fragment would be added to the same container.
			correlationCommentFragment = (CorrelationCommentFragment) getFragmentManager().findFragmentByTag("CorrelationCommentFragment");
		}
		if (null == userInformationCorrelationCommentFragment) {
			userInformationCorrelationCommentFragment = (UserInformationCorrelationCommentFragment) getFragmentManager().findFragmentByTag("UserInformationCorrelationCommentFragment");
		}
		// Hiding both first leaves only the fragment chosen below visible after commit; with an
		// index other than 0 or 1, both stay hidden.
		hindFragment(fragmentTransaction);
		switch (index) {
		case 0:
			if (null == correlationCommentFragment) {
				correlationCommentFragment = new CorrelationCommentFragment();
				// Adding the fragment on first use also makes it visible, so no show call is
				// needed on this path.
				fragmentTransaction.add(R.id.information_headline_correlation_comment_framelayout, correlationCommentFragment, "CorrelationCommentFragment");
			} else {
				fragmentTransaction.show(correlationCommentFragment);
			}
			break;
		case 1:
			if (null == userInformationCorrelationCommentFragment) {
				userInformationCorrelationCommentFragment = new UserInformationCorrelationCommentFragment();
				fragmentTransaction.add(R.id.information_headline_correlation_comment_framelayout,
						userInformationCorrelationCommentFragment, "UserInformationCorrelationCommentFragment");
			} else {
				fragmentTransaction.show(userInformationCorrelationCommentFragment);
			}
			break;
		default:
			break;
		}
		fragmentTransaction.commit();
	}

	/**
	 * Fragments that are still null are skipped, since hide needs a fragment instance.
	 */
	private void hindFragment(FragmentTransaction fragmentTransaction) {
		if (null != correlationCommentFragment) {
			fragmentTransaction.hide(correlationCommentFragment);
		}
		if (null != userInformationCorrelationCommentFragment) {
			fragmentTransaction.hide(userInformationCorrelationCommentFragment);
		}
	}

}
