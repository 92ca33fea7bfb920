/*
 * Shows the left list of the address book, built on the inherited list fragment. For the CLIENTC
 * and CLIENTS app types it loads the work-circle list through BusinessShipBo; for any other type
 * it loads the collaboration-circle member list through ColleagueShipBo. refreshListView gives the
 * loaded list to the adapter and ends the loading state. A REFRESH_LIST broadcast, received
 * between onCreate and onDestroy, reruns initData. Tapping a row opens a chat, and two search taps
 * toggle the search panel and the parent's title view.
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
import com.cysabex.relationship.adapter.AddressBookAdapter;
import com.cysabex.relationship.adapter.AddressBookUserAdapter;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;
import com.cysabex.relationship.bo.BusinessShipBo;
import com.cysabex.relationship.bo.ColleagueShipBo;
import com.cysabex.standard.R;

/**
 * 通讯录左列表
 */
public class AddressBookLeftFragment extends BaseListFragment<UserInfoBean>
{

    /**
     * Action string that reloads only this list; it is distinct from the center list's and the
     * parent's actions.
     */
    public static String REFRESH_LIST = "refresh_addressbook_left";

    private AddressBookUserAdapter mAdapter;
    private ColleagueShipBo colleagueShipBo;
    private BusinessShipBo businessShipBo;
    /**
     * Parent header passed in by AddressBookFragment; it stays null after a restore through the
     * no-arg constructor, hence the null checks in showAndHideView.
     */
    private View title;
    
    public AddressBookLeftFragment() {
    }

    public AddressBookLeftFragment(View title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The receiver must be registered against the attached activity here and removed from that
        // same activity in onDestroy.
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
        // True here but false in the center list, so the same adapter class shows this list in its
        // sales mode.
        mAdapter.setSales(true);
        mAdapter.setItems(list);
        return mAdapter;
    }

    @Override
    protected void setListener()
    {
        super.setListener();
    }

    @Override
    protected void onLoadFinish() {
        super.onLoadFinish();
    }

    @Override
    protected void initData() {
        // CLIENTC and CLIENTS share the business branch; every other app type, including CLIENTM,
        // takes the member-list branch.
        if (AppBean.AppType.CLIENTC == CysaBexApp.getAppType() || AppBean.AppType.CLIENTS == CysaBexApp.getAppType()) {
            // 获取工作圈列表
            if (null == businessShipBo) {
                businessShipBo = new BusinessShipBo(getActivity(), this);
            }

            if (AppBean.AppType.CLIENTC == CysaBexApp.getAppType()) {
                // This sets a static flag on AddressBookAdapter, so it affects every user of that
                // class, not only this fragment, and nothing here sets it back to false.
                AddressBookAdapter.isSales = true;
            }
            businessShipBo.getBusinessShipList(isRefresh);
        }
        else {
            // 获取协同圈列表
            if (null == colleagueShipBo) {
                colleagueShipBo = new ColleagueShipBo(getActivity(), this);
            }

            // The same ColleagueShipBo class serves the center list too, but here it is asked for
            // the member list with no team id.
            colleagueShipBo.getMemberShipList(isRefresh);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions are offset by two from list indices, so position 2 maps to the first
        // loaded entry.
        UserInfoBean bean = list.get(position - 2);
        String userId = bean.getUserId();
        String userName = bean.getUserName();
        ChatDialogueUtil.startChat(getActivity(), userId, userName, false, null);
    }

    @Override
    protected void refreshListView() {
        mAdapter.setItems(list);
        // Unlike the center list, this list also ends the base class's loading state each time new
        // data is shown.
        stopUpload();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.search_cancle_tv){
            CommonUtils.hideSoftinput(getActivity());
            showAndHideView();
        }
        
        if(v.getId() == R.id.addressbook_search_layout){
            // The search Bo is created on the first open only and then reused.
            CommonUtils.showSoftInput(search_edit, 100);
            showAndHideView();
            if(addressBookSearchBo == null){
                addressBookSearchBo = new AddressBookSearchBo(getActivity());
            }
        }
        
    }
    
    /**
     * Each call flips the state. If searchlayout is visible, it and the title are hidden,
     * addressbook_serach and alpha_background are shown, and search_edit is cleared; otherwise
     * those are reversed and search_result_lv is hidden.
     */
    private void showAndHideView() {
    if(searchlayout.getVisibility() == View.VISIBLE){
        
        searchlayout.setVisibility(View.GONE);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        addressbook_serach.setVisibility(View.VISIBLE);
        alpha_background.setVisibility(View.VISIBLE);
        search_edit.setText("");
    }else{
        searchlayout.setVisibility(View.VISIBLE);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        addressbook_serach.setVisibility(View.GONE);
        alpha_background.setVisibility(View.GONE);
        search_result_lv.setVisibility(View.GONE);
    }
    }
}
