/*
 * Shows the navigation screen for a planned route by reading the start node passed in the intent
 * and printing its latitude and longitude under the title. While the screen is alive, the instance
 * sits in NavigationPosition.activityList: it is added in onCreate and removed in onDestroy, so
 * that list shows whether a guide screen is already open.
 */
package com.cysabex.map.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.standard.R;

/**
 * 导航界面，算路成功后由NavigationPosition打开，参数ROUTE_PLAN_NODE为起点。
 * 打开期间登记在NavigationPosition.activityList中，避免重复打开。
 */
public class BNDemoGuideActivity extends BaseTitleActivity {

	private TextView mRouteTv;
	private BNRoutePlanNode mBNRoutePlanNode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavigationPosition.activityList.add(this);
		setMainContentView(R.layout.bn_demo_guide_activity);
	}

	@Override
	protected void initView() {
		mRouteTv = (TextView) findViewById(R.id.bn_guide_route_tv);
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.bn_guide_title));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mBNRoutePlanNode = (BNRoutePlanNode) bundle
					.getSerializable(NavigationPosition.ROUTE_PLAN_NODE);
		}
		// Without extras, or without a node under ROUTE_PLAN_NODE, the route text keeps whatever
		// the layout gives it.
		if (mBNRoutePlanNode != null) {
			mRouteTv.setText(getResources().getString(R.string.bn_guide_start,
					mBNRoutePlanNode.getLatitude(), mBNRoutePlanNode.getLongitude()));
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void viewClick(View v) {
	}

	@Override
	protected void onDestroy() {
		// The entry is dropped before the superclass tears down, so the shared list holds no
		// destroyed screen once this returns.
		NavigationPosition.activityList.remove(this);
		super.onDestroy();
	}
}
