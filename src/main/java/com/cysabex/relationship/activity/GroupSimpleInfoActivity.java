/*
 * Shows a group's public details (head image, name, description and maximum members) and lets the
 * user apply to join with a remark. Each onResume reads the "groupId" extra and fetches the
 * details through GroupInfoBo. Reply tag 1 fills the views and records how many members the group
 * has. The right title button sends the join request through GroupShipBo, and reply tag 5 carries
 * its result code.
 */
package com.cysabex.relationship.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bo.GroupInfoBo;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.standard.R;

/**
 * 群简单信息
 */
public class GroupSimpleInfoActivity extends BaseTitleActivity implements BaseService.ServiceListener {

	/**
	 * Read from the "groupId" extra on each resume. It is used for both the detail request and the
	 * join request.
	 */
	private String groupId;
	
	private TextView groupNameTV, groupDescTV, groupMaxMemberTV;
	private EditText remarkET;
	private ImageView groupHeadIV;

	/**
	 * Created on the first apply and reused for later ones.
	 */
	private GroupShipBo groupShipBo;
	private ImageBean groupHeadBean;
	private GroupInfoBean groupInfo;
	private GroupInfoBo groupBo;
	/**
	 * Number of entries in the fetched member list; 0 when the list is null.
	 */
	private int memberNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.relationship_group_simple_info);
		setTitleRightListener(R.drawable.save,this);
		setTitleContent(getResourceString(R.string.group_simple_info_title));
		
	}
	@Override
	protected void setListener() {
		
	}
	@Override
	protected void initView() {
		groupHeadIV = (ImageView) findViewById(R.id.cysabex_group_head);
		groupNameTV = (TextView) findViewById(R.id.cysabex_group_name);
		groupDescTV = (TextView) findViewById(R.id.group_desc_content);
		groupMaxMemberTV = (TextView) findViewById(R.id.max_member_content);
		remarkET = (EditText) findViewById(R.id.relationship_join_group_remarks);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // The Intent must carry extras with "groupId". A GroupInfoBo is created on every resume,
        // so the details are fetched again each time.
        groupId = getIntent().getExtras().getString("groupId");
        groupBo = new GroupInfoBo(this,this);
        groupBo.getGroupDatail(groupId);
	}
	private void showInfo() {
    	showHeadImg();
    	groupNameTV.setText(groupInfo.getGroupName());
    	groupDescTV.setText(groupInfo.getGroupDescription());
    	groupMaxMemberTV.setText(groupInfo.getMaxUsers());
    }
	
	/**
	 * 显示头像
	 */
	private void showHeadImg() {
		groupHeadBean = groupInfo.getHdImageBean();
		// 头像
		if (groupHeadBean != null && groupHeadBean.getImagePath() != null) {
			RequestUtils.addLoadImage(groupHeadBean.getImagePath(), groupHeadIV);
		} else {
			groupHeadIV.setImageResource(R.drawable.default_group_head);
		}
	}
	@Override
	protected void initData() {
		
	}
	@Override
	protected void viewClick(View v) {
		int vID = v.getId();
		// These are two separate checks, so a click matches at most one of the title button ids.
		if (vID == R.id.iv_head_title_left) {
			finish();
		}
		if (vID == R.id.iv_head_title_right) {
			postApply();
		}
	}
	
	/**
	 * 申请加入群
	 */
	private void postApply() {

		// Skipped until the details have arrived (groupInfo is null), and then the request is sent
		// without the check. For example, maxUsers "20" with 20 members only shows the full toast.
		// getMaxUsers must parse as an int.
		if (groupInfo != null && memberNum == Integer.parseInt(groupInfo.getMaxUsers())) {
			showToast(getResources().getString(R.string.numberofpeople_already_full));
			return;
		}

		String remark = remarkET.getText().toString().trim();

		if (groupShipBo == null) {
			groupShipBo = new GroupShipBo(this, this);
		}
		// The remark is trimmed and may be empty.
		groupShipBo.applyJoinGroup(groupId, remark);
	}
	@Override
	public void onRequestServiceSuccess(Object pObjects) {
		
	}
	 @Override
	    public void onRequestServiceSuccess(int requestTag, Object object) {
	        String code;
	        switch (requestTag) {
	            case 1:
	                if (groupInfo == null) {
	                    groupInfo = new GroupInfoBean();
	                }
	                groupInfo = (GroupInfoBean) object;
	                // the full check in postApply compares this count with maxUsers
	                memberNum = groupInfo.getMemberList() == null ? 0 : groupInfo.getMemberList().size();
	                showInfo();
	                break;
	            case 5:
					// The join result is a code string. "200" shows success and closes the screen,
					// "310" shows the full-group text, and any other code shows the generic
					// failure text.
					code = (String) object;
					if ("200".equals(code)) {
						CommonUtils.showToast(this,
								getString(R.string.group_function_success));
						finish();
					} else if ("310"
							.equals(code)) {// 群成员已满
						CommonUtils.showToast(this,
								getString(R.string.groupmemberis_max_to_member_apply));
					} else {
						CommonUtils.showToast(this,
								getString(R.string.action_fail));
					}
					break;
	            default:
	                break;
	        }
	    }
	 @Override
		public void onRequestServiceFailed(Exception pException) {
		 	// The same toast covers a failed detail fetch and a failed join request.
		 	CommonUtils.showToast(this, getResources().getString(R.string.operation_fail));
		}
}
