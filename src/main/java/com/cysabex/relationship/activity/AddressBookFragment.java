/*
 * Hosts the three address-book lists (left, center, right) in one container and switches between
 * them through three title tabs whose labels come from a string array chosen by app type.
 * selectFragment hides every known child, then shows or adds the chosen one under a fixed tag, so
 * restored children are found again by tag. For CLIENTM, the second tab is hidden when the user
 * has no joined team. A REFRESH_LIST broadcast can also change that tab's visibility, setting a
 * flag that makes the next onResume fall back to the first tab. Tapping the second tab again while
 * it is showing opens the team list screen, except for CLIENTC.
 */
package com.cysabex.relationship.activity;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseClickListener;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.menu.activity.BaseMenuFragment;
import com.cysabex.standard.R;

public class AddressBookFragment extends BaseMenuFragment implements
        View.OnClickListener
{
    /**
     * Only the CLIENTM app type reacts to this action; for other types the broadcast is received
     * and ignored.
     */
    public static String REFRESH_LIST = "refresh_addressbook";

    private LinearLayout headTitle;

    private AddressBookLeftFragment leftFragment;
    private AddressBookCenterFragment centerFragment;
    private AddressBookRightFragment rightFragment;
    /**
     * Set by the receiver when the second tab ends up GONE, and consumed by onResume, which then
     * moves the selection to the first tab so a hidden tab is never left selected.
     */
    private boolean hiddenColleague = false;

    /**
     * Last index passed to selectFragment, read by the second tab's click handler to tell a first
     * tap from a repeated one.
     */
    private int currentFragmentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        registerBoradcastReceiver();
    }

    @Override
    public void onDestroy()
    {
        exitBoradcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared before switching, so one broadcast causes at most one switch back to
        // tab 0.
        if (hiddenColleague) {
            hiddenColleague = false;
            setTitleContentFocus(0);
            selectFragment(0);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(REFRESH_LIST)) {
                if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) {
                    // The returned visibility, not the call itself, decides whether the flag is
                    // set: only a GONE result marks the second tab as hidden.
                    int visibility = changeTitleContentVisible(1);
                    if (visibility == View.GONE) {
                        hiddenColleague = true;
                    }
                }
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
    protected int setContentView()
    {
        // Layout holding layout_main_head_title and addressbook_main_container, both used below.
        return R.layout.addressbook_main;
    }

    @Override
    protected void initView(View view)
    {
        // headTitle is handed to each child list so it can hide this header while its search panel
        // is open.
        headTitle = (LinearLayout) view
                .findViewById(R.id.layout_main_head_title);
        clearTitleContent();

    }

    @Override
    protected void InitData()
    {
        // The first data load always lands on the left list.
        selectFragment(0);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Picks the tab-label array by app type: CLIENTC and CLIENTS each have their own array, and
     * every other type falls back to the large M array. A missing resource is printed and null is
     * returned, which setListener treats as having no tabs at all.
     */
    private TypedArray getTitleName() {
        TypedArray titleName = null;
        try {
            if (AppBean.AppType.CLIENTC == CysaBexApp.getAppType()) {
                titleName = getResources().obtainTypedArray(
                        R.array.addressbook_relationship_role_select_c);
            }
            else if (AppBean.AppType.CLIENTS == CysaBexApp.getAppType()) {
                titleName = getResources().obtainTypedArray(
                        R.array.addressbook_relationship_role_select_s);
            }
            else {
                titleName = getResources().obtainTypedArray(
                        R.array.addressbook_relationship_role_select_large_m);
            }
        }
        catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return titleName;
    }

    @Override
    protected void setListener()
    {
        // Clearing first means the tabs below are always added to an empty title area.
        clearTitleContent();
        // This fragment is the right button's listener, so its onClick opens
        // AddressBookMoreActivity; the left button gets its own listener, which opens the host's
        // menu and assumes the host is MainTabCarActivity.
        setTitleRightListener(R.drawable.ic_add, this);
        setTitleLeftListener(R.drawable.common_menu_bged,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainTabCarActivity) getActivity()).openMenu(0);
                    }
                });

        TypedArray titleName = getTitleName();
        try {
            if (titleName != null) {

                // Tabs are added in array order, and their indices 0, 1 and 2 must match the
                // selectFragment cases.
                addTitleContent(titleName.getString(0), new BaseClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFragment(0);
                    }
                });
                addTitleContent(titleName.getString(1), new BaseClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With currentFragmentIndex 1 and app type CLIENTM or CLIENTS, a second
                        // tap starts UserTeamListActivity instead of reselecting the center list;
                        // for CLIENTC it simply reselects.
                        if ((currentFragmentIndex == 1)
                                && CysaBexApp.getAppType() != AppBean.AppType.CLIENTC) {
                            ActivityUtils.startActivity(getActivity(),
                                    UserTeamListActivity.class, null);
                        }
                        else {
                            selectFragment(1);
                        }
                    }
                });
                // Runs after the second tab is added and before the third, so index 1 refers to
                // the colleague tab; only CLIENTM users without a joined team id are affected.
                if (TextUtils.isEmpty(LoginUserBean.getInstance().getJoinTeamId())
                        && CysaBexApp.getAppType() == AppBean.AppType.CLIENTM) {
                    changeTitleContentVisible(1);
                }
                
                addTitleContent(titleName.getString(2), new BaseClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFragment(2);
                    }
                });
                // The TypedArray is released after all three labels are read.
                titleName.recycle();
            }
        }
        catch (Exception e) {
            // Any failure while building tabs, such as an array shorter than three, is printed,
            // and the tabs after the failing one are not added.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.iv_head_title_left) { // 左边旧的菜单
            finish();
        }
        else if (viewId == R.id.iv_head_title_right) {
            // Opens the add/more screen.
            ActivityUtils.startActivity(getActivity(),
                    AddressBookMoreActivity.class, null);
        }
    }

    /**
     * 显示Fragment
     */
    private void selectFragment(int index)
    {
        // The index is stored before any work, so even an index outside 0 to 2 updates it while
        // leaving every list hidden.
        currentFragmentIndex = index;
        // After recreation the fields are null while the fragment manager may still hold restored
        // children; looking them up by the same tags used in add prevents adding duplicates.
        if (leftFragment == null) {
            leftFragment = (AddressBookLeftFragment) getFragmentManager().findFragmentByTag("AddressBookLeftFragment");
        }
        if (centerFragment == null) {
            centerFragment = (AddressBookCenterFragment) getFragmentManager().findFragmentByTag("AddressBookCenterFragment");
        }
        if (rightFragment == null) {
            rightFragment = (AddressBookRightFragment) getFragmentManager().findFragmentByTag("AddressBookRightFragment");
        }
        FragmentTransaction fy = getFragmentManager().beginTransaction();
        // Hiding every existing child before showing one keeps exactly one list visible in the
        // shared container.
        hideFragment(fy); // 先隐藏所有Fragment

        switch (index) {

            case 0:
                if (leftFragment == null) {
                    // headTitle is passed only when the child is first created here; children
                    // restored by tag keep whatever title their no-arg construction gave them.
                    leftFragment = new AddressBookLeftFragment(headTitle);
                    fy.add(R.id.addressbook_main_container, leftFragment, "AddressBookLeftFragment");
                }
                else {
                    fy.show(leftFragment);
                }
                break;

            case 1:
                if (centerFragment == null) {
                    centerFragment = new AddressBookCenterFragment(headTitle);
                    fy.add(R.id.addressbook_main_container, centerFragment, "AddressBookCenterFragment");
                }
                else {
                    fy.show(centerFragment);
                }
                break;
            case 2:
                if (rightFragment == null) {
                    rightFragment = new AddressBookRightFragment(headTitle);
                    fy.add(R.id.addressbook_main_container, rightFragment, "AddressBookRightFragment");
                }
                else {
                    fy.show(rightFragment);
                }
                break;
            // Unknown indices add and show nothing, so the commit below only applies the hides.
            default:
                break;
        }
        fy.commit();
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideFragment(FragmentTransaction fytran)
    {
        // Children never created are skipped, so hiding works before all three exist.
        if (leftFragment != null) {
            fytran.hide(leftFragment);
        }
        if (centerFragment != null) {
            fytran.hide(centerFragment);
        }
        if(rightFragment != null){
            fytran.hide(rightFragment);
        }
    }

}
