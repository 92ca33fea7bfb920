/*
 * Shows the signed-in user's personal center. InitData asks UserInfoBo for the profile, and the
 * service callback posts the result to the handler as message 1. The handler stores it in mUres
 * and calls showData, which fills the avatar, nickname, star rating and sex icon. Each tappable
 * row goes through onClick to another screen, passing mUres, the shown name, a built URL or a
 * vCard string as extras. Edits made in PersonalInfoActivity come back through onActivityResult
 * and reuse message 1, so every refresh redraws through showData. Several targets depend on
 * CysaBexApp.getAppType() and are started by class-name string.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.activity.WebViewActivity;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.imageselector.ImageSelectorUtils;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.headline.activity.HeadLineActivity;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.menu.activity.BaseMenuFragment;
import com.cysabex.relationship.activity.UserCollectionActivity;
import com.cysabex.relationship.activity.UserTeamListActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.UserInfoBo;
import com.cysabex.standard.R;

/**
 * 个人中心
 */
public class PersonalCenterFragment extends BaseMenuFragment implements View.OnClickListener, BaseService.ServiceListener
{

	/** 用户头像 */
	private ImageView mUserCenterHead;
	/** 用户姓名文本框 */
	private TextView user_name;
	//小标星
	private RatingBar heart_ratingbar;
	
	/**  用户姓别  */
	private ImageView user_sex;
	// 个人信息Layout
	private RelativeLayout mUserCenterHeadLayout;
	// 我的头条
	private RelativeLayout mHeadlineRelalayout;
	// 我的收藏
	private RelativeLayout mCollectRelayout;
	// 关于我们
	private RelativeLayout mAboutCorrelationRelayout;
	//名片
	private RelativeLayout mBusinessCardRelayout;
	//二维码
	private RelativeLayout mZxingRelayout;
	//添加邀请码
	private RelativeLayout mAddPromoCodeRelayout;
	//邀请码
	private TextView promo_code;
	//团队
	private RelativeLayout mTeamRelayout;
	/** 按钮图标 */
	private ThemeImageView iv_headline,iv_collect,iv_correlation,
							iv_businesscard,iv_zxing,iv_promo_code,iv_team;
	/** 功能列表 */
	private LinearLayout mFunctionCenter;

	/** 绩效入口 */
	private LinearLayout performanceEntrance;
	
	/**
	 * Business object that loads the profile; it reports back to this fragment through the
	 * ServiceListener callbacks.
	 */
	private UserInfoBo relationshipBo = null;
	
	/**
	 * Profile last delivered through handler message 1; it stays null until the first response,
	 * and onClick and showData read it.
	 */
	private UserInfoBean mUres = null;
	
	@Override
	protected int setContentView()
	{
		return R.layout.personal_center_main;
	}

	/**
	 * Runs only from the handler after mUres has been set, because every header field below
	 * dereferences it.
	 */
	protected void showData()
	{
		// The menu button casts the host activity, so this fragment must be hosted by
		// MainTabCarActivity or the tap throws ClassCastException.
		setTitleLeftListener(R.drawable.common_menu_bged, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((MainTabCarActivity) getActivity()).openMenu(0);
				}
			});
		addTitleContent(getResources().getString(R.string.user_center), null);
		//用户头像
		mUserCenterHead.setImageBitmap(UserHeadImageService.getInstance().
				getSelfNewHeadImage(getActivity(), handler));
		//用户姓名
		user_name.setText(mUres.getNickName());
		// The star level from the profile is applied directly as the RatingBar value.
		heart_ratingbar.setRating(mUres.getStarLevel());
		// Only a sex value of 1 shows the male icon; any other value, including 0 or an unknown
		// code, falls through to the female icon.
		if (mUres.getSex() == 1) {
			user_sex.setBackgroundResource(R.drawable.men_icon);
		} else {
			user_sex.setBackgroundResource(R.drawable.women_icon);
		}
		
		// Only the CLIENTS app type relabels the promo-code row; the row itself stays hidden
		// because initView sets it to GONE.
		if (AppBean.AppType.CLIENTS == CysaBexApp.getAppType()) {
			promo_code.setText(getResources().getString(R.string.user_center_about_add_promo_codes));
		}
	}

	@Override
	protected void initView(View view)
	{	
		mUserCenterHead = (ImageView) view.findViewById(R.id.chedu_user_center_head);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_sex = (ImageView) view.findViewById(R.id.sex);
		heart_ratingbar= (RatingBar) view.findViewById(R.id.heart_ratingbar);
		mUserCenterHeadLayout = (RelativeLayout) view.findViewById(R.id.chedu_user_center_right_layout);
		mHeadlineRelalayout = (RelativeLayout) view.findViewById(R.id.headline_relalayout);
		iv_headline = (ThemeImageView) view.findViewById(R.id.headline_iamge);
		mCollectRelayout = (RelativeLayout) view.findViewById(R.id.collect_relayout);
		iv_collect = (ThemeImageView) view.findViewById(R.id.collect_image);
		mAboutCorrelationRelayout = (RelativeLayout) view.findViewById(R.id.about_correlation_relayout);
		iv_correlation = (ThemeImageView) view.findViewById(R.id.about_correlation_image);
		mBusinessCardRelayout = (RelativeLayout) view.findViewById(R.id.businesscard_relayout);
		iv_businesscard = (ThemeImageView) view.findViewById(R.id.businesscard_image);
		mZxingRelayout = (RelativeLayout) view.findViewById(R.id.zxing_relayout);
		iv_zxing = (ThemeImageView) view.findViewById(R.id.zxing_image);
		mAddPromoCodeRelayout = (RelativeLayout) view.findViewById(R.id.add_promo_code_relayout);
		// Looked up inside the promo-code row rather than the whole view, so the id resolves to
		// that row's own label.
		promo_code = (TextView) mAddPromoCodeRelayout.findViewById(R.id.promo_code);
		iv_promo_code = (ThemeImageView) view.findViewById(R.id.add_promo_code_image);
		iv_headline.setThemeImageSource(R.drawable.headline);
		iv_collect.setThemeImageSource(R.drawable.collect);
		iv_correlation.setThemeImageSource(R.drawable.correlation);
		iv_businesscard.setThemeImageSource(R.drawable.businesscard);
		iv_zxing.setThemeImageSource(R.drawable.quickmark);
		iv_promo_code.setThemeImageSource(R.drawable.promocode);
		
		// Hidden by default; its click listener is still registered in setListener.
		mAddPromoCodeRelayout.setVisibility(View.GONE);
	}

	@Override
	protected void InitData()
	{
		//获取个人信息
		relationshipBo = new UserInfoBo(getActivity(), this);
		// The response arrives asynchronously in onRequestServiceSuccess(Object), not as a return
		// value.
		relationshipBo.getPersonalInfo();
	}

	@Override
	protected void setListener()
	{		
		// Tapping the avatar and tapping the info area are separate actions: the first opens the
		// image selector, the second opens the editor.
		mUserCenterHead.setOnClickListener(this);
		mUserCenterHeadLayout.setOnClickListener(this);
		mHeadlineRelalayout.setOnClickListener(this);
		mCollectRelayout.setOnClickListener(this);
		mAboutCorrelationRelayout.setOnClickListener(this);
		mBusinessCardRelayout.setOnClickListener(this);
		mZxingRelayout.setOnClickListener(this);
		mAddPromoCodeRelayout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches on the clicked view's id; an id with no matching branch does nothing.
		int id = v.getId();
		if (id == R.id.chedu_user_center_right_layout)
		{
			// Request code 100 pairs with the check in onActivityResult, so changing one requires
			// changing the other.
			Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
			intent.putExtra("data", mUres);
			startActivityForResult(intent, 100);
		}
		else if (id == R.id.chedu_user_center_head)
		{
			// Opens the image selector for the logged-in user's avatar; the new image reaches this
			// screen through the handler passed in showData.
			ImageSelectorUtils.showUserHead(this.getActivity(), CysaBexApp.getLoginUserId());
		}
		else if(id == R.id.headline_relalayout){
			
			// The headline screen gets both the trimmed displayed nickname and the full profile
			// object.
			Bundle bundle = new Bundle();
			//传个人信息到头条
			bundle.putString("user_name", user_name.getText().toString().trim());
			bundle.putSerializable("userInFo", mUres);
			ActivityUtils.startActivity(getActivity(),
					HeadLineActivity.class, bundle);
		}
		else if(id == R.id.collect_relayout){
			
			ActivityUtils.startActivity(getActivity(),
					UserCollectionActivity.class, null);
		}
		else if(id == R.id.about_correlation_relayout){
			ActivityUtils.startActivity(getActivity(),
					UserCorrelationActivity.class, null);
		}
		else if(id == R.id.businesscard_relayout){
			
			// Opens the business card as a web page. The share title is the resource prefix
			// followed by the trimmed displayed name.
			Bundle bundle = new Bundle();
			bundle.putString(WebViewActivity.BUNDLE_TITLE, 
					getResources().getString(R.string.user_center_businesscard));
			//跳转到web的分享参数
			bundle.putString(WebViewActivity.BUNDLE_SHARE_TITLE, 
					getResources().getString(R.string.my_qrcode_share_title)+
					user_name.getText().toString().trim());
			bundle.putString(WebViewActivity.BUNDLE_SHARE_DESCRIPTION, 
					getResources().getString(R.string.my_qrcode_share_description));
			// The URL is the network base, the fixed path, the login user id, and the industry
			// type as categoryId, followed by fixed newVersion and appType flags.
			bundle.putString("url", 
					CysaBexConstant.NETWORK_URL_INTER()+ "/020020?userId="
							+CysaBexApp.getLoginUserId()+"&categoryId="
							+CysaBexApp.getBaseInfo().getIndustrytype() 
							+ "&newVersion=1&appType=1");
			
			ActivityUtils.startActivity(getActivity(),
					WebViewActivity.class, bundle);
			
		}else if(id == R.id.add_promo_code_relayout) {
			intoExtendCodeActivity();
		}else if(id == R.id.zxing_relayout) {
			intoQRCode();
		}else if (id == R.id.team_relayout) {
			intoTeam();
		}else if(id == R.id.function_center_ll) {
			intoFunctionActivity();
		}
	}

	/**
	 * 进入推广码activity
	 */
	private void intoExtendCodeActivity() {
		// CLIENTC opens the add-salesperson screen; every other app type opens the owner
		// promo-code screen. Both are started by class name.
		if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTC) {
			// C端进入添加推销员
			ActivityUtils.startActivity(getActivity(),
					"com.cysabex.c.relationship.AddSaleActivity", null);
		} else {
			// S端进入业主推广码界面
			ActivityUtils
					.startActivity(getActivity(),
							"com.cysabex.s.relationship.activity.OwnerExtendCodeActivity",
							null);
		}
	}
	/**
	 * 进入二维码
	 */
	private void intoQRCode() {
		// The card string carries the trimmed display name, the login user id and the numeric app
		// type, one field per line.
		bundle = new Bundle();
		// QRcodeActivity encodes the string under codeStr: the user's card in the form the
		// scanner reads back (VcardCode: X-XY;U: user id, X-XY;R: role).
		bundle.putString(QRcodeActivity.QR_BUNDLE_CODESTR, "BEGIN:VCARD\nFN:" + user_name.getText().toString().trim()
				+ "\nX-XY;U:" + CysaBexApp.getLoginUserId() + "\nX-XY;R:" + CysaBexApp.getBaseInfo().getAppTypeNum()
				+ "\nEND:VCARD");
		ActivityUtils.startActivity(getActivity(),
				QRcodeActivity.class, bundle);
	
	}
	
	@Override
	public void onRequestServiceSuccess(Object resObj)
	{
		super.onRequestServiceSuccess(resObj);
		// A null result is dropped without a message, so the header keeps whatever it showed
		// before.
		UserInfoBean mUresInfo = (UserInfoBean)resObj;
		if (mUresInfo != null)
		{
			// Routed through the handler so that mUres is set and showData runs on the handler's
			// thread rather than inside the service callback.
			sendHandlerMessage(handler, 1, mUresInfo);
		}
		
		
	}
	
	/**
	 * Created at field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread that built the fragment.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			//获取个人信息
			case 1:
				mUres = (UserInfoBean) msg.obj;
				showData(); 
				
				break;
			// What 3004 carries is a Bitmap, which replaces the avatar without touching the rest
			// of the header.
			case 3004:
				mUserCenterHead.setImageBitmap((Bitmap) msg.obj);
				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Tagged results are ignored here; this screen only handles the untagged overload.
	 */
	@Override
	public void onRequestServiceSuccess(int requestTag, Object resObj)
	{
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from the request-100 editor is handled. The returned profile under
		// "data" re-enters the same message-1 path as the initial load.
		if(requestCode==100&&resultCode==10){
			UserInfoBean userinfobean=(UserInfoBean) data.getExtras().getSerializable("data");
			sendHandlerMessage(handler, 1, userinfobean);
		}
	}
	
	private void intoTeam() {
		String className;
		// The CLIENTS app type opens the user team list; every other type opens a team screen
		// named by string.
		if (AppBean.AppType.CLIENTS == CysaBexApp.getAppType()) {
			className = UserTeamListActivity.class.getName();
		} else {
			className = "com.cysabex.m.relationship.activity.MyTeamActivity";
		}
		ActivityUtils.startActivity(getActivity(), className, null);
	}
	
	private void intoFunctionActivity() {
		String className;
		// The same app-type split as intoTeam, choosing between two function screens by class
		// name.
		if (AppBean.AppType.CLIENTS == CysaBexApp.getAppType()) {
			className = "com.summit.s.activity.FunctionActivity";
		} else {
			className = "com.summit.m.activity.FunctionActivity";
		}
		ActivityUtils.startActivity(getActivity(), className, null);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Logs each start of the fragment to standard output.
		System.out.println(PersonalCenterFragment.class.getName() + "::onStart");
	}
}
