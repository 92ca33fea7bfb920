/*
 * Shows the group-chat list on the right side of the address book and opens a group chat when a
 * row is tapped. Loading goes through GroupShipBo, which gets this fragment as its callback
 * target, and refreshListView pushes the current list into GroupListAdapter. A broadcast with the
 * REFRESH_LIST action reruns initData so other screens can force a reload; it is registered in
 * onCreate and removed in onDestroy. A search bar switches between the normal layout and a search
 * overlay, and hides the page's head title view when one was passed to the constructor.
 */
package com.cysabex.relationship.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.base.BaseListFragment;
import com.cysabex.common.bo.ThreadManagerBo;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.adapter.GroupListAdapter;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.standard.R;

/**
 * Name: AddressBookRightFragment
 * Description: 通讯录页面右侧群聊列表
 */
public class AddressBookRightFragment extends BaseListFragment<GroupInfoBean> {
    private GroupListAdapter mAdapter;
    private GroupShipBo groupShipBo;
    /**
     * Stays null when the no-argument constructor is used, so showAndHideView checks it before
     * changing its visibility.
     */
    private View title; 		//页面主顶部布局
    
	/**
	 * Action string other components broadcast to make this fragment reload its groups; it must
	 * match the filter built in registerBoradcastReceiver.
	 */
	public static String REFRESH_LIST="refresh_addressbook_right";
	
	public AddressBookRightFragment() {
	}

	public AddressBookRightFragment(View headTitle) {
		title = headTitle;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(REFRESH_LIST)) { 
            	// Reloads through the same path as the first load, so the existing GroupShipBo is
            	// reused rather than created again.
            	initData();
            }
        }
    };

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThreadManagerBo.Instance(getActivity());
        // Registered here and unregistered in onDestroy against the activity, so each registration
        // is paired with one removal.
        registerBoradcastReceiver();
    }
   
   @Override  
   public void onDestroy() {  
       exitBoradcastReceiver();  
       super.onDestroy();  
   }  
   
   /**
    * 注册广播接收者
    */
   public void registerBoradcastReceiver(){  
	   IntentFilter myIntentFilter = new IntentFilter();  
	   myIntentFilter.addAction(REFRESH_LIST); 
	   // Priority only affects ordered broadcasts; normal broadcasts reach every matching receiver
	   // regardless.
	   myIntentFilter.setPriority(100);
	   getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
   }
   
   /**
    * 注销广播接收者
    */
   public void exitBoradcastReceiver(){  
	   getActivity().unregisterReceiver(mBroadcastReceiver);  
   }  
    /* (non-Javadoc)
     * @see com.cysabex.common.base.BaseListFragment#initAdapter()
     */
    @Override
    protected BaseAdapter initAdapter() {
        mAdapter = new GroupListAdapter(getActivity());
        // 列表请求回来，数据list
        mAdapter.setItems(list);
        return mAdapter;
    }

    /* (non-Javadoc)
     * @see com.cysabex.common.base.BaseListFragment#setListener()
     */
    @Override
    protected void setListener() {
        super.setListener();
        // Turns off load-more at the bottom of the list; new group data arrives only through
        // initData.
        mZListView.setPullLoadEnable(false);
    }


    /* (non-Javadoc)
     * @see com.cysabex.common.base.BaseListFragment#initData()
     */
    @Override
    protected void initData() {
    	// GroupShipBo is created lazily once and kept, with this fragment passed as its listener;
    	// isRefresh from the base class is forwarded with each request.
    	if (groupShipBo == null) {
            groupShipBo = new GroupShipBo(getActivity(), this);
        }
        groupShipBo.getGroupList(isRefresh);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// List-view positions count two leading rows before the first group, so position 2 maps to
    	// list index 0 and position 5 to index 3.
    	GroupInfoBean gip = list.get(position - 2 );
    	String iD = String.valueOf(gip.getGroupId());
    	String name = gip.getGroupName();
    	// The true flag opens the chat as a group chat, the same flag the search screen passes for
    	// group results.
    	ChatDialogueUtil.startChat(getActivity(), iD, name, true ,null);
    }

    /**
     * 刷新列表数据
     */
    @Override
    protected void refreshListView() {
        mAdapter.setItems(list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_cancle_tv) {
            CommonUtils.hideSoftinput(getActivity());
            showAndHideView();
        }
        if (v.getId() == R.id.addressbook_search_layout) {
            // Enters search mode: shows the keyboard on the search box, swaps the layout, and
            // creates the search helper only on first use.
            CommonUtils.showSoftInput(search_edit, 100);
            showAndHideView();
            if(addressBookSearchBo == null){
            	addressBookSearchBo = new AddressBookSearchBo(getActivity());
            }
        }
    }
    private void showAndHideView(){
    	// The visibility of searchlayout acts as the mode flag: visible means normal mode, so this
    	// branch switches into search mode and clears any old query.
    	if (searchlayout.getVisibility() == View.VISIBLE) {
            searchlayout.setVisibility(View.GONE);
            if (title != null) {
                title.setVisibility(View.GONE);
            }
            addressbook_serach.setVisibility(View.VISIBLE);
            alpha_background.setVisibility(View.VISIBLE);
            search_edit.setText("");
        } else {
            searchlayout.setVisibility(View.VISIBLE);
            if (title != null) {
                title.setVisibility(View.VISIBLE);
            }
            addressbook_serach.setVisibility(View.GONE);
            alpha_background.setVisibility(View.GONE);
            // Leaving search mode also hides the result list so old results are not left on
            // screen.
            search_result_lv.setVisibility(View.GONE);
        }
    }
}
