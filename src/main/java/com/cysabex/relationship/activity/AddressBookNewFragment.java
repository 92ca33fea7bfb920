/*
 * Shows the user's contacts as an expandable list grouped under first-letter headings, with a
 * tappable letter bar beside it and a separate search mode. The type comes from the arguments or
 * the app type, and it picks which business object is asked for data. That object reports back
 * through onRequestServiceSuccess, which posts tag-0 results to the handler. The handler clears
 * datas and the letter bar, then rebuilds both through initFriendDatas or initChatDatas, and
 * setAdapter binds the result. The broadcast receiver triggers reloads; it is registered during
 * view creation and removed in onDestroy.
 */
package com.cysabex.relationship.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DisplayUtils;
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.menu.activity.MenuFragment;
import com.cysabex.relationship.adapter.AddressBookExpandableAdapter;
import com.cysabex.relationship.adapter.AddressBookSearchAdapter;
import com.cysabex.relationship.bean.AddressBookNewBean;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;
import com.cysabex.relationship.bo.BusinessShipBo;
import com.cysabex.relationship.bo.ColleagueShipBo;
import com.cysabex.relationship.bo.FriendsShipBo;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.relationship.utils.AddressBookMethod;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for the list, the clickable views, the search result list and the
 * business objects' results, so callbacks below share this fragment's fields directly.
 */
public class AddressBookNewFragment extends Fragment implements
		CommonMyExpandableListView.IXListViewListener, BaseService.ServiceListener,
		ExpandableListView.OnGroupClickListener, View.OnClickListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	private RelativeLayout searchlayout;
	private RelativeLayout center_title_layout;
	private TextView center_title;
	private LinearLayout title_linearlayout;
	private ImageView title_left_image;
	private TextView cancle_tv;
	private LinearLayout zi_mu_navigation_view;
	private ListView search_result_list;
	private View search_layout_rl;
	private EditText search_edit;

	private CustomNullView fragment_null_view;
	private CommonMyExpandableListView fragment_listview;
	private AddressBookExpandableAdapter expandableAdapter;

	private List<AddressBookSearchBean> searchLists;
	private View status_bar_view;
	private List<UserInfoBean> lists = new ArrayList<>();
	private List<GroupInfoBean> chatList = new ArrayList<>();
	/**
	 * Group rows behind the adapter, rebuilt on each load. Index 0 is the "#" group, or the
	 * salesman group once setAdapter inserts it.
	 */
	private List<AddressBookNewBean> datas = new ArrayList<>();
	/**
	 * Selects the request in requestDatas: 1 getFriendShipList, 2 getBusinessShipList, 3
	 * getGroupList, 4 getColleagueShipList with teamId, 5 getMemberShipList. The handler treats
	 * only 3 as group data.
	 */
	private int type;
	/**
	 * True when the latest friend-type load took the first entry out as the salesman. setAdapter
	 * and the letter-bar click offset test it together with userBn.
	 */
	private boolean isSalesman = false;
	private String teamId;
	private AddressBookSearchBo addressBookSearchBo;
	/**
	 * Passed to every business-object request. onRefresh sets it true only around its own
	 * requestDatas call, so all other loads pass false.
	 */
	private boolean isRefresh;

	private FriendsShipBo friendsShipBo;
	private BusinessShipBo businessShipBo;
	private GroupShipBo groupShipBo;
	private ColleagueShipBo colleagueShipBo;

	/**
	 * Created without a looper argument, so it runs on the thread that built the fragment; results
	 * posted from service callbacks are handled there.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A load that ends after the screen was closed has no list left to fill.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Old groups and letter views are cleared first, because the init methods only
				// append to them.
				datas.clear();
				zi_mu_navigation_view.removeAllViews();
				if(type == 3) {
					// The result is cast by type: groups for 3, users for every other type. The
					// business object for the current type must post that element type.
					chatList = (List<GroupInfoBean>) msg.obj;
					initChatDatas();
				} else {
					lists = (List<UserInfoBean>) msg.obj;
					initFriendDatas();
				}

				break;

			default:
				break;
			}
		}

	};
	
	private UserInfoBean userBn = null;

	/**
	 * The three refresh actions reload the current type with isRefresh false. The team-list action
	 * only retitles the screen, and only in the CLIENTM app with a non-empty team name.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("refresh_addressbook_left") ||
					action.equals("refresh_addressbook_center") ||
					action.equals("refresh_addressbook_right")) {
				isRefresh=false;
				requestDatas(type);
			}else if(action.equals(MenuFragment.REFRESH_MY_TEAM_LIST)){
				if(CysaBexApp.getAppType()==AppBean.AppType.CLIENTM&&LoginUserBean.getInstance().getMyTeamName()!=null&&!"".equals(LoginUserBean.getInstance().getMyTeamName())){
					center_title.setText(LoginUserBean.getInstance().getMyTeamName());
				}
			}
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.addressbook_new_fragment, null);
		// Views must exist before initDatas, which writes the title and may start a load, and
		// before setListeners attaches to them.
		initViews(view);
		initDatas();
		setListeners();
		return view;
	}

	private void initViews(View view) {
		status_bar_view=view.findViewById(R.id.new_addressbook_fragment_status_bar_view);
		title_linearlayout = (LinearLayout) view.findViewById(R.id.new_addressbook_fragment_title_content_linearlayout);
		title_left_image = (ImageView) view.findViewById(R.id.new_addressbook_fragment_left_image);
		center_title_layout = (RelativeLayout) view.findViewById(R.id.new_addressbook_fragment_center_title_layout);
		center_title = (TextView) view.findViewById(R.id.new_addressbook_fragment_center_title);
		fragment_listview = (CommonMyExpandableListView) view.findViewById(R.id.new_addressbook_fragment_listview);
		fragment_null_view = (CustomNullView) view.findViewById(R.id.new_addressbook_fragment_null_view);
		zi_mu_navigation_view = (LinearLayout) view.findViewById(R.id.new_addressbook_fragment_zi_mu_navigation_view);
		// The search bar is added as a list header, so it scrolls with the list and its tap
		// reaches onClick through searchlayout.
		View searchView = LayoutInflater.from(getActivity()).inflate(R.layout.addressbook_search_layout,null);
		searchlayout = (RelativeLayout) searchView.findViewById(R.id.addressbook_search_layout);
		fragment_listview.addHeaderView(searchView,null,true);
		
		search_result_list = (ListView) view.findViewById(R.id.new_addressbook_search_result_list);
		search_layout_rl =  view.findViewById(R.id.new_addressbook_search_edit_layout);
		search_edit = (EditText) view.findViewById(R.id.add__search_friends_bt);
		search_edit.setHint(getActivity().getResources().getString(R.string.search_hint));
		cancle_tv = (TextView) view.findViewById(R.id.search_cancle_tv);

		// From API 19 the spacer view is given the status bar height, keeping the title below the
		// status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			LinearLayout.LayoutParams layoutParams =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							CommonUtils.getStatusBarHeight(getActivity()));
			status_bar_view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Creates the four business objects with this fragment as their listener, then picks the type.
	 * Arguments win; without them the app type decides: CLIENTM gives 5, CLIENTS gives 2, any
	 * other gives 1. The receiver is registered last, on every path.
	 */
	private void initDatas() {
		friendsShipBo = new FriendsShipBo(getActivity(), this);
		businessShipBo = new BusinessShipBo(getActivity(), this);
		groupShipBo = new GroupShipBo(getActivity(), this);
		colleagueShipBo = new ColleagueShipBo(getActivity(), this);

		if(getArguments()!=null) {
			String title = getArguments().getString("title");
			center_title.setText(title);
			type = getArguments().getInt("type");
			teamId = getArguments().getString("teamId");
			requestDatas(type);
		}else {
			if(CysaBexApp.getAppType()==AppBean.AppType.CLIENTM){
				if(LoginUserBean.getInstance().getMyTeamName()!=null&&!"".equals(LoginUserBean.getInstance().getMyTeamName())){
					center_title.setText(LoginUserBean.getInstance().getMyTeamName());
				}else{
					center_title.setText(getActivity().getResources().getString(R.string.addressbook_member));
				}
				type=5;
				colleagueShipBo.getMemberShipList(isRefresh);
			}else if(CysaBexApp.getAppType()==AppBean.AppType.CLIENTS){
				center_title.setText(getActivity().getResources().getString(R.string.addressbook_friend));
				type = 2;
				businessShipBo.getBusinessShipList(isRefresh);
			}else{
				center_title.setText(getActivity().getResources().getString(R.string.addressbook_friend));
				type = 1;
				friendsShipBo.getFriendShipList(isRefresh);
			}
		}
		registerBoradcastReceiver();
	}

	/**
	 * Types outside 1 to 5 request nothing and leave the list as it is.
	 */
	private void requestDatas(int type) {
		if(1==type){
			friendsShipBo.getFriendShipList(isRefresh);
		}else if(2==type){
			businessShipBo.getBusinessShipList(isRefresh);
		}else if(3==type){
			groupShipBo.getGroupList(isRefresh);
		}else if(4==type){
			colleagueShipBo.getColleagueShipList(isRefresh, teamId);
		}else if(5==type){
			colleagueShipBo.getMemberShipList(isRefresh);
		}
	}

	private void setListeners() {
		
		fragment_listview.setGroupIndicator(null);
		fragment_listview.setPullLoadEnable(false);
		fragment_listview.setPullRefreshEnable(true);
		fragment_listview.setXListViewListener(this);
		fragment_listview.setOnGroupClickListener(this);
		title_left_image.setOnClickListener(this);
		center_title_layout.setOnClickListener(this);
		searchlayout.setOnClickListener(this);
		cancle_tv.setOnClickListener(this);
		search_result_list.setOnItemClickListener(this);
		// Each edit runs a full search of the trimmed text and replaces the result list's adapter.
		search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void afterTextChanged(Editable s) {
				// Created on the first edit and then reused.
				if(addressBookSearchBo==null){
					addressBookSearchBo = new AddressBookSearchBo(getActivity());
				}

				String content = search_edit.getText().toString().trim();
				HashMap<String, Object> mapList = addressBookSearchBo
						.searchAddressBook(content);

				// The result map holds section names and matching entries under two keys. Both go
				// to the adapter together with the searched text.
				List<String> listTag = (List<String>) mapList
						.get(AddressBookSearchBo.search_result_map_groupName);

				searchLists = (List<AddressBookSearchBean>) mapList
						.get(AddressBookSearchBo.search_result_map_groupValue);

				AddressBookSearchAdapter adapter = new AddressBookSearchAdapter(
						getActivity(), listTag, searchLists, content);

				search_result_list.setAdapter(adapter);
				search_result_list.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Runs the same search when the keyboard's search key is pressed, using the
	 * addressBookSearchBo created by an earlier edit. Empty text shows a toast and stops. Every
	 * path returns false, leaving the key to default handling.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			
			CommonUtils.hideSoftinput(getActivity());
			
			String content = search_edit.getText().toString().trim();
			
			if(TextUtils.isEmpty(content)) {
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.search_content_no_null));
				return false;
			}
			HashMap<String, Object> mapList = addressBookSearchBo
					.searchAddressBook(content);
			
			List<String> listTag = (List<String>) mapList
					.get(AddressBookSearchBo.search_result_map_groupName);
			
			searchLists = (List<AddressBookSearchBean>) mapList
					.get(AddressBookSearchBo.search_result_map_groupValue);
			
			AddressBookSearchAdapter adapter = new AddressBookSearchAdapter(
					getActivity(), listTag, searchLists, content);
			
			search_result_list.setAdapter(adapter);
			search_result_list.setVisibility(View.VISIBLE);

			// No matches only adds a toast; the empty adapter is still shown.
			if(searchLists==null || searchLists.size()==0) {
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.no_correlation_data));
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The clicked position is used directly as an index into searchLists from the latest
		// search.
		AddressBookSearchBean userinfo = searchLists.get(position);
		String iD = userinfo.getContactId();
		String name = userinfo.getContactName();
		
		// Group entries open a chat with the flag true; every other contact type opens one with
		// false.
		if(userinfo.getContactType()==AddressBookSearchBean.AddressBookType.AddressBook_Group){
			ChatDialogueUtil.startChat(getActivity(), iD, name, true,null);
		}else{
			ChatDialogueUtil.startChat(getActivity(), iD, name, false,null);
		}
	}

	/**
	 * Builds type-3 groups. initDataOrigin(2) creates "#" plus one group per heading. Each chat
	 * joins every group whose heading equals the first-spell key of its name, or "#" if none
	 * matches. Example: headings #, A, B and a name keyed C puts that chat in "#". An empty "#" is
	 * then removed so the letter bar starts at A.
	 */
	protected void initChatDatas() {
		if (chatList != null && chatList.size() > 0) {
			initDataOrigin(2);
			for(int i=0;i<chatList.size();i++){
				
				
				String nameKey = AddressBookMethod
						.converterToFirstSpell(chatList.get(i).getGroupName());
				
				boolean isAdd = false;
				GroupInfoBean shipBean = chatList.get(i);
				
				for (int j = 0; j < datas.size(); j++) {
					
					if (datas.get(j).getGroupContent().equals(nameKey)) {
						datas.get(j).getFlockChildContent().add(shipBean);
						isAdd = true;
					}
				}
				
				if (!isAdd){
					datas.get(0).getFlockChildContent().add(shipBean);
				}
				
			}
			
			fragment_null_view.setVisibility(View.GONE);
			fragment_listview.setVisibility(View.VISIBLE);
			if (datas.get(0).getFlockChildContent().size()<=0) {
				datas.remove(0);
			}
			
			initZiMuNavigationView(datas);
			setAdapter(2);
			fragment_null_view.setVisibility(View.GONE);
			fragment_listview.setVisibility(View.VISIBLE);
		} else {
			fragment_null_view.setVisibility(View.VISIBLE);
			fragment_listview.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Wraps the whole current list in a throwaway bean so AddressBookMethod.stringSort can return
	 * the headings. An empty group is then appended per heading, and "#" is inserted at index 0
	 * after all of them.
	 */
	private void initDataOrigin(int type){
		AddressBookNewBean bookBean = new AddressBookNewBean();
		if(type == 1) {
			bookBean.setFriendChildContent(lists);
		}else {
			bookBean.setFlockChildContent(chatList);
		}
		List<String> groupKey = AddressBookMethod.stringSort(bookBean, type);
		
		for (int i = 0; i < groupKey.size(); i++) {
			
			AddressBookNewBean bean = createBean(type);
			bean.setGroupContent(groupKey.get(i));
			datas.add(bean);
		}
		
		// "#" group at the top collects entries whose initial matches no other group
		AddressBookNewBean bean = createBean(type);
		bean.setGroupContent("#");
		datas.add(0, bean);
	}

	/**
	 * Gives each group its own empty child list of the kind type selects: users for 1, groups
	 * otherwise. The local chatList shadows the field.
	 */
	private AddressBookNewBean createBean(int type){
		AddressBookNewBean newB = new AddressBookNewBean();
		if(type == 1) {
			List<UserInfoBean> childList = new ArrayList<>();
			newB.setFriendChildContent(childList);
		}else {
			List<GroupInfoBean> chatList = new ArrayList<>();
			newB.setFlockChildContent(chatList);
		}
		
		return newB;
	}


	/**
	 * Builds groups for every type except 3, grouping the same way as initChatDatas. In the
	 * CLIENTC app, a first entry whose user id equals the signed-in sales id is held aside as the
	 * salesman. Otherwise isSalesman is cleared, while userBn keeps any earlier value.
	 */
	protected void initFriendDatas() {

		if (lists != null && lists.size() > 0) {
			if(lists.get(0).getUserId().equals(LoginUserBean.getInstance().getSalesId()) && CysaBexApp.getAppType()==AppBean.AppType.CLIENTC){
				userBn = lists.get(0);
				// Removed before initDataOrigin, so the salesman gets no letter group of its own.
				lists.remove(0);
				isSalesman = true;
			}else{
				isSalesman = false;
			}
			
			initDataOrigin(1);
			for(int i=0;i<lists.size();i++){
				String nameKey = AddressBookMethod
						.converterToFirstSpell(lists.get(i).getUserName());
				
				boolean isAdd = false;
				UserInfoBean userBean = lists.get(i);
				
				for (int j = 0; j < datas.size(); j++) {
					
					if (datas.get(j).getGroupContent().equals(nameKey)) {
						
							AddressBookNewBean bntemp = datas.get(j);
							bntemp.getFriendChildContent().add(userBean);
							isAdd = true;
					}
				}
				
				if (!isAdd){
					datas.get(0).getFriendChildContent().add(userBean);
				}
				
			}
			
			fragment_null_view.setVisibility(View.GONE);
			fragment_listview.setVisibility(View.VISIBLE);
			if (datas.get(0).getFriendChildContent().size()<=0) {
				datas.remove(0);
			}
			
			// The letter bar is built before setAdapter may insert the salesman group, so letter
			// tags count only the letter groups.
			initZiMuNavigationView(datas);
			

			setAdapter(1);
		} else {
			fragment_null_view.setVisibility(View.VISIBLE);
			fragment_listview.setVisibility(View.GONE);
		}

	}

	/**
	 * For type 1 with a salesman, inserts a group with an empty heading at index 0 holding userBn.
	 * The adapter is created once; later loads only hand it new data. Every group is then expanded
	 * and the refresh header is closed.
	 */
	private void setAdapter(int type) {
		

		if(1==type&&userBn!=null&&isSalesman){
			AddressBookNewBean ben = createBean(type);
			ben.getFriendChildContent().add(userBn);
			ben.setGroupContent("");
			datas.add(0, ben);
		}
		if(expandableAdapter==null){
			expandableAdapter = new AddressBookExpandableAdapter(datas,getActivity(),type);
			expandableAdapter.setSalesman(isSalesman);
			fragment_listview.setAdapter(expandableAdapter);
		}else{
			expandableAdapter.setSalesman(isSalesman);
			expandableAdapter.setDatas(datas);
			expandableAdapter.notifyDataSetChanged();
		}
		
		// All groups are expanded because onGroupClick blocks collapsing and expanding by tap.
		for (int i = 0; i < datas.size(); i++) {
			fragment_listview.expandGroup(i);
		}

		fragment_listview.stopRefresh();
	}

	private void initZiMuNavigationView(List<AddressBookNewBean> datas) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DisplayUtils.dp2px(getActivity(), 30.0F),
				AddressBookMethod.getZiMuHeight(getActivity()));
		// One letter view per group. Its tag is the group position, which onClick shifts past
		// the salesman group when present and passes to setSelectedGroup. All views share one
		// 30dp-wide params object.
		for (int i = 0; i < datas.size(); i++) {
			String ziMuName = datas.get(i).getGroupContent();
			View contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.new_addressbook_zi_mu_textview, null);
			TextView view = (TextView) contentView.findViewById(R.id.new_addressbook_zi_mu_navigation_text);
			view.setBackground(getActivity().getResources().getDrawable(R.drawable.new_addressbook_zi_mu_selecter_background));
			view.setText(ziMuName);
			view.setIncludeFontPadding(false);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(params);
			view.setTag(i);
			view.setOnClickListener(this);
			zi_mu_navigation_view.addView(view);
		}
	}

	/**
	 * The flag is true only while requestDatas runs, so the business object sees this load as a
	 * pull-to-refresh. The check skips a nested refresh started during that call.
	 */
	@Override
	public void onRefresh() {
		if(!isRefresh){
			isRefresh=true;
			requestDatas(type);
			isRefresh=false;
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

	}

	/**
	 * Only tag 0 is forwarded; other tags are ignored. The message carries the result to the
	 * handler, which rebuilds the list.
	 */
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if (requestTag == 0) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = obj;
			msg.sendToTarget();
		}

	}

	/**
	 * A failed load only closes the refresh header, so the previous list stays on screen.
	 */
	@Override
	public void onRequestServiceFailed(Exception e) {
		
		fragment_listview.stopRefresh();
	}


	/**
	 * Returning true consumes the click, so groups stay expanded.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
		return true;
	}

	@Override
	public void onClick(View v) {

		// Routes by view id. The two title taps cast the host to MainTabCarActivity and open its
		// menu with 0 or 1.
		int viewId = v.getId();
		
		if(viewId==R.id.new_addressbook_fragment_left_image){
			((MainTabCarActivity)getActivity()).openMenu(0);
		}else if(viewId==R.id.new_addressbook_fragment_center_title_layout){
			((MainTabCarActivity)getActivity()).openMenu(1);
		}else if(viewId==R.id.new_addressbook_zi_mu_navigation_text){
			// Example: with the salesman group at index 0, tapping the letter tagged 0 selects
			// group 1.
			int index = (Integer) v.getTag() + (isSalesman && userBn != null ? 1 : 0);
			fragment_listview.setSelectedGroup(index);
		}else if(viewId==R.id.addressbook_search_layout){
			// Opening search shows the keyboard, with a delay argument of 100, and switches to
			// search mode. Cancel hides the keyboard and switches back.
			CommonUtils.showSoftInput(search_edit, 100);
			showAndHideView();
		}else if(viewId==R.id.search_cancle_tv){
			CommonUtils.hideSoftinput(getActivity());
			showAndHideView();
		}
	}

	/**
	 * Uses the list's visibility as the current mode. Entering search hides the list, letter bar
	 * and title, then clears the text. Leaving search also hides the result list.
	 */
	private void showAndHideView(){
		if(fragment_listview.getVisibility()==View.VISIBLE){
			fragment_listview.setVisibility(View.GONE);
			zi_mu_navigation_view.setVisibility(View.GONE);
			title_linearlayout.setVisibility(View.GONE);

			search_layout_rl.setVisibility(View.VISIBLE);
			search_edit.setText("");
		}else{
			fragment_listview.setVisibility(View.VISIBLE);
			zi_mu_navigation_view.setVisibility(View.VISIBLE);
			title_linearlayout.setVisibility(View.VISIBLE);

			search_layout_rl.setVisibility(View.GONE);
			search_result_list.setVisibility(View.GONE);
		}
	}

	/**
	 * Registers on the host activity with priority 100. It must be paired with
	 * exitBoradcastReceiver, which onDestroy calls.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_addressbook_left");
		myIntentFilter.addAction("refresh_addressbook_center");
		myIntentFilter.addAction("refresh_addressbook_right");
		myIntentFilter.addAction(MenuFragment.REFRESH_MY_TEAM_LIST);
		myIntentFilter.setPriority(100);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void exitBoradcastReceiver() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, while getActivity still returns the host that
		// registered the receiver.
		exitBoradcastReceiver();
		super.onDestroy();
	}
}
