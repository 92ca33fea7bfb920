/*
 * Shows per-friend settings: two toggles for hiding headlines in each direction, plus entries to
 * evaluation and complaints. initData reads the "userInfo" UserInfoBean from the intent extras,
 * loads the current settings through UserShipBo.getFriendSetting and sets both toggles from them.
 * Each toggle click sends its new checked state through setHeadlineDisparkInfo; the service
 * callbacks are empty, so no response is handled here. initView must run before initData, which
 * uses the complaint row and divider.
 */
package com.cysabex.relationship.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.complaint.activity.TeamComplaintListActivity;
import com.cysabex.evaluation.activity.FriendCorrelationEvaluateActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bean.UserShipBean;
import com.cysabex.relationship.bo.UserShipBo;
import com.cysabex.standard.R;

/**
 * 
 * 这个页面是针对于非黑名单用户的操作(好友模式) 1、勾选不想看到他（她）的消息动态 2、勾选他（她）不想看到你的消息动态 3、投诉
 *         4、评价
 * 
 */
public class FriendDataActivity extends BaseTitleActivity implements
		BaseService.ServiceListener {

	private ToggleButton tb_notOpen_He;
	private ToggleButton tb_notOpen_forHe;
	private UserInfoBean userInfo;
	/** 评价 */
	private RelativeLayout rl_evaluate;
	/** 投诉按钮 */
	private RelativeLayout rl_complaint;

	private UserShipBo shipBo;
	private String userId;
	private View view_line;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(getResources().getString(R.string.friend_data));
		setMainContentView(R.layout.friend_data);

	}

	@Override
	protected void setListener() {
		rl_evaluate.setOnClickListener(this);
		rl_complaint.setOnClickListener(this);

		tb_notOpen_forHe.setOnClickListener(this);
		tb_notOpen_He.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Extras must be present and hold "userInfo"; otherwise getSerializable or getUserId
		// throws a NullPointerException.
		bundle = getIntent().getExtras();
		userInfo = (UserInfoBean) bundle.getSerializable("userInfo");
		userId = userInfo.getUserId();
		// 角色为"1"时隐藏投诉入口
		if("1".equals(userInfo.getRole())){
			view_line.setVisibility(View.GONE);
			rl_complaint.setVisibility(View.GONE);
		}

		shipBo = new UserShipBo(FriendDataActivity.this, this);
		// getFriendSetting returns the settings directly rather than through the listener, and
		// they are read straight away.
		UserShipBean userShip = shipBo.getFriendSetting(userId,
				userInfo.getShipType());
	
		// tb_notOpen_forHe mirrors isNotOpenHeadLineForHe and tb_notOpen_He mirrors
		// isNotOpenHisHeadLine; viewClick sends type 1 and 2 for them respectively.
		tb_notOpen_forHe.setChecked(userShip.isNotOpenHeadLineForHe());
		tb_notOpen_He.setChecked(userShip.isNotOpenHisHeadLine());

	}

	@Override
	protected void initView() {
		rl_evaluate = (RelativeLayout) findViewById(R.id.evaluate_s_layout);
		rl_complaint = (RelativeLayout) findViewById(R.id.complaint_s_layout);

		tb_notOpen_forHe = (ToggleButton) findViewById(R.id.not_open_dynamic_to_ta);
		tb_notOpen_He = (ToggleButton) findViewById(R.id.dont_look_ta_dynamic);

		view_line = findViewById(R.id.v_evaluate_layout_line);

	}

	@Override
	protected void viewClick(View view) {
		int id = view.getId();
		if (id == R.id.not_open_dynamic_to_ta) {
			// isChecked is read after the click has toggled the button, so the new state is what
			// gets sent.
			shipBo.setHeadlineDisparkInfo(userId, tb_notOpen_forHe.isChecked(), 1);
		} else if (id == R.id.dont_look_ta_dynamic) {
			shipBo.setHeadlineDisparkInfo(userId, tb_notOpen_He.isChecked(), 2);
		} else if (id == R.id.evaluate_s_layout) {// 评价
			// Both entries forward the whole extras bundle, so the next screen receives the same
			// "userInfo".
			ActivityUtils.startActivity(FriendDataActivity.this,
					FriendCorrelationEvaluateActivity.class, bundle);
		} else if (id == R.id.complaint_s_layout) {// 投诉
			ActivityUtils.startActivity(FriendDataActivity.this,
					TeamComplaintListActivity.class, bundle);
		}

	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
	}

	@Override
	public void onRequestServiceFailed(Exception e) {

	}

}
