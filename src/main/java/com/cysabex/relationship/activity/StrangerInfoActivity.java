/*
 * Shows a stranger's profile, fetched by user id, and lets the user send a friend request with a
 * remark. initData reads the id from the intent extras and asks FriendsShipBo for the profile. The
 * result comes back through onRequestServiceSuccess, which fills the views; the same callback also
 * receives the reply code of a friend request. The isGetUserInfoSuccess flag is set once the
 * profile arrives and decides which failure message onRequestServiceFailed shows. The headline row
 * opens DynamicActivity only after the profile has loaded.
 */
package com.cysabex.relationship.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.FriendsShipBo;
import com.cysabex.standard.R;

public class StrangerInfoActivity extends BaseTitleActivity implements
		BaseService.ServiceListener {

	/**
	 * Extras key under which callers pass the stranger's user id. initData calls getExtras()
	 * without a null check, so the intent must carry extras.
	 */
	public static String StrangerUserId = "StrangerUserId";

	private String toUserId;

	private ImageView ivUserHead;
	private TextView userNameTv;
	private ImageView sexIv;
	private RatingBar startLevel;
	private TextView signatureTv;
	private TextView tagTv;
	private EditText remarksEd;
	private RelativeLayout headineRL;
    private ImageView tf_advance_icon;
    private FriendsShipBo friendShipBo;
	private UserInfoBean userInfo;
	/**
	 * Stays false until a UserInfoBean arrives. A failure before then is reported as a
	 * profile-load failure, and any later one as a failed submit.
	 */
	private boolean isGetUserInfoSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.relationship_addressbook_add_friend);
		setTitleContent(getResources().getString(R.string.details_info));
	}

	@Override
	protected void setListener() {
		// Needs initView to have assigned headineRL first, or this throws NullPointerException.
		headineRL.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		ivUserHead = (ImageView) findViewById(R.id.chedu_user_center_head);
		userNameTv = (TextView) findViewById(R.id.user_name);
		sexIv = (ImageView) findViewById(R.id.sex);
		startLevel = (RatingBar) findViewById(R.id.heart_ratingbar);
		signatureTv = (TextView) findViewById(R.id.signature_content);
		tagTv = (TextView) findViewById(R.id.tag_content);
		remarksEd = (EditText) findViewById(R.id.relationship_add_friend_remarks);
		headineRL = (RelativeLayout) findViewById(R.id.relationship_add_friend_headline_relalayout);
		tf_advance_icon = (ImageView) findViewById(R.id.tf_advance_icon);
		tf_advance_icon.setVisibility(View.GONE);
		// Only the CLIENTC app type gets the save button on the right of the title, so only there
		// can a friend request be sent.
		if ( AppBean.AppType.CLIENTC == CysaBexApp.getAppType() ){
			setTitleRightListener(R.drawable.save, this);
		}
	}

	@Override
	protected void initData() {
		friendShipBo = new FriendsShipBo(this, this);
		toUserId = this.getIntent().getExtras().getString(StrangerUserId);
		friendShipBo.getFriendsInfo(toUserId);
	}

	public void showInfo(){
		// Called only from onRequestServiceSuccess after userInfo is assigned, so userInfo is
		// non-null here.
		userNameTv.setText(userInfo.getUserName());
		startLevel.setRating(userInfo.getStarLevel());
		signatureTv.setText(userInfo.getSignature());
		tagTv.setText(userInfo.getTag());
		// Only sex value 1 shows the male icon; 0 or any other value shows the female one.
		if( userInfo.getSex()==1 ){
			sexIv.setImageResource(R.drawable.men_icon);
		}else{
			sexIv.setImageResource(R.drawable.women_icon);
		}
		ivUserHead.setImageBitmap(UserHeadImageService.getInstance().getUserHeadImage(getApplicationContext(), userInfo.getUserId(),ivUserHead));
	}

	@Override
	protected void viewClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_head_title_left) {
			finish();
		}
		if(id == R.id.iv_head_title_right) {
			// The remark is trimmed, so a remark made only of spaces is sent as an empty string.
			friendShipBo.addFriend( toUserId, remarksEd.getText().toString().trim() );
		}
		// Guarded on userInfo because the user name passed to DynamicActivity comes from the
		// loaded profile; taps before it arrives do nothing.
		if(id == R.id.relationship_add_friend_headline_relalayout && userInfo != null) {
			Bundle bundle = new Bundle();
			bundle.putString("userId", toUserId);
			bundle.putString("userName", userInfo.getUserName());
			ActivityUtils.startActivity(this, DynamicActivity.class, bundle);
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		if( obj instanceof String ){
			String code = (String) obj ;
			// Only code "200" confirms the request; any other string is ignored with no message.
			if( "200".equals(code) ) {
				CommonUtils.showToast(this, getResources().getString(R.string.you_applyfor_send_success));
				finish();
			}
		}else if( obj instanceof UserInfoBean ){
			isGetUserInfoSuccess = true;
			userInfo = (UserInfoBean) obj;
			showInfo();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		if( !isGetUserInfoSuccess ){
			CommonUtils.showToast(StrangerInfoActivity.this, getResources().getString(R.string.obtain_user_info_fail));
		}else{
			CommonUtils.showToast(this,  getResources().getString(R.string.submit_fail));
		}
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
	}

}
