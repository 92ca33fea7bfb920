/*
 * Shows a titled screen whose body is a CorrelationCommentFragment placed in a frame container.
 * The base activity drives setup through initData, which sets the title and adds the fragment.
 */
package com.cysabex.headline.activity;

import android.os.Bundle;
import android.view.View;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.standard.R;

public class UserCorrelationCommentActivity extends BaseTitleActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.user_correlation_comment_framelayout);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		addTitleContent(getString(R.string.correlation_comment_title),null);
		// The fragment is added only while the container is empty, so a recreated activity whose
		// fragment manager already restored one does not get a second copy.
		if (getFragmentManager().findFragmentById(R.id.user_correlation_comment_framelayout) == null) {
			CorrelationCommentFragment correlationCommentFragment = new CorrelationCommentFragment();
			getFragmentManager().beginTransaction().add(R.id.user_correlation_comment_framelayout, correlationCommentFragment)
					.commit();
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void viewClick(View view) {
	}

}
