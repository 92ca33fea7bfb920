/*
 * Shows one application (a friend request, a colleague request or a request to join a group) and
 * lets the user approve or reject it. initData reads the ApplyFriendAddGroupBean from the intent
 * and fills the text fields. It then picks a UserShipBo subclass by verify type and asks it for
 * the applicant's profile through a separate callback. Approve and reject send handleFriendAudit
 * through that same object, and its result comes back to this activity's onRequestServiceSuccess
 * because the activity was passed in as its listener. On success the activity returns result code
 * 1 with the chosen action, adds the applicant locally after an approval, and closes.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.JustifyTextView;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.relationship.bean.ApplyFriendAddGroupBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.ColleagueShipBo;
import com.cysabex.relationship.bo.FriendsShipBo;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.relationship.bo.UserShipBo;
import com.cysabex.standard.R;

/**
 * 审核申请的-详情
 * 
 */
public class ApplyFriendDetailsActivity extends BaseTitleActivity implements BaseService.ServiceListener {

    public static final String VERIFY_TYPE = "verifyType";
	/**
	 * Intent extra key under which the caller puts the serializable ApplyFriendAddGroupBean read
	 * in initData.
	 */
	public static final String TYPE = "applyFriendAddGroupBean";
    // 申请信息
    ApplyFriendAddGroupBean applyFriendAddGroupBean;
    // 用户头像IV
    private ImageView mUserCenterHead;

    // 类型
    private TextView mAuditInfoTypeContentTv;

    // 头像右侧的箭头
    private ImageView mHeadLayoutArrowIconIv;
    // 用户名
    private TextView mUserNameTv;
    // 性别
    private ImageView mSex;
    // 状态， 待审核/已通过/已拒绝
    private TextView mAuditInfoStateTv;
    // 心图片
    private RatingBar mHeartRatingbar;
    // 个性签名
    private JustifyTextView mPersonalizedSignatureTv;
    // 标签
    private TextView mLabelTv;
    // 申请时间
    private TextView mTimeTv;
    // 申请留言
    private TextView mRemarkTv;
    // 通过
    private Button mLookThroughtTv;
    // 拒绝
    private Button mRefuseTv;

    /**
     * Application category as a string: "1" personal friend, "2" enterprise colleague, "3" group
     * join, as the branches in initData and setType read it.
     */
    private String mVerifyType;
    /**
     * Application id sent with the audit request, converted from the bean's value with
     * String.valueOf.
     */
    private String mVerifyId;
    /**
     * Null when the verify type is none of "1", "2" or "3"; in that case no profile is fetched.
     */
    private UserShipBo shipBo;
    
	private RelativeLayout into_headline_layout;
	/**
	 * Profile filled by the asynchronous fetch in initData; passed to addShip after a successful
	 * approval.
	 */
	private UserInfoBean userInfo;
	/**
	 * Set just before the audit request so onRequestServiceSuccess knows which action the response
	 * belongs to.
	 */
	private int actType = 0;//1通过审核，2拒绝
	/**
	 * Stays null when the bean has no applicant id, and is then used as is for the profile fetch
	 * and the headline bundle.
	 */
	private String mFriendId=null;
	private String mUserName=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.relationship_apply_friend_details_view);
    }

    @Override
    protected void setListener() {
        setTitleLeftListener(0, this);
        setTitleRightListener(2, null);
        mLookThroughtTv.setOnClickListener(this);
        mRefuseTv.setOnClickListener(this);
        into_headline_layout.setOnClickListener(this);
    }

    @Override
    protected void initData() 
    {
        addTitleContent(getString(R.string.audit_info_detail), null);
        // Requires the extras bundle to carry the bean under TYPE.
        applyFriendAddGroupBean = (ApplyFriendAddGroupBean) getIntent().getExtras()
                .getSerializable(TYPE);
        mVerifyType = applyFriendAddGroupBean.getVerifyType();
        mVerifyId = String.valueOf(applyFriendAddGroupBean.getVerifyId());
        // 显示申请类别
        setType(mVerifyType, applyFriendAddGroupBean);
        // The apply date is a numeric string parsed to long; a non-numeric value is logged and the
        // time field is left unchanged.
        if(applyFriendAddGroupBean.getApplyDate() != null)
        {
			try {
				mTimeTv.setText(TimeUtils.changeTimeMm(Long.parseLong(applyFriendAddGroupBean.getApplyDate())));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
        // Treats both a null remark and the literal text "null" as missing.
        if(applyFriendAddGroupBean.getRemark()!=null && !"null".equals(applyFriendAddGroupBean.getRemark()))
        {
        	mRemarkTv.setText(applyFriendAddGroupBean.getRemark());
		}
        if(applyFriendAddGroupBean.getApplyUserId()!=null)
        {
        	mFriendId = applyFriendAddGroupBean.getApplyUserId();
            // Shows the head image right away from the applicant id; it is set again when the
            // profile arrives.
            mUserCenterHead.setImageBitmap(UserHeadImageService.getInstance().getUserHeadImage(this, mFriendId,
                    mUserCenterHead));
		}
        if(applyFriendAddGroupBean.getApplyUsername()!=null)
        {
        	mUserName = applyFriendAddGroupBean.getApplyUsername();
		}
        // Set even when the name is null; mUserName stays null in that case for the headline
        // bundle.
        mUserNameTv.setText(applyFriendAddGroupBean.getApplyUsername());
        // The status decides whether the approve and reject buttons stay visible.
        setStatus(applyFriendAddGroupBean.getStatus());

        if("1".equals(mVerifyType))
        {
        	//个人
        	shipBo = new FriendsShipBo(ApplyFriendDetailsActivity.this, this);
		}
        else if("2".equals(mVerifyType))
        {
        	//企业
        	shipBo = new ColleagueShipBo(ApplyFriendDetailsActivity.this, this);
        }
        else if("3".equals(mVerifyType))
        {
        	//群
        	shipBo = new GroupShipBo(ApplyFriendDetailsActivity.this, this);
        }
        if(shipBo!=null)
        {
        	//通讯录中加的账号数据
        	shipBo.getFriendsInfoWithListener(mFriendId, new BaseService.ServiceSuccessListener() {
				
				@Override
				public void onRequestServiceSuccess(Object response) {
					// Stores the profile for a later approval, then fills the signature, tag, head
					// image, sex icon and heart rating from it.
					userInfo = (UserInfoBean)response;
		            mPersonalizedSignatureTv.setText(userInfo.getSignature());
		            mLabelTv.setText(userInfo.getTag());
		            mUserCenterHead.setImageBitmap(UserHeadImageService.getInstance().getUserHeadImage(getApplicationContext(), userInfo.getUserId(),
		                    mUserCenterHead));
		            setSex(userInfo);
		            mHeartRatingbar.setRating(userInfo.getStarLevel());
				}
			});
        }
    }

    private void setSex(UserInfoBean userInfoBean) 
    {
    	
		if(userInfoBean!=null)
		{
			// Sex 1 shows the men icon and any other value shows the women icon; a null bean
			// leaves the icon unchanged.
			if(userInfoBean.getSex()==1)
			{
				mSex.setImageResource(R.drawable.men_icon);
			}else
			{
				mSex.setImageResource(R.drawable.women_icon);
			}
		}
	}

	/**
     * 按申请类别显示申请内容
     */
    private void setType(String  mVerifyType, ApplyFriendAddGroupBean applyFriendAddGroupBean) {
        // Group applications append the target group's name to the label; an unknown type leaves
        // the label unchanged.
        if ("3".equals(mVerifyType))
        {
            mAuditInfoTypeContentTv.setText(getString(R.string.audit_info_add_group) + applyFriendAddGroupBean.getGroupName());
        } 
        else if ("1".equals(mVerifyType)) 
        {
            mAuditInfoTypeContentTv.setText(getString(R.string.audit_info_add_friends));
        }
        else if ("2".equals(mVerifyType))
        {
            mAuditInfoTypeContentTv.setText(getString(R.string.aidit_info_add_team));
        }
        	
    }

    /**
     * 按审核状态显示状态文字和按钮
     */
    private void setStatus(String state) {
        // State "2" (rejected) and "1" (passed) hide both buttons; "0" (waiting) keeps them; any
        // other value changes neither the text nor the buttons.
        if ("2".equals(state))
        {
            mLookThroughtTv.setVisibility(View.GONE);
            mRefuseTv.setVisibility(View.GONE);
            mAuditInfoStateTv.setText(R.string.audit_info_already_reject);
        } 
        else if ("1".equals(state)) 
        {
            mLookThroughtTv.setVisibility(View.GONE);
            mRefuseTv.setVisibility(View.GONE);
            mAuditInfoStateTv.setText(R.string.audit_info_already_pass);
        }
        else if ("0".equals(state))
        {
            mAuditInfoStateTv.setText(R.string.audit_info_wait_audit);
        }
        			
    }

    @Override
    protected void initView() {
        mUserCenterHead = (ImageView) findViewById(R.id.relationship_user_audit_head);
        mAuditInfoTypeContentTv = (TextView) findViewById(R.id.audit_info_type_content_tv);
        mHeadLayoutArrowIconIv = (ImageView) findViewById(R.id.relationship_user_audit_tf_advance_icon);
        mUserNameTv = (TextView) findViewById(R.id.relationship_user_audit_user_name);
        mSex = (ImageView) findViewById(R.id.relationship_user_audit_sex);
        mAuditInfoStateTv = (TextView) findViewById(R.id.audit_info_state_tv);
        mHeartRatingbar = (RatingBar) findViewById(R.id.relationship_user_audit_heart_ratingbar);
        mPersonalizedSignatureTv = (JustifyTextView) findViewById(R.id.personalized_signature_tv);
        mLabelTv = (TextView) findViewById(R.id.label_tv);
        mTimeTv = (TextView) findViewById(R.id.cysabex_show_time_tv);
        mRemarkTv = (TextView) findViewById(R.id.cysabex_show_remark_tv);
        mLookThroughtTv = (Button) findViewById(R.id.cysabex_look_throught_tv_btn);
        mRefuseTv = (Button) findViewById(R.id.cysabex_refuse_tv_btn);
        // The arrow is hidden on this screen; navigation to the applicant's feed goes through the
        // headline row instead.
        mHeadLayoutArrowIconIv.setVisibility(View.GONE);
        into_headline_layout = (RelativeLayout) findViewById(R.id.into_headline_layout);
    }

    @Override
    protected void viewClick(View v) {
    	int vId = v.getId();
        if(vId == R.id.iv_head_title_left) 
        {
            finish();
        }
		else if(vId == R.id.cysabex_look_throught_tv_btn)//同意
		{
			actType = 1;
			// First argument "1" approves and "2" rejects; the type and id identify which
			// application is handled.
			shipBo.handleFriendAudit("1", mVerifyType, mVerifyId);
		}
		else if(vId == R.id.cysabex_refuse_tv_btn)//拒绝 
		{
			actType = 2;
			shipBo.handleFriendAudit("2", mVerifyType, mVerifyId);
		}else if(vId == R.id.into_headline_layout)//跳转到头条动态中
		{
			Bundle bundle = new Bundle();
			// Opens the applicant's headline feed under the keys userId and userName; either may
			// be null if the bean lacked it.
			bundle.putString("userId", mFriendId);
			bundle.putString("userName", mUserName);
			ActivityUtils.startActivity(this, DynamicActivity.class, bundle);
		}
    }
    
    /**
     * 关闭两个按钮
     */
    private void closeButton(){
    	this.mLookThroughtTv.setVisibility(View.GONE);
    	this.mRefuseTv.setVisibility(View.GONE);
    }

	@Override
	public void onRequestServiceSuccess(Object response) 
	{		
		// The audit reply is a status-code string, not a parsed object.
		String responseStatus = (String)response;
		// Example: "200" after an approval hides the buttons, returns result code 1 with actType
		// 1, adds the applicant locally, then finishes.
		if("200".equals(responseStatus))
		{
			CommonUtils.showToast(ApplyFriendDetailsActivity.this, getString(R.string.action_ok));
			closeButton();
			Intent _data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("actType", actType);
			_data.putExtras(bundle);
			// Result code 1 plus the actType extra tell the caller which action succeeded.
			setResult(1,_data);
			if(actType == 1)
			{
				// Only approvals add the relationship locally, using the profile from the earlier
				// fetch.
				shipBo.addShip(userInfo);
			}
			finish();
		}
		else if("310".equals(responseStatus) && "3".equals(mVerifyType)){
			CommonUtils.showToast(ApplyFriendDetailsActivity.this,
					getString(R.string.groupmemberis_max_to_manager_deal_apply));
		}
		else
		{
			CommonUtils.showToast(ApplyFriendDetailsActivity.this, getString(R.string.action_fail));
		}
	}

	/**
	 * Left empty: this screen reacts only to the one-argument success callback and to failures.
	 */
	@Override
	public void onRequestServiceSuccess(int responseType, Object response) {
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// Errors get the same failure toast as an unknown status, and the buttons stay visible so
		// the action can be tried again.
		CommonUtils.showToast(ApplyFriendDetailsActivity.this, getString(R.string.action_fail));
	}

}
