/*
 * Shows the middle list of the address book, built on the inherited list fragment. For the CLIENTC
 * app type it loads the friend list; for any other type it loads the colleague list of the
 * logged-in user's joined team. initData asks a lazily built FriendsShipBo or ColleagueShipBo for
 * data, and refreshListView hands the inherited list to the adapter. A REFRESH_LIST broadcast
 * reruns initData; its receiver is registered in onCreate and removed in onDestroy. Tapping a row
 * opens a chat with that user, and two search taps toggle the search panel together with the
 * parent's title view.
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
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseListFragment;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.adapter.AddressBookUserAdapter;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;
import com.cysabex.relationship.bo.ColleagueShipBo;
import com.cysabex.relationship.bo.FriendsShipBo;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.standard.R;

/**
 * 通讯录中间列表
 */
public class AddressBookCenterFragment extends BaseListFragment<UserInfoBean>
{
    /**
     * Action string that makes only this list reload; the left list and the parent fragment listen
     * on different strings, so each can be refreshed on its own.
     */
    public static String REFRESH_LIST = "refresh_addressbook_center";

    private AddressBookUserAdapter mAdapter;

    private FriendsShipBo friendsShipBo;
    private ColleagueShipBo colleagueShipBo;
    /**
     * Header view of the parent screen, hidden while searching; it stays null when the no-arg
     * constructor is used, as Android does on restore, so every use checks for null.
     */
    private View title;
    
    public AddressBookCenterFragment() {
    }

    public AddressBookCenterFragment(View title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the receiver paired with one
        // activity for the fragment's whole life; getActivity must already return the host at this
        // point.
        registerBoradcastReceiver();
    }

    @Override
    public void onDestroy()
    {
        exitBoradcastReceiver();
        super.onDestroy();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Any other action reaching this receiver is ignored; only the filter's single action
            // triggers a reload.
            if (action.equals(REFRESH_LIST)) {
                initData();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(REFRESH_LIST);
        myIntentFilter.setPriority(100);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public void exitBoradcastReceiver() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected BaseAdapter initAdapter() {
        mAdapter = new AddressBookUserAdapter(getActivity());
        // Passes false where the left list passes true, so the shared adapter class renders this
        // list in its non-sales mode.
        mAdapter.setSales(false);
        mAdapter.setItems(list);
        return mAdapter;
    }

    @Override
    protected void setListener()
    {
        super.setListener();
        // Pull-up loading is switched off here and again after every load in onLoadFinish, so it
        // stays off whatever the base class sets on either path.
        mZListView.setPullLoadEnable(false);
    }

    @Override
    protected void onLoadFinish() {
        super.onLoadFinish();
        mZListView.setPullLoadEnable(false);
    }

    @Override
    protected void initData() {
        // Each Bo is built once and then reused on every reload, including broadcast-driven ones;
        // the inherited isRefresh flag is passed through unchanged.
        if (AppBean.AppType.CLIENTC == CysaBexApp.getAppType()) {
            if (null == friendsShipBo) {
                friendsShipBo = new FriendsShipBo(getActivity(), this);
            }

            friendsShipBo.getFriendShipList(isRefresh);
        }
        else {
            // 获取同事列表
            if (null == colleagueShipBo) {
                colleagueShipBo = new ColleagueShipBo(getActivity(), this);
            }

            colleagueShipBo.getColleagueShipList(isRefresh, LoginUserBean.getInstance().getJoinTeamId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view position runs two ahead of the list index, so a tap at position 2 opens a
        // chat with list.get(0).
        UserInfoBean bean = list.get(position - 2);
        String userId = bean.getUserId();
        String userName = bean.getUserName();
        ChatDialogueUtil.startChat(getActivity(), userId, userName, false, null);
    }

    @Override
    protected void refreshListView() {
        mAdapter.setItems(list);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.search_cancle_tv){
            CommonUtils.hideSoftinput(getActivity());
            showAndHideView();
        }
        
        if(v.getId() == R.id.addressbook_search_layout){
            // Opening the search shows the keyboard for search_edit, and the search Bo is created
            // only on the first open and kept afterwards.
            CommonUtils.showSoftInput(search_edit, 100);
            showAndHideView();
            if(addressBookSearchBo == null){
                addressBookSearchBo = new AddressBookSearchBo(getActivity());
            }
        }
        
    }
    /**
     * Both click branches call this, so each tap flips the state once. When searchlayout is
     * visible, it and the title are hidden, addressbook_serach and alpha_background appear, and
     * search_edit is emptied; otherwise that is reversed and search_result_lv is hidden too.
     */
    private void showAndHideView() {
    if(searchlayout.getVisibility() == View.VISIBLE){
        
        searchlayout.setVisibility(View.GONE);
        if (title != null) title.setVisibility(View.GONE);
        addressbook_serach.setVisibility(View.VISIBLE);
        alpha_background.setVisibility(View.VISIBLE);
        search_edit.setText("");
    }else{
        searchlayout.setVisibility(View.VISIBLE);
        if (title != null) title.setVisibility(View.VISIBLE);
        addressbook_serach.setVisibility(View.GONE);
        alpha_background.setVisibility(View.GONE);
        search_result_lv.setVisibility(View.GONE);
    }
    }
}
