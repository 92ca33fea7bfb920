/*
 * Lets the user search for users and groups by keyword, and opens the matching profile or group
 * page when a result is tapped. A search action on the keyboard sends the trimmed text through a
 * UserShipBo that is created on first use. The reply with request tag 0 is split into a user list
 * and a group list, merged into mFindList and shown through a reused SearchFriendAdapter. The
 * click handler reads mFindList by list position, so the order that putDataTogether builds is also
 * the order that taps resolve against.
 */
package com.cysabex.menu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.activity.GroupSimpleInfoActivity;
import com.cysabex.relationship.activity.StrangerInfoActivity;
import com.cysabex.relationship.adapter.SearchFriendAdapter;
import com.cysabex.relationship.bean.MoreSearchBean;
import com.cysabex.relationship.bo.UserShipBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class MenuSearchActivity extends BaseTitleActivity implements BaseService.ServiceListener {
	private ListView listview;
	private EditText search_edit;
	private TextView search_cancle_tv;
	private UserShipBo shipBo;
	/**
	 * Holds the current results in display order. It is created on the first reply and cleared,
	 * not replaced, on later ones, so the click handler and the adapter are handed the same list
	 * object.
	 */
	private ArrayList<MoreSearchBean> mFindList;
	private SearchFriendAdapter mSearchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.menu_search_activity);
	}

	@Override
	protected void setListener() {
		search_cancle_tv.setOnClickListener(this);
		
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key starts a query. Text made only of spaces trims to empty and
				// gets a toast instead of a request. Returning false leaves the event to the
				// default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String content=search_edit.getText().toString().trim();
					if(TextUtils.isEmpty(content)){
						CommonUtils.showToast(MenuSearchActivity.this,getResources().getString(R.string.search_content_no_null));
					}else{
						startSearch(content);
					}
				}
				return false;
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mFindList != null) {
					MoreSearchBean vo = mFindList.get(position);
					Bundle bundle = new Bundle();
					// Type 1 marks a user entry and any other type a group. An existing friend or
					// membership opens the full details; otherwise the stranger or simple group
					// page gets the id in a bundle.
					if (vo.getType() == 1) {
						if (vo.getIsRelation()) {
							ChatDialogueUtil.intoUserDetails(
									MenuSearchActivity.this, vo.getUserId());
						} else {
							bundle.putString(StrangerInfoActivity.StrangerUserId,
									mFindList.get(position).getUserId());
							ActivityUtils.startActivity(MenuSearchActivity.this,
									StrangerInfoActivity.class, bundle);
						}
					} else {
						if (vo.getIsFlockRelation()) {
							ChatDialogueUtil.intoGroupDetails(
									MenuSearchActivity.this, vo.getGroupId());
						} else {
							bundle.putString("groupId",
									mFindList.get(position).getGroupId());
							ActivityUtils.startActivity(MenuSearchActivity.this,
									GroupSimpleInfoActivity.class, bundle);
						}
					}
				}
			}
		});
	}
	
	private void startSearch(String content){
		// The business object is built once and reused for every later search.
		if (shipBo == null) {
			shipBo = new UserShipBo(this, this);
		}
		shipBo.searchUsersAndGroups(content);
	}

	@Override
	protected void initData() {
		search_edit.setHint(getResources().getString(R.string.addressbook_search_hint));
		//请求编辑框获取焦点，并显示
		CommonUtils.showSoftInput(search_edit, 100);
	}

	@Override
	protected void initView() {
		//title隐藏
		((LinearLayout) findViewById(R.id.parent_head_title_content_linearlayout)).setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.menu_search_activity_listview);
		search_edit = (EditText) findViewById(R.id.add__search_friends_bt);
		search_cancle_tv = (TextView) findViewById(R.id.search_cancle_tv);
	}

	@Override
	protected void viewClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancle_tv:
			CommonUtils.hideSoftinput(MenuSearchActivity.this);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestServiceSuccess(Object object) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object object) {
		// Only tag 0 carries search results; replies with other tags are ignored.
		if(0==requestTag){
			//搜索联系人
			ResultItem resultItem=(ResultItem) object;
			ResultItem data = resultItem.getItem("data");
			List<ResultItem> groupList = data.getItems("GroupList");
			List<ResultItem> userList = data.getItems("UserList");
			if(mFindList==null){
				mFindList=new ArrayList<MoreSearchBean>();
			}
			mFindList.clear();
			//数据放在一起
			putDataTogether(groupList, userList);
			//设置适配器
			setSearchAdapter(mFindList);
		}
	}

	private void setSearchAdapter(List<MoreSearchBean> resultList) {
		if(mSearchAdapter==null){
			mSearchAdapter=new SearchFriendAdapter(this);
		}
		// An empty result still resets the adapter, so the previous results disappear, and a toast
		// tells the user nothing matched.
		if(resultList.size()==0){
			CommonUtils.showToast(this, getResources().getString(R.string.not_yet_correlation_content));
		}
		mSearchAdapter.setItems(mFindList);
		listview.setAdapter(mSearchAdapter);
	}

	public void putDataTogether(List<ResultItem> groupList,
			List<ResultItem> userList) {
		// Users are added before groups, and the logged-in user is skipped. For example, two users
		// (one of them yourself) plus three groups give four rows: position 0 is the other user
		// and positions 1 to 3 are the groups.
		if (userList != null) {
			for (int i = 0; i < userList.size(); i++) {
				if(!CysaBexApp.getLoginUserId().equals(userList.get(i).getString("userId"))){
					MoreSearchBean searchVO = new MoreSearchBean();
					searchVO.setType(1);
					searchVO.setUserId(userList.get(i).getString("userId"));
					searchVO.setUserName(userList.get(i).getString("username"));
					searchVO.setDescription(userList.get(i).getString("signature"));
					// Any relationType above zero counts as an existing relation; zero or less
					// leaves the bean's default.
					if (userList.get(i).getIntValue("relationType") > 0) {
						searchVO.setRelation(true);
					}
					mFindList.add(searchVO);
				}
			}
		}
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				MoreSearchBean searchVO = new MoreSearchBean();
				searchVO.setType(0);
				searchVO.setGroupId(groupList.get(i).getString("groupId"));
				searchVO.setDescription(groupList.get(i).getString("description"));
				searchVO.setGroupName(groupList.get(i).getString("name"));
				// 获取群图像
				searchVO.setGroupHeadUrl(ImageBean.getImageBean("gImageVO", groupList.get(i)).getImagePath());
				// An isMember value above zero marks the group as already joined, which decides
				// whether a tap opens the full group details.
				if (groupList.get(i).getIntValue("isMember") > 0) {
					searchVO.setFlockRelation(true);
				}
				mFindList.add(searchVO);
			}
		}
	}
}
