/*
 * Menu of the user's related items: comments, evaluations and complaints. Each row opens its own
 * screen, and the app type decides both the labels and which complaint screen opens. For CLIENTM
 * the evaluation and complaint rows are relabelled as team items. A complaint click sends CLIENTC
 * to MyComplaintActivity, CLIENTS to MyComplaintActivityS, and every other type, CLIENTM included,
 * to TeamComplaintActivity.
 */
package com.cysabex.personalcenter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.AppBean.AppType;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.complaint.activity.MyComplaintActivity;
import com.cysabex.complaint.activity.MyComplaintActivityS;
import com.cysabex.complaint.activity.TeamComplaintActivity;
import com.cysabex.evaluation.activity.MyEvaluateActivity;
import com.cysabex.standard.R;

/**
 * 我的关联
 * 
 *
 */
public class UserCorrelationActivity extends BaseTitleActivity {

	// 我的点评、我的评价、我的投诉-按钮
	private RelativeLayout rl_comment, rl_evaluate, rl_complaint;
	private TextView evaluate_tv_change, complaint_tv_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(getResources().getString(R.string.with_me_correlation));
		setMainContentView(R.layout.user_correlation_activity);
	}

	@Override
	protected void setListener() {
		rl_comment.setOnClickListener(this);
		rl_evaluate.setOnClickListener(this);
		rl_complaint.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Only CLIENTM changes the labels; other types keep the texts from the layout. The type
		// here comes from CysaBexApp.getAppType(), while viewClick reads
		// CysaBexApp.getBaseInfo().getAppType().
		if (CysaBexApp.getAppType() == AppType.CLIENTM) {

			evaluate_tv_change
					.setText(getResources()
							.getString(R.string.team_evaluate));
			complaint_tv_change.setText(getResources().getString(
					R.string.team_complaint));
		}

	}

	@Override
	protected void initView() {
		rl_comment = (RelativeLayout) this
				.findViewById(R.id.comment_relayout);
		rl_evaluate = (RelativeLayout) this
				.findViewById(R.id.evaluate_relayout);
		rl_complaint = (RelativeLayout) this
				.findViewById(R.id.complaint_relayout);

		evaluate_tv_change = (TextView) this
				.findViewById(R.id.evaluate_tv_change);
		complaint_tv_change = (TextView) this
				.findViewById(R.id.complaint_tv_change);

	}

	@Override
	protected void viewClick(View view) {
		int id = view.getId();
		if (id == R.id.comment_relayout) {
	 
			// No extras are passed, so the target screens receive a null bundle.
			ActivityUtils.startActivity(this,
					UserCorrelationCommentActivity.class, null);

		} else if (id == R.id.evaluate_relayout) {

			ActivityUtils.startActivity(this, MyEvaluateActivity.class, null);

		} else if (id == R.id.complaint_relayout) {

			if (AppType.CLIENTC == CysaBexApp.getBaseInfo().getAppType()) {
				ActivityUtils
						.startActivity(this, MyComplaintActivity.class, null);
			} else if (AppType.CLIENTS == CysaBexApp.getBaseInfo()
					.getAppType()) {
				ActivityUtils
						.startActivity(this, MyComplaintActivityS.class, null);
			} else {
				ActivityUtils.startActivity(this,
						TeamComplaintActivity.class, null);
			}
		}
	}

}
