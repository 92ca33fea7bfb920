/*
 * Builds a two-page side panel: page 0 is a settings menu list, page 1 is an address book with
 * friend, sales, group-chat and team sections, with dots below marking the current page.
 * onCreateView inflates the layouts, fills the data, then attaches listeners. Team data is loaded
 * through a TeamBo created with this fragment as its ServiceListener, and each callback is turned
 * into a handler message, so lists and login state are updated inside handleMessage. A broadcast
 * receiver registered during setup triggers reloads and is unregistered in onDestroy. Which
 * sections show, and what their clicks open, depend on the app type (C, S or M).
 */
package com.cysabex.menu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.chatdialogue.tools.XmppMessageManager;
import com.cysabex.chatdialogue.tools.XmppMiscUtils;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.adapter.IndustryViewPagerAdapter;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.menu.adapter.MenuPersonSetAdapter;
import com.cysabex.menu.adapter.MenuTeamListAdapter;
import com.cysabex.menu.bean.CreateTeamAuditMessageBean;
import com.cysabex.menu.bean.CreateTeamBean;
import com.cysabex.menu.bean.MenuTitleBean;
import com.cysabex.menu.bo.AppVersionBo;
import com.cysabex.menu.service.UpdateSoftService;
import com.cysabex.menu.view.CountHightListView;
import com.cysabex.relationship.activity.AddressBookMoreActivity;
import com.cysabex.relationship.activity.AudiInfoActivity;
import com.cysabex.relationship.activity.GroupBuildActivity;
import com.cysabex.relationship.activity.UserJoinTeamActivity;
import com.cysabex.relationship.bean.TeamBean;
import com.cysabex.relationship.bo.TeamBo;
import com.cysabex.relationship.view.TeamPopWindow;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title: 类名: MenuFragment
 * @Description: 只要 设置菜单模块 和 通讯录模块
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, BaseService.ServiceListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Positions in the full title array; menuClick compares against them after onItemClick has
	 * added back the navigation entry that non-M builds leave out.
	 */
	private static final int LEFTMENU_ACTION_SETTING = 0;// 用户设置icon

	private static final int LEFTMENU_ACTION_NAVIGATION = 1;// 网址导航

	private static final int LEFTMENU_ACTION_CLEAN = 2;// 清理缓存

	private static final int LEFTMENU_ACTION_ABOUT = 3;// 关于信源卡簿icon

	private static final int LEFTMENU_ACTION_FEEDBACK = 4;// 意见反馈icon

	private static final int LEFTMENU_ACTION_UPDATE = 5;// 检查更新icon

	private static final int LEFTMENU_ACTION_LOGOUT = 6;// 退出登录
	
	private ViewPager viewPager;

	private View menu_view;// 设置菜单view

	private View addressBook_view;// 通讯录view

	private View status_bar_view;// 顶部状态栏View

	private MenuPersonSetAdapter menuAdapter;

	private ListView listview;

	// 通讯录页面组件
	private RelativeLayout search_relativelayout;// 搜索

	private RelativeLayout friend_relativelayout;// 好友标题

	private ImageView friend_imageview;// 好友组件Icon

	private TextView friend_text_title;// 好友Title

	private TextView service_text_title;//销售人员Title

	private RelativeLayout service_relativelayout;// 销售人员标题

	private RelativeLayout chat_relativelayout;// 群聊标题

	private RelativeLayout audit_message_relativelayout;// 审核消息标题

	private CountHightListView friend_listview; // 通讯录好友listView

	private CountHightListView service_listview; // 通讯录销售人员listView

	private ImageView friend_add_imageview;// 标题中的添加好友按钮

	private ImageView service_add_imageview;// 标题中的销售人员添加按钮

	private ImageView chat_add_imageview;// 标题中的群聊添加按钮

	private MenuTeamListAdapter myteamlistAdapter; // 我的团队名称listView适配器

	private MenuTeamListAdapter teamlistAdapter; // 团队名称listView适配器

	private ImageView[] roundIma;// 分页下面的小点

	/**
	 * Page order in the ViewPager: index 0 is the settings menu and index 1 is the address book,
	 * which selectViewPagerTab relies on.
	 */
	private List<View> views = new ArrayList<View>();

	private IndustryViewPagerAdapter viewPagerAdapter;

	private LinearLayout bottomBt;

	// 设置数据
	private List<MenuTitleBean> menuList = new ArrayList<MenuTitleBean>();

	// 团队信息
	private List<TeamBean> teams = new ArrayList<TeamBean>();

	// 我的团队信息
	private List<TeamBean> myteams = new ArrayList<TeamBean>();

	private TeamBo bo; // 团队数据处理业务

	private TeamPopWindow teamPopWindow; // 团队弹出框

	/**
	 * Row of the last long-pressed team; message 0 removes teams at this index, and it stays -1
	 * until the first long press.
	 */
	private int teamIndex = -1; // 获取点击团队的位置

	/**
	 * Public action names, so other screens can broadcast a refresh; the receiver registered in
	 * regiestBroadCast listens for both.
	 */
	public static String REFRESH_JOIN_TEAM_LIST = "refresh_join_teamlist";// 刷新已加入团队通知动作

	public static String REFRESH_MY_TEAM_LIST = "refresh_my_teamlist";// 刷新已加入我的团队通知动作
	
	/**
	 * Filled by message 3 from the tagged service callback; stays null until that result arrives.
	 */
	private CreateTeamAuditMessageBean myTeamAuditMessageBean = null;// 我的团队审核信息
	
	/**
	 * Kept in a field so onDestroy can unregister the same instance it registered.
	 */
	private TeamListBroadCast broadcast;// 我的团队信息广播

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_fragment_layout, null);
		// The order matters: initDatas reads the views found here, and setListeners would hit null
		// fields if it ran before either of them.
		initViews(view);

		initDatas();

		setListeners();
		return view;
	}

	@SuppressLint("InflateParams")
	private void initViews(View view) {
		status_bar_view = view.findViewById(R.id.menu_fragment_viewpager_status_bar_view);
		viewPager = (ViewPager)view.findViewById(R.id.menu_fragment_viewpager);
		bottomBt = (LinearLayout) view.findViewById(R.id.bottom_navigation_image_layout);
		// 设置Menu Layout
		menu_view = LayoutInflater.from(getActivity()).inflate(R.layout.menu_person_info_set, null);
		listview = (ListView) menu_view.findViewById(R.id.menu_person_info_listview);

		// 通讯录页面组件
		addressBook_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.menu_right_addressbook_layout, null);
		search_relativelayout = (RelativeLayout) addressBook_view
				.findViewById(R.id.menu_right_addressbook_search_relativelayout);

		friend_relativelayout = (RelativeLayout) addressBook_view
				.findViewById(R.id.menu_right_addressbook_friend_relativelayout);

		service_relativelayout = (RelativeLayout) addressBook_view
				.findViewById(R.id.menu_right_addressbook_service_relativelayout);

		chat_relativelayout = (RelativeLayout) addressBook_view
				.findViewById(R.id.menu_right_addressbook_chat_relativelayout);

		audit_message_relativelayout = (RelativeLayout) addressBook_view
				.findViewById(R.id.menu_right_addressbook_audit_message_relativelayout);

		friend_imageview = (ImageView) addressBook_view
				.findViewById(R.id.menu_right_addressbook_friend_imageview);

		friend_add_imageview = (ImageView) addressBook_view
				.findViewById(R.id.menu_right_addressbook_friend_add_imageview);

		friend_text_title = (TextView) addressBook_view
				.findViewById(R.id.menu_right_addressbook_friend_text_title);

		service_text_title = (TextView) addressBook_view
				.findViewById(R.id.menu_right_addressbook_service_text_title);

		service_add_imageview = (ImageView) addressBook_view
				.findViewById(R.id.menu_right_addressbook_service_add_imageview);

		chat_add_imageview = (ImageView) addressBook_view
				.findViewById(R.id.menu_right_addressbook_chat_add_imageview);

		friend_listview = (CountHightListView) addressBook_view
				.findViewById(R.id.menu_right_addressbook_friend_listview);

		service_listview = (CountHightListView) addressBook_view
				.findViewById(R.id.menu_right_addressbook_service_listview);

		// 设置Layout状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and up the placeholder above the pager is sized to the status bar height;
			// on older versions it keeps the height from its layout.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					CommonUtils.getStatusBarHeight(getActivity()));
			status_bar_view.setLayoutParams(params);
		}

	}

	@SuppressLint("Recycle")
	private void initDatas() {
		// The views were just inflated, so every adapter must be bound to them again.
		viewPagerAdapter = null;
		menuAdapter = null;
		teamlistAdapter = null;
		myteamlistAdapter = null;
		// 业务处理
		bo = new TeamBo(getActivity(), MenuFragment.this);
		// Both requests finish later through the ServiceListener callbacks, so the lists are empty
		// at first and are filled when the handler gets messages 2 and 3.
		bo.getTeamList();
		bo.createTeamAuditMessage();
		// 将view添加到ViewPager页面Views中
		views.clear();
		// The list is cleared first so a repeated onCreateView does not add the pages twice; the
		// menu view must go in first to be page 0.
		views.add(menu_view);
		initAddressBookViewDatas();
		views.add(addressBook_view);

		// 初始化小图标数组
		roundIma = new ImageView[views.size()];
		// 设置menu数据源
		String[] menuTitle = getResources().getStringArray(
				R.array.leftmenu_select_title);
		// Titles and icons are paired by index, so both arrays must keep the same order; a missing
		// icon resolves to resource id 0.
		TypedArray menuImage = getResources().obtainTypedArray(
				R.array.leftmenu_select_image);
		// Cleared for the same reason as views: a recreated view would otherwise show duplicate
		// menu rows.
		menuList.clear();
		// For non-M builds index 1 (navigation) is skipped, so a seven-title array gives six rows
		// and every later row moves up one position.
		for (int i = 0; i < menuTitle.length; i++) {
			// 非客户端M隐藏网址导航按钮
			if (CysaBexApp.getAppType() != AppBean.AppType.CLIENTM && i == 1) {
				continue;
			}
			MenuTitleBean bean = new MenuTitleBean();
			bean.setTitle(menuTitle[i]);
			bean.setImageId(menuImage.getResourceId(i, 0));
			menuList.add(bean);
		}
		
		// 为Menu设置适配器
		setMenuAdapter();

		// pageview添加适配器
		setPageAdapter();
		// Each dot is 20 by 20 pixels with 10 pixels of horizontal margin; one dot is added per
		// page, so two dots for the two pages.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.setMargins(10, 0, 10, 0);
		// 添加小圆点图片,并为小圆点设置布局样式
		for (int i = 0; i < views.size(); i++) {
			// Dots are stored in roundIma by page index, which setButtomImgBack uses to color
			// them.
			ImageView imag = new ImageView(getActivity());
			roundIma[i] = imag;
			bottomBt.addView(imag, params);
		}
		// 设置初始选择的页面小圆点的颜色
		setButtomImgBack(0);

		// 注册广播接收器
		regiestBroadCast();
	}

	/**
	 * Runs during each initDatas, and a registration here needs the matching unregister in
	 * onDestroy.
	 */
	private void regiestBroadCast() {
		// 注册广播，当加入新团队时刷新团队列表
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_JOIN_TEAM_LIST);
		filter.addAction(REFRESH_MY_TEAM_LIST);
		broadcast = new TeamListBroadCast();
		getActivity().registerReceiver(broadcast, filter);
	}

	/**
	 * 通过客户端类型来判断通讯录的数据来源
	 */
	private void initAddressBookViewDatas() {
		// 客户端S初始化数据
		if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTS) {
			// For S builds the friend add button is hidden and the sales header is relabelled and
			// disabled, so tapping it does not reach onClick; C builds keep the layout defaults.
			friend_add_imageview.setVisibility(View.GONE);
			service_text_title.setText(getActivity().getResources()
					.getString(R.string.team_bolong_to_m));
			service_relativelayout.setEnabled(false);
		} else if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) { // 客户端M
			// 初始化数据
			friend_imageview
					.setImageResource(R.drawable.menu_addressbook_my_team);

			// For M builds both headers get team titles and are disabled; the friend list then
			// shows the user's own team instead of friends.
			friend_text_title.setText(getActivity().getResources().getString(
					R.string.team_bolong_to_s));
			service_text_title.setText(getActivity().getResources().getString(
					R.string.team_bolong_to_m));
			friend_relativelayout.setEnabled(false);
			service_relativelayout.setEnabled(false);
			// 初始化我的团队信息
			initMyTeanListDatas();
		}

	}

	/**
	 * 初始化我的团队信息
	 */
	private void initMyTeanListDatas() {
		// 设置我的团队
		if (LoginUserBean.getInstance().getMyTeamName() != null && !""
				                                                    .equals(LoginUserBean.getInstance().getMyTeamName())) {
			// Cleared before setMyTeamListAdapter appends the current name, so the list always
			// holds that single team; with no team name the list is left as it was.
			myteams.clear();
			setMyTeamListAdapter();
		}
	}

	/**
	 * The menu list, team list and my-team list all share onItemClick, which tells them apart by
	 * the parent's view id.
	 */
	private void setListeners() {
		listview.setOnItemClickListener(this);
		viewPager.setOnPageChangeListener(this);

		// 通讯录页面组件添加监听器
		audit_message_relativelayout.setOnClickListener(this);
		friend_relativelayout.setOnClickListener(this);
		service_relativelayout.setOnClickListener(this);
		chat_relativelayout.setOnClickListener(this);

		service_listview.setOnItemClickListener(this);
		friend_listview.setOnItemClickListener(this);

		friend_add_imageview.setOnClickListener(this);
		service_add_imageview.setOnClickListener(this);
		chat_add_imageview.setOnClickListener(this);
		service_listview.setOnItemLongClickListener(this);
		search_relativelayout.setOnClickListener(this);
	}
	
	/**
	 * 设置我的审核信息
	 */
	protected void setMyTeamAuditMessage() {
		//我的审核信息
		if(myTeamAuditMessageBean != null) {
			//审核不通过的
			if(myTeamAuditMessageBean.getVerifyFail()!=null&&myTeamAuditMessageBean.getVerifyFail().size()>0) {
				// Only the first non-empty group is applied, checked in the order failed,
				// approved, waiting; if all three are null or empty, the login state is left
				// unchanged.
				setTeamAuditMessage(myTeamAuditMessageBean.getVerifyFail());
			//审核通过的
			} else if(myTeamAuditMessageBean.getVerifySuccess()!=null&&myTeamAuditMessageBean.getVerifySuccess().size()>0) {
				setTeamAuditMessage(myTeamAuditMessageBean.getVerifySuccess());
			//待审的
			} else if(myTeamAuditMessageBean.getVerifyWait()!=null&&myTeamAuditMessageBean.getVerifyWait().size()>0) {
				setTeamAuditMessage(myTeamAuditMessageBean.getVerifyWait());
			}
		}
	}
	
	/**
	 * Each entry overwrites the stored status and name, so after the loop LoginUserBean holds the
	 * values of the last entry in the list.
	 */
	private void setTeamAuditMessage(List<CreateTeamBean> teamList) {
		for (int i = 0; i < teamList.size(); i++) {
			CreateTeamBean bean = teamList.get(i);
			LoginUserBean.getInstance().setMyTeamStatus(Integer.valueOf(bean.getState()));
			LoginUserBean.getInstance().setMyTeamName(
					String.valueOf(bean.getTeamName()));
		}
	}
	
	/**
	 * The adapter holds menuList itself, so later changes to that list only need
	 * notifyDataSetChanged.
	 */
	private void setMenuAdapter() {
		if (menuAdapter == null) {
			menuAdapter = new MenuPersonSetAdapter(getActivity(), menuList);
			listview.setAdapter(menuAdapter);
		} else {
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter is built over the views list; since initDatas clears the field first, a new view
	 * always gets a new adapter.
	 */
	private void setPageAdapter() {
		if(viewPagerAdapter == null) {
			viewPagerAdapter = new IndustryViewPagerAdapter(views);
			viewPager.setAdapter(viewPagerAdapter);
		} else {
			viewPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置通讯录中的团队列表
	 */
	protected void setTeamData() {
		// Skipped entirely for C builds; a null or empty list, which is what a failed request
		// produces, hides the team list instead of clearing its adapter.
		if(CysaBexApp.getAppType() != AppBean.AppType.CLIENTC) {
			if(teams!=null && teams.size()>0) {
				service_listview.setVisibility(View.VISIBLE);
				setTeamListAdapter();
			} else {
				service_listview.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * teams can be replaced by a new list in message 2, so the existing adapter is handed the
	 * current list before it is refreshed.
	 */
	private void setTeamListAdapter() {
		if (teamlistAdapter == null) {
			teamlistAdapter = new MenuTeamListAdapter(getActivity(), teams);
			service_listview.setAdapter(teamlistAdapter);
			ViewUtils.setListViewHeight(service_listview);
		} else {
			teamlistAdapter.setTeams(teams);
			teamlistAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the list and adds a row built only from the stored team name; the row carries no team
	 * id, so the my-team click passes only a title.
	 */
	private void setMyTeamListAdapter() {
		friend_listview.setVisibility(View.VISIBLE);
		TeamBean myTeamBean = new TeamBean();
		myTeamBean.setTeamName(LoginUserBean.getInstance().getMyTeamName());
		myteams.add(myTeamBean);
		if (myteamlistAdapter == null) {
			myteamlistAdapter = new MenuTeamListAdapter(getActivity(),
					myteams);
			friend_listview.setAdapter(myteamlistAdapter);
			ViewUtils.setListViewHeight(friend_listview);
		} else {
			myteamlistAdapter.setTeams(myteams);
			myteamlistAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int viewId = parent.getId();
		// For non-M builds row positions are shifted by the skipped navigation entry: row 0 stays
		// 0 (settings), but row 1 becomes 2 (clean cache) and row 5 becomes 6 (logout).
		if (viewId == R.id.menu_person_info_listview) {// Menu的数据ListView
			// 判断客户端类型(客户端M 显示全部数据)
			if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTM
					|| position == 0) {
				menuClick(position);
			} else { // 对于非客户端M,界面上删除了一项，所以position要加1
				menuClick(position + 1);
			}
		} else if (viewId == R.id.menu_right_addressbook_service_listview) {// 团队ListView
			// Type 4 opens the address book for one team, selected by its id.
			TeamBean bean = teams.get(position);
			// 点击团队item，打开通讯录
			Bundle bundle = new Bundle();
			bundle.putString("teamId", bean.getTeamId());
			bundle.putString("title", bean.getTeamName());
			bundle.putInt("type", 4);
			openAddressBook(bundle);
		} else if (viewId == R.id.menu_right_addressbook_friend_listview) {// 在通讯录中对我的团队单独做了listview显示
			// Type 5 passes only the team title, matching the id-less row built in
			// setMyTeamListAdapter.
			Bundle bundleTeam = new Bundle();
			bundleTeam.putString("title", myteams.get(position).getTeamName());
			bundleTeam.putInt("type", 5);
			openAddressBook(bundleTeam);
		}
	}

	/*
	 * 长按团队中的listview,弹出团队弹出框
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Stored before the popup opens so a later message 0 knows which row to remove.
		teamIndex = position;
		showpop(teams.get(position).getTeamId(), teams.get(position)
				.getTeamName(), position);
		// A team whose isCurrentTeam value is "0" opens the popup in the facing-team mode.
		if (teams.get(position).getIsCurrentTeam().equals("0")) {
			teamPopWindow.isFacingTeam(true);
		}
		// Returning true consumes the long press, so the same touch does not also trigger
		// onItemClick.
		return true;
	}

	// 显示团队弹框
	public void showpop(String teamId, String teamName, int position) {

		// The fragment's handler is passed to the popup, which gives it a way to send the remove
		// (0) and reload (1) messages.
		teamPopWindow = new TeamPopWindow(getActivity(), handler, teamId,
				teamName, position, R.style.about_dialog_style);
		teamPopWindow.show();

	}

	/**
	 * Menu点击处理
	 * 
	 * @param index
	 */
	private void menuClick(int index) {
		// Index values outside 0 to 6 fall through to default and do nothing.
		switch (index) {
		case LEFTMENU_ACTION_SETTING:// 用户设置
			ActivityUtils.startActivity(getActivity(),
					PersonSetActivity.class, null);
			break;

		// Checked again here as well as in the row filter; the activity is started by class name
		// rather than by class reference.
		case LEFTMENU_ACTION_NAVIGATION:// 网址导航 客户端M独有
			if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) {
				ActivityUtils.startActivity(getActivity(),
						"com.cysabex.m.menu.WebsiteNavigationActivity",
						null);
			}
			break;

		case LEFTMENU_ACTION_CLEAN: // 清理缓存
			ActivityUtils.startActivity(getActivity(),
					ClearCacheActivity.class, null);
			break;

		case LEFTMENU_ACTION_ABOUT:// 关于信源卡簿
			ActivityUtils.startActivity(getActivity(),
					AboutSoftwareActivity.class, null);
			break;
		// Opens a chat screen with a fixed id and the title from a string resource.
		case LEFTMENU_ACTION_FEEDBACK:    //意见反馈
			 //跳转到聊天界面
			ChatDialogueUtil.startChatDialogueActivity(getActivity(), "2", getResources().getString(R.string.xinyuankabu), false, null);
			break;
		case LEFTMENU_ACTION_UPDATE:// 检查更新
			// A null or empty download link means no newer version is known, so only a toast is
			// shown and no dialog opens.
			if (AppVersionBo.downloadLink == null
					|| "".equals(AppVersionBo.downloadLink)) {
				CommonUtils.showToast(getActivity(),getString(R.string.software_isnew_content));
				return;
			} else {
				// 跳转更新
				checkVersion();
			}
			break;

		case LEFTMENU_ACTION_LOGOUT:// 退出登录
			logOut();
			break;

		default:
			break;
		}
	}
	
	/**
	 * A confirmation dialog; only the positive button starts a download, and the negative one just
	 * closes it.
	 */
	private void checkVersion() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.softwarenew))
				.setMessage(R.string.softwarenew_content)
				.setPositiveButton(
						getActivity().getResources().getString(
								R.string.softwarenewing),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 启动下载服务
								Intent updateIntent = new Intent();
								// 传递app名称到更新服务
								updateIntent.putExtra("app_name",
										getActivity().getResources()
												.getString(R.string.app_name));
								// The service gets the app name and the download link taken from
								// AppVersionBo at the time of the click.
								updateIntent.putExtra("downUrl",
										AppVersionBo.downloadLink);
								// An explicit component starts UpdateSoftService directly without
								// going through intent resolution.
								ComponentName componentName = new ComponentName(
										getActivity(),
										UpdateSoftService.class);
								updateIntent.setComponent(componentName);
								getActivity().startService(updateIntent);
							}
						})
				.setNegativeButton(
						getActivity().getResources().getString(R.string.nagetive),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		alert.create().show();
	}

	/**
	 * Nothing is torn down until the user confirms in the dialog.
	 */
	private void logOut() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getResources().getString(R.string.menu5))
				.setMessage(getActivity().getResources().getString(R.string.suremenu5))
				.setPositiveButton(
						getActivity().getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								// The XMPP logout goes through the static context held by
								// MainTabCarActivity, then XmppMiscUtils is told the user has
								// logged out.
								XmppMessageManager.getMessageManager(
										MainTabCarActivity.context).loginOut(
										false);
								XmppMiscUtils.userLoggedOut();
							}
						})
				.setNegativeButton(
						getActivity().getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * With a single page no dot is colored; otherwise the dot at position gets the checked
	 * drawable and all the others get the unchecked one.
	 */
	private void setButtomImgBack(int position) {

		for (int i = 0; i < views.size(); i++) {

			// 如果view只有一个，不处理
			if (views.size() == 1) {
				break;
			}

			if (i == position) {
				// 选中状态
				roundIma[i]
						.setBackgroundResource(R.drawable.menu_viewpager_bottom_image_checked);
			} else {
				// 未选中状态
				roundIma[i]
						.setBackgroundResource(R.drawable.menu_viewpager_bottom_image_unchecked);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// One bundle is shared by all branches, and only the address-book branches fill it and
		// pass it on.
		Bundle bundle = new Bundle();
		int viewId = v.getId();
		// Header and add-button ids lead to different targets: headers open the address book with
		// a type code, and add buttons start other screens.
		if (viewId == R.id.menu_right_addressbook_audit_message_relativelayout) {// 审核消息记录
			ActivityUtils.startActivity(getActivity(),
					AudiInfoActivity.class, null);
		} else if (viewId == R.id.menu_right_addressbook_friend_relativelayout) {// 我的好友
			//客户端C
			if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTC) {
				// C builds open friends as type 1 and S builds use type 2; M builds never get here
				// because their header is disabled.
				bundle.putString("title", getActivity().getResources().getString(R.string.addressbook_friend));
				bundle.putInt("type", 1);
				openAddressBook(bundle);
			} else if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTS) {
				//客户端S
				bundle.putString("title", getActivity().getResources().getString(R.string.addressbook_friend));
				bundle.putInt("type", 2);
				openAddressBook(bundle);
			}
		} else if (viewId == R.id.menu_right_addressbook_service_relativelayout) {// 我的销售人员
			// Type 2 is the same code the S friend header uses; type 3 opens group chats.
			bundle.putString("title", getActivity().getResources().getString(R.string.addressbook_service));
			bundle.putInt("type", 2);
			openAddressBook(bundle);
		} else if (viewId == R.id.menu_right_addressbook_chat_relativelayout) {// 我的群聊
			bundle.putString("title", getActivity().getResources().getString(R.string.addressbook_chat));
			bundle.putInt("type", 3);
			openAddressBook(bundle);
		} else if (viewId == R.id.menu_right_addressbook_friend_add_imageview) {// 我的好友添加按钮

			// Only C and M have an action here; for S the button is hidden in
			// initAddressBookViewDatas.
			if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTC) {
				// 客户端C跳转到添加好友界面
				ActivityUtils.startActivity(getActivity(),
						AddressBookMoreActivity.class, null);
			} else if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) {
				// 跳转到查询加入到哪个团队界面
				ActivityUtils.startActivity(getActivity(),
						"com.cysabex.m.relationship.activity.SwitchTeamActivity",
						null);
			}
		} else if (viewId == R.id.menu_right_addressbook_service_add_imageview) {// 销售人员添加按钮
			// C builds start an activity by class name; every other build goes to the join-team
			// screen.
			if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTC) {
				ActivityUtils.startActivity(getActivity(),
						"com.cysabex.c.relationship.AddSaleActivity",
						null);
			} else { // 其他客户端加入团队
				ActivityUtils.startActivity(getActivity(),
						UserJoinTeamActivity.class, null);
			}
		} else if (viewId == R.id.menu_right_addressbook_chat_add_imageview) {// 创建群聊
			ActivityUtils.startActivity(getActivity(),
					GroupBuildActivity.class, null);
		} else if (viewId == R.id.menu_right_addressbook_search_relativelayout) {// 搜索
			ActivityUtils.startActivity(getActivity(), MenuSearchActivity.class, null);
		}

	}

	/**
	 * The host activity must be both a SideslipActivity and a MainTabCarActivity, or these casts
	 * throw ClassCastException; tab 1 is selected with the bundle and then the menu at index 1 is
	 * opened.
	 */
	private void openAddressBook(Bundle bundle) {
		((SideslipActivity) getActivity()).selectTabFunction(1, bundle);
		((MainTabCarActivity) getActivity()).openMenu(1);
	}

	/**
	 * 选中tab的方法
	 * 
	 * @param tabItem
	 */
	public void selectViewPagerTab(int tabItem) {
		// Page 0 is the menu and page 1 is the address book, following the order of the views
		// list.
		viewPager.setCurrentItem(tabItem);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dots in step with the page after swipes and after selectViewPagerTab.
		setButtomImgBack(position);
	}

	/**
	 * Results without a tag are treated as the team list and sent as message 2.
	 */
	@Override
	public void onRequestServiceSuccess(Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = obj;
		msg.sendToTarget();
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Only tag 1, the audit information, is forwarded; results with any other tag are dropped.
		if (requestTag == 1) {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A failure is sent as message 2 with a null object, so teams becomes null and setTeamData
		// hides the team list.
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = null;
		msg.sendToTarget();
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment; all list and login-state updates run in handleMessage.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Removes the row saved by the last long press and redraws the list; it depends on
			// teamIndex being set first.
			case 0:
				teams.remove(teamIndex);
				setTeamData();
				break;
			// Re-requests the list; the result comes back as message 2 through the untagged
			// success callback.
			case 1: // 重新刷新当前的数据
				bo.getTeamList();
				break;
			case 2: // 设置从服务器得到的团队数据
				// The list is replaced, not merged, so the adapter must be given the new list,
				// which setTeamListAdapter does.
				teams = (List<TeamBean>) msg.obj;
				setTeamData();
				break;
			case 3: // 设置我的团队审核信息
				myTeamAuditMessageBean = (CreateTeamAuditMessageBean) msg.obj;
				setMyTeamAuditMessage();
				break;
			}

		}
	};
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in regiestBroadCast before the parent's own teardown
		// runs.
		getActivity().unregisterReceiver(broadcast);
		super.onDestroy();
	}

	/**
	 * Runs on broadcasts for either refresh action and sends each one through the same paths used
	 * during setup.
	 */
	private class TeamListBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到刷新团队广播，刷新团队数据列表
			if (intent.getAction().equals(REFRESH_JOIN_TEAM_LIST)) {
				// Goes through TeamBo again, so the refreshed list arrives as message 2.
				bo.getTeamList();
			} else if (intent.getAction().equals(REFRESH_MY_TEAM_LIST)) {
				//刷新我的团队
				if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) {
					// Only M builds show their own team, so for other builds this action is
					// ignored.
					initMyTeanListDatas();
				}
			}
		}

	}
}
