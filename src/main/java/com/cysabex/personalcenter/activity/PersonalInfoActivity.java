/*
 * Shows and edits the signed-in user's profile. The profile arrives as a UserInfoBean in the
 * launching intent's "data" extra and is held in `user` for the whole screen. The screen is a
 * ListView whose rows come from PersonageInfoAdapter, with a header for the avatar, background and
 * posts, and a footer for password, account binding and user-defined info groups. Taps open editor
 * activities with numbered request codes. onActivityResult copies each returned value into `user`,
 * updates the adapter or footer, and calls submitter so the caller receives the changed user under
 * result code 10. Avatar and background images go through pick, optional crop, show, then upload.
 */
package com.cysabex.personalcenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.microsoft.onedrivesdk.picker.IPicker;
import com.microsoft.onedrivesdk.picker.Picker;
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
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.DownloadFileUtil;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.utils.UploadFileUtil;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.ProcessImageView;
import com.cysabex.map.activity.MapLocationActivity;
import com.cysabex.personalcenter.adapter.PersonageInfoAdapter;
import com.cysabex.personalcenter.bean.DefineInfoListBean;
import com.cysabex.personalcenter.bean.PostBean;
import com.cysabex.personalcenter.bean.ThirdAuthorizationInfoBean;
import com.cysabex.personalcenter.bean.UserDefineInfoBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.UserInfoBo;
import com.cysabex.standard.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 * 
 */
public class PersonalInfoActivity extends BaseTitleActivity implements
		BaseService.ServiceListener, UploadFileUtil.UpLoadFileListener, AdapterView.OnItemClickListener,
		PersonageInfoAdapter.MapClickCallBack {

	private static final String ONEDRIVE_APP_ID = "YOUR_ONEDRIVE_APP_ID";

	/**
	 * Target background size in pixels. cutImage crops to this size, and bg_scale is derived from
	 * it.
	 */
	public static int bg_image_width = 640;
	/**
	 * Target background height. 640/450 is about 1.422.
	 */
	public static int bg_image_height = 450;
	/**
	 * Avatars must be square with this side length. A 300x300 pick counts as already fitting and
	 * can skip cropping.
	 */
	public static int headImageSize = 300;

	// 背景图缩放比例
	public static double bg_scale = Double
			.parseDouble(StringUtils.myRound((double) bg_image_width
					/ bg_image_height, 2));

	/**
	 * Request code for MapLocationActivity. onActivityResult matches it with the literal 102.
	 */
	public static final int MAPRESULTCODE = 102;
	private ImageView ivUserHead;

	private ProcessImageView ivBackGround;

	private Bitmap headBitmap;
	private String headFilePath;
	private String backgroundFilePath;
	private ListView listView;

	/**
	 * List row titles keyed 0..n-1 in the order of R.array.user_data_list_c. Because the ListView
	 * has a header at position 0, list position p uses key p-1.
	 */
	public Map<Integer, String> mData = null;
	private View mHead;
	private View mFooter;

	private RelativeLayout changePassword;
	private PersonageInfoAdapter userReviseAdapter;
	private String[] leftTitles;

	private UserInfoBean user;

	private UserInfoBo userInfoBo;

	/**
	 * Passed to setViews from initView as the first tag index for user-defined rows. It is never
	 * assigned, so it stays 0.
	 */
	private int tag;

	/**
	 * The launching intent's extras. mapClick later adds the start location to this same Bundle
	 * before passing it to the map screen.
	 */
	private Bundle bundle;

	private RelativeLayout correlationBinding;
	private ThirdAuthorizationInfoBean thirdInfo;
	private View correlation_binding_view_line;
	private ImageView binding_wei_xin;
	private RelativeLayout new_add_message_button;

	private boolean sw = true;

	private RelativeLayout fotter_top_description_relative;
	private View new_add_message_top_view_line;

	/**
	 * Copies of the user-defined info items, in the same order as their rows in
	 * new_add_message_layout. A row's view tag is its index in this list, so this list and the
	 * layout must be cleared and rebuilt together.
	 */
	private List<DefineInfoListBean> itemLists = new ArrayList<DefineInfoListBean>();

	private LinearLayout new_add_message_layout;

	private LinearLayout terrace_post_linearlayout;

	private RelativeLayout terrace_post_relativelayout;

	private TextView terrace_post_left_text;

	private TextView terrace_post_right_text;

	private RelativeLayout team_post_relativelayout;

	private TextView team_post_left_text;

	private TextView team_post_right_text;

	private RelativeLayout create_team_post_relativelayout;

	private TextView create_team_post_left_text;

	private TextView create_team_post_right_text;

	/**
	 * 1 while an avatar is being picked, 2 while a background is being picked. viewClick sets it,
	 * and validateImage, cutImage and showImage branch on it, because the image-picker result
	 * carries no image type.
	 */
	private int selectImageType;

	private ScrollView transparency_scrollview;

	private ImageView background_surface_profession_develop_iv;

	private RelativeLayout head_buttom_description_relative;

	/**
	 * OneDrive拾取器
	 */
	private IPicker mPicker;

	/**
	 * Moves service and loader callbacks onto the main thread. what=1 and what=2 come from the two
	 * onRequestServiceSuccess overloads, 3 carries background upload progress as a numeric String,
	 * and 3004 carries a Bitmap for the avatar view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				String version = (String) msg.obj;
				if ("200".equals(version)) {

				} else {

				}
				break;
			case 2:
				// Status returned by the request whose result arrives as what=2. "200" sets the
				// activity result, "307" shows the phone-exists message, and any other value shows
				// the update-failed message.
				String forgetcode = (String) msg.obj;
				if ("200".equals(forgetcode)) {
					submitter();
				} else if ("307".equals(forgetcode)) {
					showToast(getResources().getString(R.string.exist_phone));
				} else {
					showToast(getResources().getString(
							R.string.cysabex_updata_usercentermessege_fail));
				}
				break;
			case 3:
				// Integer.parseInt throws NumberFormatException if the payload is not a plain
				// integer string.
				ivBackGround.setProgress(Integer.parseInt((String) msg.obj));
				break;

			case 3004:
				ivUserHead.setImageBitmap((Bitmap) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// By Java precedence this reads (302 == requestCode && resultCode == 600) || resultCode ==
		// 700, so result 700 enters this branch for any request code. The returned user replaces
		// the field, and the adapter is dropped so setAdapter builds a new one bound to that
		// object.
		if (302 == requestCode && resultCode == 600 || resultCode == 700) {
			// data must be non-null with a "data" extra, or this line throws NullPointerException.
			user = (UserInfoBean) data.getExtras().getSerializable("data");
			setResult(10, data);
			userReviseAdapter = null;
			setAdapter();

		} else if (requestCode == 2001) {
			if (resultCode == RESULT_OK) {
				// 多张照片
				ArrayList<String> imagePaths = data
						.getStringArrayListExtra("select_result");
				// Each selected path is validated in turn. With the single-image picker this list
				// holds at most one entry.
				for (String imagePath : imagePaths) {
					validateImage(Uri.fromFile(new File(imagePath)));
				}
			} else if (resultCode == 1) {
				// 单张照片
				String imagePath = data
						.getStringExtra("select_result");
				// The single-image result is a URI string, not a file path, so it is parsed
				// instead of wrapped with Uri.fromFile.
				validateImage(Uri.parse(imagePath));
			} else {
				// 删除无用的图片Uri
				if (ImageUtils.imageUriFromCamera != null) {
					// Picking was cancelled or failed, so the URI prepared for a camera shot is
					// released.
					ImageUtils.deleteImageUri(this,
							ImageUtils.imageUriFromCamera);
				}
			}
		} else if (requestCode == 3003) {
			// Any result other than cancel counts as a finished crop. The cropped image is read
			// from the shared ImageUtils.cropImageUri rather than from the result intent.
			if (resultCode != RESULT_CANCELED) {
				// 显示裁剪后的图
				showImage(ImageUtils.cropImageUri);
			} else {
				// 删除无用的图片Uri
				if (ImageUtils.cropImageUri != null) {
					ImageUtils.deleteImageUri(this, ImageUtils.cropImageUri);
				}
			}
		} else if (102 == requestCode && resultCode == 600) {
			// 位置

			if (data.getExtras().getParcelable("latlng") != null) {
				// The map screen returned a point. Latitude, longitude and address are written to
				// both the user and the adapter so the address row and a later mapClick agree.
				LatLng latLng = data
						.getExtras().getParcelable("latlng");
				user.setLatitude(latLng.latitude);
				user.setLongitude(latLng.longitude);
				user.setContactAddress(data.getExtras().getString("address"));
				userReviseAdapter.address(
						data.getExtras().getString("address"),
						latLng.latitude,
						latLng.longitude);
			} else {
				// No point came back, so the location is cleared to 0/0 with an empty address.
				// mapClick treats 0 coordinates as having no start location.
				user.setLatitude(0);
				user.setLongitude(0);
				user.setContactAddress("");
				userReviseAdapter.address("", 0, 0);

			}
			// Sends the profile with false as the second argument. Row 11 is then redrawn in place
			// rather than refreshing the whole list.
			userInfoBo.setPersonalInfo(user, false);
			singleRefreshData(11, listView);
		} else if (requestCode == 200 && resultCode == 300) {
			if (data.getBundleExtra("thirdInfoBean") != null) {
				ThirdAuthorizationInfoBean thirdInfoBean = (ThirdAuthorizationInfoBean) data
						.getBundleExtra("thirdInfoBean").getSerializable(
								"thirdInfoBean");
				// The binding screen's result replaces the third-party info. The WeChat icon shows
				// the unbound image only when getWechat() is exactly "0".
				user.setThirdAuthorizationInfoBean(thirdInfoBean);
				thirdInfo = user.getThirdAuthorizationInfoBean();
				if ("0".equals(thirdInfo.getWechat())) {
					binding_wei_xin.setImageResource(R.drawable.no_weixin);
				} else {
					binding_wei_xin.setImageResource(R.drawable.weixin);
				}
				submitter();
			}
		} else if (requestCode == 107 && resultCode == 207) {
			if (data.getBundleExtra("newInfoBean") != null) {
				DefineInfoListBean newInfoBean = (DefineInfoListBean) data
						.getBundleExtra("newInfoBean").getSerializable(
								"newInfoBean");
				// A null tag becomes "" so equals can be called on it. It then matches only items
				// whose tag is also "", never items with a null tag.
				String flag = newInfoBean.getInfoTag();
				if (flag == null) {
					flag = "";
				}
				// Adds a new item. The first group holding any item with the same tag gets the
				// item appended. For example, a new item tagged "work" joins the group that
				// already has a "work" item, and the footer is rebuilt and the method returns. If
				// no group matches, or the user has no groups yet, the code falls through and
				// creates a new group.
				List<UserDefineInfoBean> userDefineInfoBeLists = user.getUserDefineInfoBeLists();
				if (userDefineInfoBeLists != null) {
					for (int i = 0; i < userDefineInfoBeLists.size(); i++) {
						List<DefineInfoListBean> list = userDefineInfoBeLists
								.get(i).getDefineInfoList();
						for (int j = 0; j < list.size(); j++) {
							String flagValue = list.get(j).getInfoTag();
							if (flag.equals(flagValue)) {
								list.add(newInfoBean);
								UserDefineInfoBean userDefineInfoBean = userDefineInfoBeLists
										.get(i);
								userDefineInfoBean.setTagName(newInfoBean
										.getInfoTag());
								userDefineInfoBean.setDefineInfoList(list);
								userDefineInfoBeLists.set(i, userDefineInfoBean);
								user.setUserDefineInfoBeLists(userDefineInfoBeLists);
								// Both itemLists and the footer rows are emptied before setViews
								// runs again, because setViews appends to both and numbers row
								// tags from 0.
								itemLists.clear();
								new_add_message_layout.removeAllViews();
								setViews(user, 0);
								submitter();
								return;
							}
						}
					}
				} else {
					userDefineInfoBeLists = new ArrayList<UserDefineInfoBean>();
				}

				// No group had this tag, so a new single-item group is created and appended at the
				// end.
				UserDefineInfoBean userDefInfoBean = new UserDefineInfoBean();
				userDefInfoBean.setTagName(newInfoBean.getInfoTag());
				List<DefineInfoListBean> defineInfoList = new ArrayList<DefineInfoListBean>();
				defineInfoList.add(newInfoBean);
				userDefInfoBean.setDefineInfoList(defineInfoList);

				userDefineInfoBeLists.add(userDefInfoBean);
				user.setUserDefineInfoBeLists(userDefineInfoBeLists);
				itemLists.clear();
				new_add_message_layout.removeAllViews();
				setViews(user, 0);
				submitter();
			}
		} else if (requestCode == 108 && resultCode == 208) {// 编辑自定义个人信息
			if (data.getBundleExtra("newInfoBean") != null) {
				DefineInfoListBean newInfoBea = (DefineInfoListBean) data
						.getBundleExtra("newInfoBean").getSerializable(
								"newInfoBean");
				// Edits an item, found by infoId. If the tag is unchanged the item is replaced in
				// place. If the tag changed the item is removed from its old group, then appended
				// to the first group holding an item with the new tag, or put into a new group if
				// none exists. The lookup assumes the user has groups and the new bean has an
				// infoId.
				String infoId = newInfoBea.getInfoId();
				String infoFlag = newInfoBea.getInfoTag();
				if (infoFlag == null) {
					infoFlag = "";
				}
				List<UserDefineInfoBean> userDefInfoBeLists = user.getUserDefineInfoBeLists();
				for (int i = 0; i < userDefInfoBeLists.size(); i++) {
					List<DefineInfoListBean> list = userDefInfoBeLists.get(i)
							.getDefineInfoList();
					for (int j = 0; j < list.size(); j++) {
						String infId = list.get(j).getInfoId();
						String infFlag = list.get(j).getInfoTag();
						// Same id and same tag: swap in the edited bean at the same position so
						// display order is kept.
						if (infoId.equals(infId) && infoFlag.equals(infFlag)) {
							DefineInfoListBean bean = list.get(j);
							DefineInfoListBean bean1 = newInfoBea;
							list.set(j, bean1);
							UserDefineInfoBean UserBean = userDefInfoBeLists
									.get(i);
							UserBean.setTagName(bean1.getInfoTag());
							UserBean.setDefineInfoList(list);
							userDefInfoBeLists.set(i, UserBean);
							user.setUserDefineInfoBeLists(userDefInfoBeLists);
							itemLists.clear();
							new_add_message_layout.removeAllViews();
							setViews(user, 0);
							submitter();
							return;
						} else if (infoId.equals(infId)
								&& !infoFlag.equals(infFlag)) {
							// The id matches but the tag changed, so the old copy is removed
							// before the new one is placed. This keeps one entry per id.
							list.remove(j);
							UserDefineInfoBean UserBean = userDefInfoBeLists
									.get(i);
							UserBean.setTagName(newInfoBea.getInfoTag());
							UserBean.setDefineInfoList(list);
							userDefInfoBeLists.set(i, UserBean);
							user.setUserDefineInfoBeLists(userDefInfoBeLists);
							List<UserDefineInfoBean> Lists = user.getUserDefineInfoBeLists();
							// Search all groups, including the one just changed, for an item
							// already carrying the new tag.
							for (int m = 0; m < Lists.size(); m++) {
								List<DefineInfoListBean> lists = Lists.get(m)
										.getDefineInfoList();
								for (int k = 0; k < lists.size(); k++) {
									String flagValue = lists.get(k)
											.getInfoTag();
									if (infoFlag.equals(flagValue)) {
										lists.add(newInfoBea);
										UserDefineInfoBean UserdeBean = Lists
												.get(m);
										UserdeBean.setTagName(newInfoBea
												.getInfoTag());
										UserdeBean.setDefineInfoList(lists);
										Lists.set(m, UserdeBean);
										user.setUserDefineInfoBeLists(Lists);
										itemLists.clear();
										new_add_message_layout
												.removeAllViews();
										setViews(user, 0);
										submitter();
										return;
									}
								}

							}
							// No group uses the new tag, so the edited item starts its own group
							// at the end.
							List<DefineInfoListBean> dfinflstb = new ArrayList<DefineInfoListBean>();
							dfinflstb.add(newInfoBea);
							UserDefineInfoBean userDefInBean = new UserDefineInfoBean();
							userDefInBean.setTagName(newInfoBea.getInfoTag());
							userDefInBean.setDefineInfoList(dfinflstb);
							Lists.add(userDefInBean);
							user.setUserDefineInfoBeLists(Lists);
							itemLists.clear();
							new_add_message_layout.removeAllViews();
							setViews(user, 0);
							submitter();
							return;

						}
					}
				}

			}
		} else if (requestCode == 108 && resultCode == 209) {// 删除自定义个人信息
			// Deletes an item by the infoId the editor returned. The first item with that id is
			// removed, and its group is dropped from the user when that leaves the group empty.
			// This keeps empty groups out of the footer.
			if (data.getBundleExtra("infoId") != null) {
				String infID = data.getBundleExtra("infoId").getString(
						"infoId");
				List<UserDefineInfoBean> userDefInfoBeLists = user.getUserDefineInfoBeLists();
				for (int i = 0; i < userDefInfoBeLists.size(); i++) {
					List<DefineInfoListBean> list = userDefInfoBeLists.get(i)
							.getDefineInfoList();
					for (int j = 0; j < list.size(); j++) {
						String inID = list.get(j).getInfoId();
						if (infID.equals(inID)) {
							list.remove(j);
							UserDefineInfoBean UserBean = userDefInfoBeLists
									.get(i);
							UserBean.setDefineInfoList(list);
							if (list.size() > 0) {
								userDefInfoBeLists.set(i, UserBean);
							} else {
								userDefInfoBeLists.remove(i);
							}
							user.setUserDefineInfoBeLists(userDefInfoBeLists);
							itemLists.clear();
							new_add_message_layout.removeAllViews();
							setViews(user, 0);
							submitter();
							return;
						}
					}
				}
			}
		} else if (requestCode == 201 && resultCode == 2011) { // 昵称
			// Plain text edits (201 nickname, 204 tag, 205 signature, 206 real name, 207 phone,
			// 209 city) share one pattern. The returned text, which is null if the editor sent no
			// "updateContent" bundle, goes into the user and the adapter, then the matching list
			// position is redrawn and the result is set.
			String content = obtainCallBackData(data);
			user.setNickName(content);
			userReviseAdapter.setNickName(content);
			singleRefreshData(1, listView);
			submitter();
		} else if (requestCode == 204 && resultCode == 2011) { // 标签
			String content = obtainCallBackData(data);
			user.setTag(content);
			userReviseAdapter.setTag(content);
			singleRefreshData(4, listView);
			submitter();
		} else if (requestCode == 205 && resultCode == 2011) { // 个性签名
			String content = obtainCallBackData(data);
			user.setSignature(content);
			userReviseAdapter.setSignature(content);
			singleRefreshData(5, listView);
			submitter();
		} else if (requestCode == 206 && resultCode == 2011) { // 真实名字
			String content = obtainCallBackData(data);
			user.setRealUserName(content);
			userReviseAdapter.setRealUserName(content);
			singleRefreshData(6, listView);
			submitter();
		} else if (requestCode == 207 && resultCode == 2011) { // 电话号码
			String content = obtainCallBackData(data);
			user.setTelephone(content);
			userReviseAdapter.setTelephone(content);
			singleRefreshData(7, listView);
			submitter();
		} else if (requestCode == 209 && resultCode == 2011) { // 所在城市
			String content = obtainCallBackData(data);
			user.setCity(content);
			userReviseAdapter.setCity(content);
			singleRefreshData(9, listView);
			submitter();
		} else if (requestCode == 210 && resultCode == 2011) { // 联系地址
			String content = obtainCallBackData(data);
			// A typed address has no map point, so the coordinates are reset to 0. Otherwise a
			// later mapClick would open the map at a location that no longer matches the address.
			user.setLatitude(0);
			user.setLongitude(0);
			user.setContactAddress(content);
			userReviseAdapter.address(content, 0, 0);
			singleRefreshData(11, listView);
			submitter();

		} else if (requestCode == 211 && resultCode == 212) { // 公司名称
			// The company screen returns its value under "firstCompanyName" in a bundle of the
			// same name. Nothing changes when that bundle is missing.
			if (data.getBundleExtra("firstCompanyName") != null) {
				String companyName = data.getBundleExtra("firstCompanyName")
						.getString("firstCompanyName");
				user.setCompanyName(companyName);
				userReviseAdapter.setCompany(companyName);
				singleRefreshData(10, listView);
				submitter();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(getResources().getString(R.string.user_data));
		bundle = getIntent().getExtras();
		// Throws NullPointerException if the activity was started without extras.
		user = (UserInfoBean) bundle.getSerializable("data");
		setMainContentView(R.layout.personal_info_activity);

		// OneDrive拾取器
		mPicker = Picker.createPicker(ONEDRIVE_APP_ID);
	}

	@Override
	protected void setListener() {
		changePassword.setOnClickListener(this);
		correlationBinding.setOnClickListener(this);
		new_add_message_button.setOnClickListener(this);
		ivUserHead.setOnClickListener(this);
		ivBackGround.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		background_surface_profession_develop_iv.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The activity is both context and listener, so profile save results come back through
		// onRequestServiceSuccess and onRequestServiceFailed.
		userInfoBo = new UserInfoBo(this, this);
		mData = new HashMap<Integer, String>();
		// Indexes the titles from R.array.user_data_list_c by position so onItemClick can fetch a
		// row's title with position - 1.
		for (int i = 0; i < leftTitles.length; i++) {
			mData.put(i, leftTitles[i]);
		}
		// The service gets the handler as well, and the handler's 3004 case sets a Bitmap on this
		// same view.
		ivUserHead
				.setImageBitmap(UserHeadImageService.getInstance()
						.getSelfNewHeadImage(this, handler));
		
		// A stored local path is used if its file still exists. Otherwise the remote image is
		// downloaded.
		ImageBean imgBean = user.getbImageVO();
		if (imgBean != null) {
			if(imgBean.getImageLocalPath()!=null && new File(imgBean.getImageLocalPath()).exists()){
				ivBackGround.setImageBitmap(BitmapFactory.decodeFile(imgBean.getImageLocalPath()));
			}else{
				DownloadFileUtil.getInstance().downloadImage(ivBackGround,
						user.getbImageVO().getImagePath(),
						FileOssManager.OSSBucketType.OthersBucket);
			}
				
		}
		if (user.getThirdAuthorizationInfoBean() != null) {
			thirdInfo = user.getThirdAuthorizationInfoBean();
			if ("0".equals(thirdInfo.getWechat())) {
				binding_wei_xin.setImageResource(R.drawable.no_weixin);
			} else {
				binding_wei_xin.setImageResource(R.drawable.weixin);
			}
		}
		PostBean terracePost = user.getPlatformPosition();
		PostBean teamPost = user.getTeamPosition();
		PostBean createTeamPost = user.getManageTeamPosition();
		// Each post row is filled only when its PostBean exists. Row visibility is handled
		// separately below.
		if (terracePost != null) {
			terrace_post_left_text.setText(terracePost.getOrganizeName());
			terrace_post_right_text.setText(terracePost.getPositionName());
		}
		if (teamPost != null) {
			team_post_left_text.setText(teamPost.getOrganizeName());
			team_post_right_text.setText(teamPost.getPositionName());
		}
		if (createTeamPost != null) {
			create_team_post_left_text
					.setText(createTeamPost.getOrganizeName());
			create_team_post_right_text.setText(createTeamPost.getPositionName());
		}
		// Outside the CLIENTC app type, the whole post block is hidden when the user has no posts.
		// Otherwise only the missing post rows are hidden. For CLIENTC, visibility is left as the
		// layout sets it.
		if (CysaBexApp.getAppType() != AppBean.AppType.CLIENTC) {
			if (terracePost == null && teamPost == null
					&& createTeamPost == null) {
				terrace_post_linearlayout.setVisibility(View.GONE);
			} else {
				terrace_post_linearlayout.setVisibility(View.VISIBLE);
				if (terracePost == null)
					terrace_post_relativelayout.setVisibility(View.GONE);
				if (teamPost == null)
					team_post_relativelayout.setVisibility(View.GONE);
				if (createTeamPost == null)
					create_team_post_relativelayout.setVisibility(View.GONE);
			}
		}
		// Binds the list last, after mData and the header are ready, because the adapter is built
		// from mData and user.
		setAdapter();
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.user_detail_listview);
		// Row titles are loaded here, before initData builds mData from them.
		leftTitles = getResources().getStringArray(R.array.user_data_list_c);
		mHead = LayoutInflater.from(this).inflate(
				R.layout.relationship_user_conmon_head, null);
		head_buttom_description_relative = (RelativeLayout) mHead
				.findViewById(R.id.head_buttom_description_relative);
		head_buttom_description_relative.setVisibility(View.VISIBLE);
		ivBackGround = (ProcessImageView) mHead.findViewById(R.id.iv_bg);
		ivUserHead = (ImageView) mHead.findViewById(R.id.iv_common_head);

		transparency_scrollview = (ScrollView) mHead
				.findViewById(R.id.transparency_scrollview);
		background_surface_profession_develop_iv = (ImageView) mHead
				.findViewById(R.id.background_surface_profession_develop_iv);

		terrace_post_linearlayout = (LinearLayout) mHead
				.findViewById(R.id.terrace_post_linearlayout);
		terrace_post_relativelayout = (RelativeLayout) mHead
				.findViewById(R.id.terrace_post_relativelayout);

		team_post_relativelayout = (RelativeLayout) mHead
				.findViewById(R.id.team_post_relativelayout);
		create_team_post_relativelayout = (RelativeLayout) mHead
				.findViewById(R.id.create_team_post_relativelayout);
		terrace_post_left_text = (TextView) mHead
				.findViewById(R.id.terrace_post_left_text);
		terrace_post_right_text = (TextView) mHead
				.findViewById(R.id.terrace_post_right_text);
		team_post_left_text = (TextView) mHead
				.findViewById(R.id.team_post_left_text);
		team_post_right_text = (TextView) mHead
				.findViewById(R.id.team_post_right_text);
		create_team_post_left_text = (TextView) mHead
				.findViewById(R.id.create_team_post_left_text);
		create_team_post_right_text = (TextView) mHead
				.findViewById(R.id.create_team_post_right_text);
		// The header must be added before setAdapter runs. On older Android versions addHeaderView
		// after setAdapter throws. The header also shifts every row to position index + 1.
		listView.addHeaderView(mHead);
		mFooter = LayoutInflater.from(this).inflate(
				R.layout.relationship_user_conmon_trail, null);
		listView.addFooterView(mFooter);
		changePassword = (RelativeLayout) mFooter
				.findViewById(R.id.change_password);
		correlationBinding = (RelativeLayout) mFooter
				.findViewById(R.id.correlation_binding_relative);
		correlation_binding_view_line = mFooter
				.findViewById(R.id.correlation_binding_view_line);
		binding_wei_xin = (ImageView) mFooter
				.findViewById(R.id.binding_wei_xin);
		fotter_top_description_relative = (RelativeLayout) mFooter
				.findViewById(R.id.fotter_top_description_relative);
		new_add_message_top_view_line = mFooter
				.findViewById(R.id.new_add_message_top_view_line);
		// The binding row is shown only when the third_Login string resource is "1".
		if ("1".equals(getResources().getString(R.string.third_Login))) {
			correlationBinding.setVisibility(View.VISIBLE);
			correlation_binding_view_line.setVisibility(View.VISIBLE);
		} else {
			correlationBinding.setVisibility(View.GONE);
			correlation_binding_view_line.setVisibility(View.GONE);
		}
		new_add_message_layout = (LinearLayout) mFooter
				.findViewById(R.id.new_add_message_layout);

		new_add_message_button = (RelativeLayout) mFooter
				.findViewById(R.id.new_add_message_button);

		// Builds the user-defined info rows into the footer once at startup, numbering row tags
		// from `tag`.
		setViews(user, tag);
		// The profession view is shown only outside CLIENTC and when the base info industry type
		// is "12" or "1".
		if (AppBean.AppType.CLIENTC != CysaBexApp.getAppType()
				&& ("12".equals(CysaBexApp.getBaseInfo().getIndustrytype()) || "1"
						.equals(CysaBexApp.getBaseInfo().getIndustrytype()))) {
			transparency_scrollview.setVisibility(View.VISIBLE);
			background_surface_profession_develop_iv
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void viewClick(View view) {
		// All click listeners set in setListener and setViews send their clicks here, and the
		// branch is chosen by view id.
		int id1 = view.getId();
		if (id1 == R.id.change_password) {// 修改密码
			ActivityUtils.startActivity(this, UserChangePassActivity.class, null);

		} else if (id1 == R.id.iv_common_head) {
			// 选择头像使用
			selectImageType = 1;
			// 仅可选择1张照片，无需多选
			ImageSelectorUtils.show(this, 1, true);

		} else if (id1 == R.id.iv_bg) {
			// 选择背景图使用
			selectImageType = 2;
			// 仅可选择1张照片，无需多选
			ImageSelectorUtils.show(this, 1, true);
		} else if (id1 == R.id.correlation_binding_relative) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("thirdInfo", thirdInfo);
			ActivityUtils.startActivityForResult(this, CorrelationBindingActivity.class,
					bundle, 200);
		} else if (id1 == R.id.new_add_message_button) {
			ActivityUtils.startActivityForResult(this, NewAddMessageActivity.class,
					null, 107);
		} else if (id1 == R.id.new_add_linearlayout) {
			// Rows built by setViews carry their index into itemLists as the tag, so the tapped
			// item's copy is passed to the editor under "infoBe" with request 108.
			int posit = (Integer) view.getTag();
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("infoBe", itemLists.get(posit));
			ActivityUtils.startActivityForResult(this, NewAddMessageActivity.class,
					bundle1, 108);
		} else if (id1 == R.id.background_surface_profession_develop_iv) {
			Bundle budle = new Bundle();
			budle.putBoolean("isProfession", true);
			// The profession page is loaded with the current user as both userId and toUserId, so
			// the user views their own list.
			budle.putString("url", CysaBexConstant.NETWORK_URL_INTER()+"/professionList?userId="+user.getUserId()+"&toUserId="+user.getUserId());
			ActivityUtils.startActivity(this, WebViewActivity.class, budle);
		}
	}

	private void setAdapter() {
		// Creates the adapter once. Later calls only notify it, so a new `user` object is shown
		// only if userReviseAdapter was nulled first, as the 302/600 branch does.
		if (userReviseAdapter == null) {
			userReviseAdapter = new PersonageInfoAdapter(this, user, mData,this);
			listView.setAdapter(userReviseAdapter);
		} else {
			userReviseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取个人信息数据
	 */
	public UserInfoBean getPersonalInformationData() {
		// Reads the adapter's edited values back into the user by fixed index. 0 is nickname, 1 is
		// sex, 3 to 10 are tag, signature, real name, telephone, mailbox, city, company and
		// address. Index 1 must be an integer string or Integer.valueOf throws
		// NumberFormatException.
		String[] userArray = userReviseAdapter.getPersonalInformationData();
		user.setNickName(userArray[0]);
		user.setSex(Integer.valueOf(userArray[1]));
		user.setTag(userArray[3]);
		user.setSignature(userArray[4]);
		user.setRealUserName(userArray[5]);
		user.setTelephone(userArray[6]);
		user.setMailbox(userArray[7]);
		user.setCity(userArray[8]);
		user.setCompanyName(userArray[9]);
		user.setContactAddress(userArray[10]);
		return user;
	}

	/**
	 * Appends one footer row per user-defined item, group by group, and adds a copy of each item
	 * to itemLists in the same order. The view tag starts at `index` and rises by one per row, so
	 * with index 0 the rows get tags 0, 1, 2 and so on, matching itemLists positions. Callers must
	 * clear both itemLists and new_add_message_layout first.
	 */
	private void setViews(UserInfoBean user, int index) {
		if (user.getUserDefineInfoBeLists() != null) {
			// A present but empty group list leaves the description hidden and the top line shown.
			// Any group flips both inside the loop.
			fotter_top_description_relative.setVisibility(View.GONE);
			new_add_message_top_view_line.setVisibility(View.VISIBLE);
			for (int i = 0; i < user.getUserDefineInfoBeLists().size(); i++) {
				fotter_top_description_relative.setVisibility(View.VISIBLE);
				new_add_message_top_view_line.setVisibility(View.GONE);
				List<DefineInfoListBean> list = user.getUserDefineInfoBeLists()
						.get(i).getDefineInfoList();
				for (int j = 0; j < list.size(); j++) {
					String name = list.get(j).getInfoName();
					String content = list.get(j).getInfoValue();
					LinearLayout layout1 = (LinearLayout) LayoutInflater
							.from(this).inflate(R.layout.new_add_messag_view_layout, null);

					LinearLayout new_add_linearlayout = (LinearLayout) layout1
							.findViewById(R.id.new_add_linearlayout);
					TextView new_add_text_name = (TextView) layout1
							.findViewById(R.id.new_add_text_name);
					TextView new_add_text_value = (TextView) layout1
							.findViewById(R.id.new_add_text_value);
					ImageView new_add_right_image = (ImageView) layout1
							.findViewById(R.id.new_add_right_image);
					View max_line = layout1
							.findViewById(R.id.new_add_big_view_line);
					View min_line = layout1
							.findViewById(R.id.new_add_little_view_line);
					// The last item of each group gets the full-width divider and the others get
					// the short one, which visually separates groups.
					if (j == list.size() - 1) {
						max_line.setVisibility(View.VISIBLE);
					} else {
						min_line.setVisibility(View.VISIBLE);
					}
					new_add_right_image.setVisibility(View.VISIBLE);
					new_add_text_name.setText(name);
					new_add_text_value.setText(content);
					new_add_linearlayout.setTag(index);
					new_add_linearlayout.setOnClickListener(this);
					new_add_message_layout.addView(layout1);
					index++;
					itemLists.add(setBeanData(list, j));
				}

			}
		}
	}

	/**
	 * Returns a field-by-field copy of list[index]. Its type name is looked up by matching typeId
	 * against R.array.info_id_array and taking the same position in R.array.info_name_array. If no
	 * id matches, the type name is left unset. Calling equals on the array entry means a null
	 * typeId simply finds no match.
	 */
	private DefineInfoListBean setBeanData(List<DefineInfoListBean> list,
			int index) {

		DefineInfoListBean defineInfoListBean = new DefineInfoListBean();
		defineInfoListBean.setInfoId(list.get(index).getInfoId());
		defineInfoListBean.setInfoName(list.get(index).getInfoName());
		defineInfoListBean.setInfoOpen(list.get(index).getInfoOpen());
		defineInfoListBean.setInfoTag(list.get(index).getInfoTag());
		defineInfoListBean.setInfoValue(list.get(index).getInfoValue());
		defineInfoListBean.setOpenUser(list.get(index).getOpenUser());
		defineInfoListBean.setTypeId(list.get(index).getTypeId());
		String infoID = list.get(index).getTypeId();
		String[] infoName = getResources().getStringArray(R.array.info_name_array);
		String[] infoId = getResources().getStringArray(R.array.info_id_array);
		for (int i = 0; i < infoId.length; i++) {
			if (infoId[i].equals(infoID)) {
				defineInfoListBean.setTypeName(infoName[i]);
				return defineInfoListBean;
			}
		}
		return defineInfoListBean;
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		sendHandlerMessage(handler, 1, obj);
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		showToast(getResources().getString(
				R.string.cysabex_updata_usercentermessege_fail));
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		sendHandlerMessage(handler, 2, obj);
	}

	/**
	 * Sets the activity result to code 10 with the current user under "data". This only updates
	 * what the caller will receive when the screen closes, so it can be called after every change.
	 */
	protected void submitter() {
		Intent it = new Intent();
		it.putExtra("data", user);
		setResult(10, it);
	}

	/**
	 * 更新个人信息编辑后的数据
	 */
	private String obtainCallBackData(Intent intent) {
		// Null when the editor returned no "updateContent" bundle. The callers store that null
		// into the user as is.
		return (intent.getBundleExtra("updateContent") != null) ? intent
				.getBundleExtra("updateContent").getString("updateContent")
				: null;
	}

	/**
	 * 单条刷新数据
	 */
	private void singleRefreshData(int index, ListView mListView) {

		// Position index in the list becomes child index (index - first visible position), because
		// ListView only keeps views for visible rows. For example, with the first visible position
		// 2, position 5 is child 3. getView is then called with that view so the adapter rebinds
		// it in place. An off-screen row gives a null or unrelated child.
		View view = mListView.getChildAt(index
				- mListView.getFirstVisiblePosition());
		mListView.getAdapter().getView(index, view, mListView);
	}

	/**
	 * 验证图片是否是合适的大小
	 */
	private boolean validateImage(final Uri imageUri) {
		// Decides whether the picked image can skip cropping. Avatars must be exactly
		// headImageSize square, and backgrounds must match bg_scale once rounded. A 1280x900
		// background gives 1.42 like 640x450 and fits. An unreadable image, or any exception while
		// loading, only shows the failure message.
		boolean isBest = false;
		try {
			Bitmap bitmap = ImageUtils.revitionImageSize(this, imageUri);
			// 检查图片是否可以裁剪
			if (bitmap != null) {
				// 获取图片的宽度高度，判断是否是合适大小
				if (selectImageType == 1
						&& bitmap.getWidth() == bitmap.getHeight()
						&& bitmap.getWidth() == headImageSize) {
					isBest = true;
				} else if (selectImageType == 2) {
					double newScale = Double.parseDouble(StringUtils
							.myRound((double) bitmap.getWidth()
									/ bitmap.getHeight(), 2));
					if (newScale == bg_scale) {
						isBest = true;
					}
				}

				// 图片是合适的大小
				if (isBest) {
					// A fitting image opens a choice: confirm uses it directly through showImage,
					// cancel still sends it to cropping.
					SweetAlertDialog sd = new SweetAlertDialog(this, 0);
					sd.setTitleText(getString(R.string.prompt));
					sd.setContentText(getString(R.string.select_image_isbest))
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.dismiss();
											showImage(imageUri);
										}
									})
							.setConfirmText(
									getResources().getString(
											R.string.select_image_tip_use))
							.setCancelText(
									getResources().getString(
											R.string.select_image_tip_confim))
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.dismiss();
											// 裁剪图片
											cutImage(imageUri);
										}
									}).show();
				} else {
					cutImage(imageUri);
				}
			} else {
				// 获取图片失败提示
				showToast(R.string.select_image_isfail);
			}

		} catch (Exception e) {
			// 获取图片失败提示
			showToast(R.string.select_image_isfail);
		}
		// Always returns false, so callers get nothing useful from the result.
		return false;
	}

	/**
	 * 裁剪图片
	 */
	private void cutImage(final Uri imageUri) {
		// Avatars are cropped to a fixed 300x300. Backgrounds are cropped to 640x450. The crop
		// result comes back through the 3003 branch of onActivityResult.
		if (selectImageType == 1) {
			// 头像
			ImageUtils.cropImageWithSize(this, imageUri, headImageSize,
					headImageSize);
		} else if (selectImageType == 2) {
			// 背景图
			ImageUtils.cropImage(this, imageUri, bg_image_width,
					bg_image_height);
		}
	}

	/**
	 * 显示图片
	 */
	private void showImage(final Uri imageUri) {
		try {
			// Loads the chosen image and applies it according to selectImageType.
			Bitmap bitmap = ImageUtils.revitionImageSize(this, imageUri);
			if (bitmap != null) {
				// 如果是头像
				if (selectImageType == 1) {
					ivUserHead.setImageBitmap(bitmap);
					headFilePath = ImageUtils.getImageAbsolutePath(this, imageUri);
					headBitmap = bitmap;
					// Uploads the avatar through userInfoBo with the file path and bitmap. The
					// result is set only when that call returns true.
					if (userInfoBo.updateUserHead(headFilePath, headBitmap)) {
						submitter();
					} else {
						showToast("上传头像失败");
					}
				} else if (selectImageType == 2) {
					// 如果是背景图片
					ivBackGround.setImageBitmap(bitmap);
					backgroundFilePath = ImageUtils.getImageAbsolutePath(this,
							imageUri);
					// Upload progress is reported on the background view itself. Completion
					// arrives in onUpLoadFileSuccess or onUpLoadFileError, and this activity is
					// the listener.
					UploadFileUtil uploadUtil = new UploadFileUtil(this);
					uploadUtil.uploadFileWithProcess(ivBackGround,
							backgroundFilePath, FileOssManager.OSSBucketType.OthersBucket,
							this);
				}
			}
		} catch (IOException e) {
			// A read failure is only logged. The view keeps whatever image it already shows.
			LogUtils.i("e:", e.toString());
		}
	}

	/**
	 * 图片上传成功
	 */
	@Override
	public void onUpLoadFileSuccess(String filePath, String fileUrl) {
		// Stores both the remote URL and the local path. On the next open, initData shows the
		// local file if it still exists, without downloading.
		ImageBean imgBean = new ImageBean(fileUrl, backgroundFilePath);
		user.setbImageVO(imgBean);
		// Sends the profile with true as the second argument. The map and sex edits pass false.
		userInfoBo.setPersonalInfo(user, true);
	}

	@Override
	public void onUpLoadFileError(String filePath, String Error) {
		showToast(getResources().getString(
				R.string.cysabex_updata_usercentermessege_fail));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", user);
		// Positions count the list header as 0, so position p is list row p-1 and uses title
		// mData.get(p-1). "linght" is the length limit passed to CompileInfoActivity: 16 for
		// nickname, 30 for tag and signature, 64 for real name, 50 for phone and city, 255 for
		// address. Position 3 and any other unlisted position do nothing.
		switch (position) {
		case 1: // 昵称
			String nickname = mData.get(position - 1);
			int linght = 16;
			String NickName = "NickName";
			bundle.putInt("linght", linght);
			bundle.putString("flag", NickName);
			bundle.putString("left_title", nickname);
			bundle.putString("content", user.getNickName());
			ActivityUtils.startActivityForResult(this, CompileInfoActivity.class,
					bundle, 201);
			break;
		case 2: // 性别
			String[] items = getResources().getStringArray(R.array.sex_list);
			DialogUtils.showListDialog(this, null, items,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The first entry of R.array.sex_list stores 1 and any other entry
							// stores 0. The change is saved at once and the same row is redrawn.
							if (which == 0) {
								user.setSex(1);
							} else {
								user.setSex(0);
							}

							userInfoBo.setPersonalInfo(user, false);
							userReviseAdapter.sw(user.getSex());
							singleRefreshData(position, listView);
						}
					});
			break;
		case 4: // 标签
			String tag = mData.get(position - 1);
			linght = 30;
			String Tag = "Tag";
			bundle.putInt("linght", linght);
			bundle.putString("flag", Tag);
			bundle.putString("left_title", tag);
			bundle.putString("content", user.getTag());
			ActivityUtils.startActivityForResult(this, CompileInfoActivity.class,
					bundle, 204);
			break;
		case 5: // 个性签名
			String personalized_signature = mData.get(position - 1);
			linght = 30;
			String Signature = "Signature";
			bundle.putInt("linght", linght);
			bundle.putString("flag", Signature);
			bundle.putString("left_title", personalized_signature);
			bundle.putString("content", user.getSignature());
			ActivityUtils.startActivityForResult(this, CompileInfoActivity.class,
					bundle, 205);
			break;
		case 6: // 真实名称
			String realUserName = mData.get(position - 1);
			linght = 64;
			String RealUserName = "RealUserName";
			bundle.putInt("linght", linght);
			bundle.putString("flag", RealUserName);
			bundle.putString("left_title", realUserName);
			bundle.putString("content", user.getRealUserName());
			ActivityUtils.startActivityForResult(this, CompileInfoActivity.class,
					bundle, 206);
			break;
		case 7: // 手机号码
			// When the sms_support string is "1", the phone is changed through UserChangePhone
			// with type "1" instead of free text. The result comes back through the 302/600 branch
			// and replaces the whole user.
			if ("1".equals(getResources().getString(R.string.sms_support))) {
				bundle.putString("type", "1");
				ActivityUtils.startActivityForResult(this, UserChangePhone.class,
						bundle, 302);
			} else {
				String mobile_phone = mData.get(position - 1);
				linght = 50;
				String Telephone = "Telephone";
				bundle.putInt("linght", linght);
				bundle.putString("flag", Telephone);
				bundle.putString("left_title", mobile_phone);
				bundle.putString("content", user.getTelephone());
				ActivityUtils.startActivityForResult(this,
						CompileInfoActivity.class, bundle, 207);
			}
			break;
		case 8:
			// Same screen as the phone change but with type "2". It also returns through the 302
			// branch.
			bundle.putString("type", "2");
			ActivityUtils.startActivityForResult(this, UserChangePhone.class,
					bundle, 302);
			break;
		case 9: // 所在地区
			String city = mData.get(position - 1);
			linght = 50;
			String City = "City";
			bundle.putInt("linght", linght);
			bundle.putString("flag", City);
			bundle.putString("left_title", city);
			bundle.putString("content", user.getCity());
			ActivityUtils.startActivityForResult(this, CompileInfoActivity.class,
					bundle, 209);

			break;
		case 10:
			ActivityUtils.startActivityForResult(this, CompanyActivity.class,
					null, 211);

			break;
		case 11: // 联系地址
			String address = mData.get(position - 1);
			linght = 255;
			String Address = "Address";
			bundle.putInt("linght", linght);
			bundle.putString("flag", Address);
			bundle.putString("left_title", address);
			bundle.putString("content", user.getContactAddress());
			ActivityUtils.startActivityForResult(this, CompileInfoActivity.class,
					bundle, 210);
			break;

		default:
			break;
		}
	}

	@Override
	public void mapClick(View v) {
		// Opens the map at the saved point only when both coordinates are above 0. Zero, which
		// means no location here, and any negative value open the map with no start point.
		if (user.getLongitude() > 0 && user.getLatitude() > 0) {
			LatLng startLocation = new LatLng(user.getLatitude(),
					user.getLongitude());
			bundle.putParcelable("latlng", startLocation);
			ActivityUtils.startActivityForResult(this, MapLocationActivity.class,
					bundle, MAPRESULTCODE);
		} else {
			ActivityUtils.startActivityForResult(this, MapLocationActivity.class,
					null, MAPRESULTCODE);
		}
	}

}
