/*
 * Lets the user apply to join a team by name, with an optional remark. The name can be typed in,
 * come from the intent extras, or be filled from a scanned code in onActivityResult. The save
 * button validates the input in checkData and sends it through TeamBo. The reply code decides
 * which message is shown, and only success closes the screen.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.others.scancode.ScanCodeActivity;
import com.cysabex.common.others.scancode.ScanCodeUtil;
import com.cysabex.common.others.scancode.VcardCode;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bo.TeamBo;
import com.cysabex.standard.R;

public class UserJoinTeamActivity extends BaseTitleActivity  implements BaseService.ServiceListener{

	/**
	 * Extras key for a team name that initData puts into the name field.
	 */
	public static String JoinTeamName = "JoinTeamName";
	
	private EditText nameET;
	private EditText remarkET;
	private ThemeImageView scan_code_add_new_team_btn;

	private TeamBo teamBo;
	/**
	 * Set by checkData from the trimmed fields just before applyJoinTeam uses them.
	 */
	private String name;
	private String remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.activity_join_new_team);
		setTitleContent(getResources().getString(R.string.team_join_new_team));
		teamBo = new TeamBo(this, this);
	}

	@Override
	protected void setListener() {
		// The right title button acts as save; viewClick tells it apart from the back button by
		// view id.
		setTitleRightListener(R.drawable.save, this);
		scan_code_add_new_team_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if( bundle!=null ){
			String teamName = bundle.getString(JoinTeamName);
			nameET.setText( teamName );
		}
	}

	@Override
	protected void initView() {
		nameET = (EditText) findViewById(R.id.new_team_name_et);
		remarkET = (EditText) findViewById(R.id.new_team_remark_et);
		scan_code_add_new_team_btn = (ThemeImageView) findViewById(R.id.scan_code_add_new_team_btn);
		scan_code_add_new_team_btn.setThemeImageSource(R.drawable.quickmark);
	}

	@Override
	protected void viewClick(View v) {
		int viewId = v.getId();
		if( viewId==R.id.iv_head_title_left ){
			this.finish();
		}else{
			if (viewId == R.id.iv_head_title_right) {
				boolean isPost = checkData();
				if( isPost ){
					teamBo.applyJoinTeam( name, remark );
				}
			}
			if(viewId == R.id.scan_code_add_new_team_btn){
				// Hides the keyboard before the scan screen opens.
				CommonUtils.hideSoftinput(this);
				ScanCodeUtil.gotoActivity(this, true);
			}
		}
	}
	
	/**
	 * Returns true only for a non-empty name that differs from the team the logged-in user has
	 * already joined. An empty name is rejected with no message.
	 */
	private boolean checkData(){
		boolean flag = false ;
		name = nameET.getText().toString().trim() ;
		remark = remarkET.getText().toString().trim();
		if( !TextUtils.isEmpty(name)){			
			if( name.equals(LoginUserBean.getInstance().getJoinTeamName())){
				String show = getResources().getString(R.string.team_join_new_team_is_inteam);
				CommonUtils.showLengthToast(getApplicationContext(), show) ;
			}else{
				flag = true ;
			}
		}
		return flag ;
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// Expects a String reply code. 200 shows success and closes the screen, 300 means already
		// in the team, 202 means the team does not exist, and any other code, null included, shows
		// the generic failure.
		String code = (String) obj ;
		String show = "";
		// 請求成功
		if ("200".equals(code)) {
			show = getResources().getString(R.string.team_join_new_team_success);
			CommonUtils.showLengthToast(this, show) ;
			this.finish();
		}else if ("300".equals(code)) {
			show = getResources().getString(R.string.team_join_new_team_is_inteam);
			CommonUtils.showLengthToast(this, show) ;
		}else if ("202".equals(code)) {
			show = getResources().getString(R.string.team_join_new_team_not_exist );
			CommonUtils.showLengthToast(this, show) ;
		}else{
			show = getResources().getString(R.string.team_join_new_team_fail);
			CommonUtils.showLengthToast(this, show) ;
		}
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		String show = getResources().getString(R.string.team_join_new_team_fail);
		CommonUtils.showLengthToast(getApplicationContext(), show) ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only request code 100 answered with 101, reading the scanned VcardCode from the
		// extras.
		if( requestCode==100 && resultCode==101 ){
			Bundle bundel = data.getExtras();
			if( bundel!=null ){
				VcardCode bean = (VcardCode) bundel.getSerializable(ScanCodeActivity.RETURN_USERBEAN);
				String teamNam = bean.getTeamName(); 
				// A missing or empty team name shows a tip dialog, yet the field is still
				// overwritten with that value.
				if(teamNam == null || "".equals(teamNam)){
					DialogUtils.showTipDialog(this, getResources().getString(R.string.team_name_is_null));
				}
				nameET.setText( teamNam );
			}
		}
	}
	
}
