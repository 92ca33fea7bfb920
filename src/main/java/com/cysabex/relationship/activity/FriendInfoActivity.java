/*
 * Shows another user's profile and the actions the viewer may take on that relationship. initData
 * asks UserShipBo for the user's details. The untagged success callback passes the result through
 * handler, so succeed fills the header, the list values, the custom-field rows and the post rows
 * on the handler's thread. validateShipType stores a relationship code in delete, and that code
 * later decides which ship service setHttpBeg uses when the delete button is confirmed. Tagged
 * success callbacks either close the screen with a result or hide the default-salesman button.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.activity.WebViewActivity;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.others.imageselector.ImageSelectorUtils;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.DownloadFileUtil;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.personalcenter.activity.CompanyActivity;
import com.cysabex.personalcenter.bean.DefineInfoListBean;
import com.cysabex.personalcenter.bean.PostBean;
import com.cysabex.relationship.adapter.FriendInfoAdapter;
import com.cysabex.relationship.bean.DataAuditFlagBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.BusinessShipBo;
import com.cysabex.relationship.bo.ColleagueShipBo;
import com.cysabex.relationship.bo.FriendsShipBo;
import com.cysabex.relationship.bo.UserShipBo;
import com.cysabex.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 查看他人资料
 */

public class FriendInfoActivity extends BaseTitleActivity implements BaseService.ServiceListener {

	private RatingBar ratingbar;
	private ImageView info, performance, conmon_head, sex,bg_image;
	private TextView name;
	private ListView listView;
	private Button salesman;
	private String[] leftTitles;
	private UserInfoBean mUser;
	/**
	 * Nine display values, paired row by row with leftTitles. succeed writes indices 0 to 8 before
	 * setAdapter hands this same array to FriendInfoAdapter.
	 */
	private String[] rightTitles = new String[9];
	private FriendInfoAdapter friendInfoAdapter;
	private RelativeLayout rl_Relevant;
	private Button bt_delete;
	private UserShipBo shipBo;
	/**
	 * Relationship code set by validateShipType: 1 friend, 2 salesman or customer, 3 team member
	 * in the CLIENTM app type. It is passed to setHttpBeg when deletion is confirmed.
	 */
	private int delete;
	private View footView;
	private View headView;
	/**
	 * Running index given to each custom-field row. It matches the row's position in infoType and
	 * infoContent because both lists are appended right after the tag is set.
	 */
	private int tag;
	private RelativeLayout team_post_relativelayout,terrace_post_relativelayout;
	private RelativeLayout create_team_post_relativelayout;
	private LinearLayout terrace_post_linearlayout, new_add_message_linearlayout; //平台岗位
	private TextView team_post_left_text, team_post_right_text,
			terrace_post_left_text, terrace_post_right_text;
	private RelativeLayout data_audit_relativelayout;
	private TextView create_team_post_left_text, create_team_post_right_text,data_audit_text,data_audit_time;//   创建团队岗位
	private View data_audit_view_line;
	/**
	 * Launch extras. The "userID" value is read here both to load the profile and to compare
	 * against the login user's sales id.
	 */
	private Bundle bundle;
	/**
	 * infoType and infoContent are parallel lists: the same index holds one custom field's type id
	 * and its value.
	 */
	private List<String> infoType = new ArrayList<String>();
	private List<String> infoContent = new ArrayList<String>();
	private ImageView to_profession_develop_iv;
	/**
	 * Label shown in the audit row when the user carries no audit flag.
	 */
	private String notAudit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.personal_info_activity);//设置显示的页面
	}

	@Override
	protected void setListener() {
		conmon_head.setOnClickListener(this); // 头像
		rl_Relevant.setOnClickListener(this); //资料权限
		bt_delete.setOnClickListener(this); // 删除
		salesman.setOnClickListener(this); // 设置默认业务员
		performance.setOnClickListener(this); //个人绩效
		info.setOnClickListener(this); //查看二维码
		to_profession_develop_iv.setOnClickListener(this); //职业发展
		data_audit_relativelayout.setOnClickListener(this);//资料审核
		// The header view occupies position 0, so list positions are one past the array index.
		// Position 4 lands on rightTitles[3] (telephone), and 5, 7 and 8 land on indices 4, 6 and
		// 7. Position 9 is the empty last entry, which opens the user's dynamics.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 4) {//电话
					CommonUtils.callMobilePhoneTo(mUser.getTelephone(),
							parent.getContext());
				} else if (position == 5) {//邮箱
					CommonUtils.emailTo(mUser.getMailbox(),
							parent.getContext());
				} else if (position == 7) {//公司名称
					// The company screen receives the id under "user_ID", while the dynamics
					// screen below receives it under "userId".
					Bundle bundle=new Bundle();
					bundle.putString("user_ID", mUser.getUserId());
					ActivityUtils.startActivity(FriendInfoActivity.this, CompanyActivity.class,bundle);
				} else if (position == 8) {//地址
					CommonUtils.addressShowInMapOrCopy(
							mUser.getContactAddress(), parent.getContext());
				} else if (position == 9) {//动态
					Bundle bundle = new Bundle();
					bundle.putString("userId", mUser.getUserId());
					bundle.putString("userName", mUser.getUserName());
					ActivityUtils.startActivity(parent.getContext(), DynamicActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// The profile id arrives under "userID". The result comes back asynchronously through
		// onRequestServiceSuccess(Object), not as a return value.
		bundle = getIntent().getExtras();
		shipBo = new UserShipBo(this, this);
		shipBo.getFriendsInfo(bundle.getString("userID"));
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.user_detail_listview);//列表
		// Row labels from a string array. The adapter pairs them with rightTitles by index.
		leftTitles = getResources().getStringArray(R.array.he_message_title);
		
		headView = LayoutInflater.from(this).inflate(
				R.layout.user_conmon_head, null);//头布局
		footView = LayoutInflater.from(this).inflate(
				R.layout.userrevise_new_footview, null);//尾布局
		rl_Relevant = (RelativeLayout) footView.findViewById(R.id.rl_Relevant);
		bt_delete = (Button) footView.findViewById(R.id.bt_delete);
		salesman = (Button) footView.findViewById(R.id.set_default_salesman);
		performance = (ImageView) headView
				.findViewById(R.id.to_performance_iv);
		info = (ImageView) headView.findViewById(R.id.to_card_iv);
		bg_image = (ImageView) headView.findViewById(R.id.bg_image);
		
		// Header and footer are attached here, before succeed calls setAdapter. On older Android
		// releases ListView requires headers to be added before the adapter is set.
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		
		new_add_message_linearlayout = (LinearLayout) footView
				.findViewById(R.id.new_add_message_linearlayout);
		data_audit_view_line = footView
				.findViewById(R.id.data_audit_view_line);
		data_audit_relativelayout = (RelativeLayout) footView
				.findViewById(R.id.data_audit_relativelayout);
		data_audit_text = (TextView) footView
				.findViewById(R.id.data_audit_text);
		data_audit_time = (TextView) footView
				.findViewById(R.id.data_audit_time);
		
		terrace_post_linearlayout = (LinearLayout) headView
				.findViewById(R.id.friend_info_terrace_post_linearlayout);
		terrace_post_relativelayout = (RelativeLayout) headView
				.findViewById(R.id.friend_info_terrace_post_relativelayout);
		team_post_relativelayout = (RelativeLayout) headView
				.findViewById(R.id.friend_info_team_post_relativelayout);
		create_team_post_relativelayout = (RelativeLayout) headView
				.findViewById(R.id.friend_info_create_team_post_relativelayout);
		
		terrace_post_left_text = (TextView) headView
				.findViewById(R.id.friend_info_terrace_post_left_text);
		terrace_post_right_text = (TextView) headView
				.findViewById(R.id.friend_info_terrace_post_right_text);
		team_post_left_text = (TextView) headView
				.findViewById(R.id.friend_info_team_post_left_text);
		team_post_right_text = (TextView) headView
				.findViewById(R.id.friend_info_team_post_right_text);
		create_team_post_left_text = (TextView) headView
				.findViewById(R.id.friend_info_create_team_post_left_text);
		create_team_post_right_text = (TextView) headView
				.findViewById(R.id.friend_info_create_team_post_right_text);

		ratingbar = (RatingBar) headView.findViewById(R.id.heart_ratingbar);//满意程度
		// Header widgets that the shared layout keeps hidden by default are made visible for this
		// screen.
		ratingbar.setVisibility(View.VISIBLE); 
		name = (TextView) headView.findViewById(R.id.friend_detail_name_tv);//姓名
		name.setVisibility(View.VISIBLE);
		sex = (ImageView) headView.findViewById(R.id.sex);//性别
		sex.setVisibility(View.VISIBLE);
		conmon_head = (ImageView) headView.findViewById(R.id.conmon_head);//头像
		info = (ImageView) headView.findViewById(R.id.to_card_iv);//名片
		info.setVisibility(View.VISIBLE);
		to_profession_develop_iv = (ImageView) headView.findViewById(R.id.to_profession_develop_iv);//职业发展
		TextView view = (TextView) headView.findViewById(R.id.user_detail_company_position_tv);
			
		// 如果是工作台版本，需要添加个人绩效
		if (AppBean.AppType.CLIENTC != CysaBexApp.getAppType()) {
			// Performance and career buttons appear only for app types other than CLIENTC, and
			// then only for two industry type codes. In every other case they keep the layout's
			// visibility.
			if ("12".equals(CysaBexApp.getBaseInfo().getIndustrytype()) || "1".equals(CysaBexApp.getBaseInfo().getIndustrytype())) {
				ImageView performance = (ImageView) headView.findViewById(R.id.to_performance_iv);
				performance.setVisibility(View.VISIBLE);
				to_profession_develop_iv.setVisibility(View.VISIBLE);
				performance.setOnClickListener(this);
			    performance.setImageResource(R.drawable.friend_performance);
			}
		}

	}

	/** 拿到这个人的信息过后要做的事儿 */
	protected void succeed() {
		addTitleContent(mUser.getUserName(), null);
		// Fills the values in the order the list rows expect. Index 8 is left empty so the
		// dynamics row shows a label with no value.
		rightTitles[0] = mUser.getSignature();//个人签名
		rightTitles[1] = mUser.getTag();//标签
		rightTitles[2] = mUser.getRealUserName();//真实姓名
		rightTitles[3] = mUser.getTelephone();//手机号码
		rightTitles[4] = mUser.getMailbox();//邮箱
		rightTitles[5] = mUser.getCity();//城市
		rightTitles[6] = mUser.getCompanyName();//公司名称
		rightTitles[7] = mUser.getContactAddress();//联系地址
		rightTitles[8] = "";

		ImageBean imageben=mUser.getbImageVO();
		if (imageben!=null)
		{
			// A cached background image is decoded from disk only when its path is set and the
			// file exists. Otherwise it is downloaded from the other-files bucket straight into
			// bg_image.
			if (imageben.getImageLocalPath()!=null&&new File(imageben.getImageLocalPath()).exists())
			{
				bg_image.setImageBitmap(BitmapFactory.decodeFile(imageben.getImageLocalPath()) );
			}else {
				DownloadFileUtil.getInstance().downloadImage(bg_image, mUser.getbImageVO().getImagePath(),
						FileOssManager.OSSBucketType.OthersBucket);
			}
		}
		// 设置头像
		conmon_head.setImageBitmap(UserHeadImageService.getInstance().getUserHeadImage(this,handler,mUser.getUserId()));
		name.setText(mUser.getUserName());
		// A sex value of 0 shows the women icon, and any other value shows the men icon.
		if (mUser.getSex() == 0) {
			sex.setBackgroundResource(R.drawable.women_icon);
		} else {
			sex.setBackgroundResource(R.drawable.men_icon);
		}
		ratingbar.setRating(mUser.getStarLevel());
		
		// Must run before the footer is used, since it chooses the delete label, sets delete and
		// may reveal the salesman and audit rows.
		validateShipType(mUser.getShipType());

		// A role of "1" hides the performance icon even if initView made it visible.
		if ("1".equals(mUser.getRole())) {
			performance.setVisibility(View.GONE);
		}
		// 自定义信息
		if (mUser.getUserDefineInfoBeLists().size() > 0) {
			for (int i = 0; i < mUser.getUserDefineInfoBeLists().size(); i++) {
				List<DefineInfoListBean> list = (mUser
						.getUserDefineInfoBeLists().get(i)).getDefineInfoList();
				for (int j = 0; j < list.size(); j++) {
					String name = list.get(j).getInfoName();
					String content = list.get(j).getInfoValue();
					String infType = list.get(j).getTypeId();
					LinearLayout layout = (LinearLayout) LayoutInflater.from(
							this).inflate(R.layout.new_add_messag_view_layout,
							null);
					LinearLayout new_add_linearlayout = (LinearLayout) layout
							.findViewById(R.id.new_add_linearlayout);
					TextView new_add_text_name = (TextView) layout
							.findViewById(R.id.new_add_text_name);
					TextView new_add_text_value = (TextView) layout
							.findViewById(R.id.new_add_text_value);
					View max_line = layout
							.findViewById(R.id.new_add_big_view_line);
					View min_line = layout
							.findViewById(R.id.new_add_little_view_line);
					// The last row of a group shows the wide divider, and the others show the
					// narrow one, which visually separates the groups.
					if (j == list.size() - 1) {
						max_line.setVisibility(View.VISIBLE);
					} else {
						min_line.setVisibility(View.VISIBLE);
					}
					new_add_text_name.setText(name);
					new_add_text_value.setText(content);
					// A click on this row reaches viewClick, which reads this tag back to find the
					// field's type and value.
					new_add_linearlayout.setTag(tag);//在infoType、infoContent中的下标
					new_add_linearlayout.setOnClickListener(this);
					new_add_message_linearlayout.addView(layout);
					tag++;
					infoType.add(infType);
					infoContent.add(content);
				}
			}
		}

		// Each of the three posts may be null, and its texts are set only when present.
		PostBean terracePost = mUser.getPlatformPosition();//平台岗位
		PostBean teamPost = mUser.getTeamPosition();//团队岗位
		PostBean createTeamPost = mUser.getManageTeamPosition();//管理团队岗位
		if (null != terracePost) {//平台岗位
			terrace_post_left_text.setText(terracePost.getOrganizeName());//什么平台
			terrace_post_right_text.setText(terracePost.getPositionName());//该平台的什么岗位
		} 
		if (null != teamPost) {//团队岗位
			team_post_left_text.setText(teamPost.getOrganizeName());
			team_post_right_text.setText(teamPost.getPositionName());
		}
		if (null != createTeamPost) {//管理团队岗位
			create_team_post_left_text.setText(createTeamPost.getOrganizeName());
			create_team_post_right_text.setText(createTeamPost.getPositionName());
		}
		
		// 如果是销客客户版本，需要隐藏我的岗位
		if (CysaBexApp.getAppType() != AppBean.AppType.CLIENTC) {
			if (terracePost==null&&teamPost==null&&createTeamPost==null) {//全部为空就整体隐藏
				terrace_post_linearlayout.setVisibility(View.GONE);
			} else {
				terrace_post_linearlayout.setVisibility(View.VISIBLE);
				if (terracePost==null) {
					terrace_post_relativelayout.setVisibility(View.GONE);
				}
				if (teamPost==null) {
					team_post_relativelayout.setVisibility(View.GONE);
				}
				if (createTeamPost==null) {
					create_team_post_relativelayout.setVisibility(View.GONE);
				}
			}
		}

		setAdapter();//加载数据
	}

	private void setAdapter() {
		// The adapter is built only once. Later calls just refresh it, because rightTitles is
		// filled in place.
		if (friendInfoAdapter == null) {//第一次为空
			friendInfoAdapter = new FriendInfoAdapter(this, leftTitles,
				rightTitles);
			listView.setAdapter(friendInfoAdapter);
		}
		friendInfoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void viewClick(View v) {
		// Base bundle carrying the user's id and name, used by the rl_Relevant, performance and QR
		// branches. Several other branches build their own bundle instead.
		Bundle bundle = new Bundle();
		bundle.putString("user_ID", mUser.getUserId());//用户ID
		bundle.putString("userName",mUser.getUserName());//用户名
		int i = v.getId();
		if (i == R.id.conmon_head) {// 查看头像
			ImageSelectorUtils.showUserHead(this, mUser.getUserId());
		} else if (i == R.id.rl_Relevant) {//资料权限
			bundle.putSerializable("userInfo", mUser);
			ActivityUtils.startActivity(this, FriendDataActivity.class, bundle);
		} else if (i == R.id.bt_delete) {// 删除
			DialogUtils.showdelDialog(
					this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.sure_delete),
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// Uses the code chosen by validateShipType, so the relationship
							// removed matches the label shown on the button.
							setHttpBeg(delete);
							sweetAlertDialog.dismiss();
						}
					});
		} else if (i == R.id.bt_delete) {// 会员删除
			Toast.makeText(this,
					getResources().getString(R.string.this_function_temporary_not_support), Toast.LENGTH_SHORT).show();
		} else if (i == R.id.to_performance_iv) {// 个人绩效
			bundle.putString("team",
					getResources().getString(R.string.team_performance));
			bundle.putString("performance",
					getResources().getString(R.string.he_performance));
			bundle.putString("Role", mUser.getRole());
			// The target activity is named by a class-name string rather than a class reference.
			ActivityUtils.startActivity(this,
					"com.summit.performance.activity.MyGradeActivity", bundle);
		} else if (i == R.id.set_default_salesman) {// 默认业务员
			DialogUtils.showConfirmDialog(
					this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.sure_set_default_salesman),
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// Code 4 makes setHttpBeg call addShip on a BusinessShipBo instead of
							// deleting anything.
							setHttpBeg(4);
							sweetAlertDialog.dismiss();
						}
					});
		} else if (i == R.id.to_card_iv) {// 查看二维码
			bundle.putString(WebViewActivity.BUNDLE_TITLE,
					getResources().getString(R.string.friend_personer_card));
			bundle.putString(
					WebViewActivity.BUNDLE_SHARE_TITLE,
					mUser.getUserName()
							+ getResources().getString(
									R.string.friend_qrcode_share_title));
			bundle.putString(
					WebViewActivity.BUNDLE_SHARE_DESCRIPTION,
					getResources().getString(
							R.string.friend_qrcode_share_description));
			// The card page URL carries the viewed user's id, the industry type and the app type
			// number as query parameters.
			bundle.putString("url", CysaBexConstant.NETWORK_URL_INTER()
					+ "/020020?userId=" + mUser.getUserId() + "&categoryId="
					+ CysaBexApp.getBaseInfo().getIndustrytype() + "&appType="
					+ CysaBexApp.getBaseInfo().getAppTypeNum());
			ActivityUtils.startActivity(this, WebViewActivity.class, bundle);
		} else if (i == R.id.new_add_linearlayout) {// 自定义字段
			// The tag is the index set in succeed. The field's type id selects the action, and any
			// unlisted type does nothing.
			int tagItem = (Integer) v.getTag();
			String typeID = infoType.get(tagItem);
			if ("phone".equals(typeID)) {// 电话
				CommonUtils.callMobilePhoneTo(infoContent.get(tagItem), this);//拨打电话
			} else if ("telephone".equals(typeID)) {// 座机
				CommonUtils.callTo(infoContent.get(tagItem), this);//拨打电话
			} else if ("email".equals(typeID)) {// 邮箱
				CommonUtils.emailTo(infoContent.get(tagItem), this);
			} else if ("address".equals(typeID)) {// 地址
				CommonUtils.addressShowInMapOrCopy(infoContent.get(tagItem),this);
			} else if ("url".equals(typeID)) {// 网址
				CommonUtils.whetherOpenThisLink(this, infoContent.get(tagItem));
			}
		} else if (i == R.id.data_audit_relativelayout) {// 资料审核
			Bundle bund = new Bundle();
			// An empty markId is sent when the user has no audit flag. Request code 102 is matched
			// in onActivityResult.
			bund.putString("markId",mUser.getDataAuditFlagBean() == null ? "" : mUser.getDataAuditFlagBean().getMarkId());
			bund.putString("userId", mUser.getUserId());
			ActivityUtils.startActivityForResult(this, DataAuditFlagActivity.class, bund, 102);
		} else if (i == R.id.to_profession_develop_iv) {// 职业发展
			Bundle budle=new Bundle();
			budle.putBoolean("isProfession", true);
			// The career page receives both the login user's id and the viewed user's id.
			budle.putString("url", CysaBexConstant.NETWORK_URL_INTER()
					+ "/professionList?userId="+CysaBexApp.getLoginUserId()
					+"&toUserId="+mUser.getUserId());
			ActivityUtils.startActivity(this,WebViewActivity.class,budle);
		} 
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// Forwards the fetched profile to handler as message 1, so succeed runs in handleMessage
		// on the thread that created the handler.
		Message message = handler.obtainMessage();
		message.what = 1;
		message.obj = obj;
		message.sendToTarget();
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity. Message 1
	 * carries the profile.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mUser = (UserInfoBean) msg.obj;
				succeed();
				break;
			// The head-image service is given this handler in succeed. Message 3004 carries the
			// bitmap it delivers later.
			case 3004://头像加载
				conmon_head.setImageBitmap((Bitmap)msg.obj);
				break;
			}
		}
	};
	
	@Override
	public void onRequestServiceFailed(Exception exception) {}

	// 关系操作成功
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Tag 2 returns result code 200 and closes the screen. Tag 5 hides the default-salesman
		// button. Any other tag is ignored.
		switch (requestTag) {
		case 2:
			setResult(200);
			finish();
			break;
		case 5:
			salesman.setVisibility(View.GONE);
			break;
		}
	}

	/** 根据关系类型删除关系，或设置默认业务员 */
	private void setHttpBeg(int delete) {
		UserShipBo shipBo = null;
		// Codes 1 to 3 pick the friends, business or colleague service to delete through. Code 4
		// picks the business service for the add call below.
		switch (delete) {
		case 1:
			shipBo = new FriendsShipBo(this, this);
			break;
		case 2:
			shipBo = new BusinessShipBo(this, this);
			break;
		case 3:
			shipBo = new ColleagueShipBo(this, this);
			break;
		case 4:
			shipBo = new BusinessShipBo(this, this);
			break;
		}
		// Only code 4 adds a relationship. Every other code deletes the one with the viewed user.
		if (delete == 4) {
			shipBo.addShip(mUser.getUserId());
		} else {
			shipBo.deleteShip(mUser.getUserId());
		}
	}

	/** 对人员进行验证 判断应该对他展示的是什么 */
	private void validateShipType(UserInfoBean.UserShipType type) {
		// The branches are tested in order, so friend, salesman and customer take precedence. The
		// membership branch applies only in the CLIENTM app type.
		if (type == UserInfoBean.UserShipType.Ship_Friend) {// 好友
			bt_delete.setText(getResources().getString(R.string.delete_friend));
			delete = 1;
		} else if (type == UserInfoBean.UserShipType.Ship_Business) {// 业务员
			 delete = 2;// 删除关系
			 bt_delete.setText(getResources().getString(R.string.delete_salesman));
			// The set-default button appears only when the viewed user is not already the login
			// user's default salesman.
			if (!bundle.getString("userID").equals(LoginUserBean.getInstance().getSalesId())) {// 不能是默认业务员
				salesman.setText(getResources().getString(R.string.set_default_salesman));
				salesman.setVisibility(View.VISIBLE);
			}
		} else if (type == UserInfoBean.UserShipType.Ship_Customer) {// 客户
			delete = 2;
			bt_delete.setText(getResources().getString(R.string.detele_client));
		} else if ((CysaBexApp.getAppType() == AppBean.AppType.CLIENTM)// 销客管理版特殊处理
				&& ((mUser.getShipType() == UserInfoBean.UserShipType.Ship_Member// 会员
						|| mUser.getShipType() == UserInfoBean.UserShipType.Ship_ColleageAndMember// 同事与会员
						|| mUser.getShipType() == UserInfoBean.UserShipType.Ship_BossAndMemer // 上下级与会员
				|| mUser.getShipType() == UserInfoBean.UserShipType.Ship_ColleageAndMemberAndBoss))) {// 同事、上下级与会员
			// 销客管理版显示资料审核
			data_audit_view_line.setVisibility(View.VISIBLE);
			data_audit_relativelayout.setVisibility(View.VISIBLE);
			notAudit = getResources().getString(R.string.not_audit);
			if(mUser.getDataAuditFlagBean() !=null){
				data_audit_text.setText(mUser.getDataAuditFlagBean().getMarkName()); //现在的标记
				// A verify date of "0" leaves the time blank. Any other value is parsed as a long
				// and formatted by TimeUtils.changeTimeMm.
				if("0".equals(mUser.getDataAuditFlagBean().getVerifyDate())){ //最后标记时间
					data_audit_time.setText("");
				}else{
					data_audit_time.setText(TimeUtils.changeTimeMm(Long
							.valueOf(mUser.getDataAuditFlagBean()
									.getVerifyDate())));
				}
			}else{
				data_audit_text.setText(notAudit);
				data_audit_time.setText("");
			}
			// Code 3 removes the member from the team through ColleagueShipBo.
			delete = 3;
			bt_delete.setText(getResources().getString(R.string.remove_team));
		} else {
			// No matching relationship hides the delete button, and delete keeps its earlier
			// value.
			bt_delete.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an audit result (request 102, result 202) is handled. The flag bean sits under
		// "bean" inside a bundle extra that is also named "bean".
		if(requestCode == 102 && resultCode == 202){
			Bundle bund  = data.getBundleExtra("bean");
			if(bund !=null){
				DataAuditFlagBean FlagBean  =(DataAuditFlagBean)bund.getSerializable("bean");
				// A user with no flag adopts the returned bean. The mark id is then copied, and
				// the texts are updated with the same "0"-date rule as validateShipType.
				if (mUser.getDataAuditFlagBean() == null) {
					mUser.setDataAuditFlagBean(FlagBean);
				}
				mUser.getDataAuditFlagBean().setMarkId(FlagBean.getMarkId());
				data_audit_text.setText(FlagBean.getMarkName());
				if("0".equals(FlagBean.getVerifyDate())){
					data_audit_time.setText("");
				}else{
					data_audit_time.setText(TimeUtils.changeTimeMm(Long
							.valueOf(FlagBean.getVerifyDate())));
				}
			}
		}
	}
}
