/*
 * Lists a group's members and, in selection mode, lets the user check members to remove them or to
 * add or remove managers. Extras decide the mode: MEMEMBER_FUNCTION picks the member query and the
 * action, and ISCHECK switches the right title button from "open GroupFunctionSelectActivity" to
 * "apply to the checked members". onResume re-reads the extras and reloads the list each time, so
 * the list is fresh after returning from the function menu. The search box reloads with its text
 * on every edit and on the keyboard search action. GroupInfoBo replies with tag 0 for member
 * lists, and any other tag is taken as the result of the chosen action, which finishes the screen.
 */
package com.cysabex.relationship.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.relationship.adapter.GroupMemberListAdapter;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.GroupInfoBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员
 */
public class GroupMemberActivity extends BaseTitleActivity implements ZListView.IXListViewListener,
        BaseService.ServiceListener {
    private static final String TAG = GroupMemberActivity.class.getName();
    private static final boolean D = true;
    private ZListView mZListView;
    /**
     * Extra key shared with GroupFunctionSelectActivity, which sets it to true when it opens this
     * screen for an action.
     */
    public static final String ISCHECK = "isCheck";
    // 判断是选择好友（新建群，添加成员）还是 只显示好友（详情）
    private boolean isCheck = false;
    /**
     * True whenever a MEMEMBER_FUNCTION extra is present. The adapter then shows a check box on
     * each row.
     */
    private boolean isShowCheckBox = false;

    /**
     * These four values match the MEMEMBER_FUNCTION codes that GroupFunctionSelectActivity sends.
     */
    public static final int DELETE_ALL_MEMBER = 1;
    public static final int ADD_MANAGER = 2;
    public static final int DELETE_MANAGER = 3;
    public static final int DELETE_MEMBER = 4;

    private int mType = 1;

    private GroupInfoBo groupBo;
    // 群详细信息
    private GroupShipBean mGroupInfo;
    /**
     * Holds the loaded members and is passed to the adapter. Its beans' checked flags are the
     * selection state.
     */
    private List<UserInfoBean> mUserInfoBeans;

    private GroupMemberListAdapter mGroupMemberListAdapter;
    /**
     * Function code read from the extras in getMembers. It is 0 when the key is missing, for
     * example in plain display mode.
     */
    private int function;

    private EditText search_deit;
    private ThemeImageView search_checked_image;
    /**
     * Current state of the select-all toggle. It starts unchecked.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主体
        setMainContentView(R.layout.relationship_menber_list);
        addTitleContent(getString(R.string.group_member), null);
    }

    @Override
    protected void initView() {
        mZListView = (ZListView) findViewById(R.id.zv_group_member_list);
        search_deit = (EditText) findViewById(R.id.add_friend_search_et);
        search_checked_image = (ThemeImageView) findViewById(R.id.addressbook_add_friend_checked_image);
        // Hidden until getMembers sees a function code from 1 to 4.
        search_checked_image.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        setTitleLeftListener(0, this);
        mZListView.setPullRefreshEnable(false);
        mZListView.setPullLoadEnable(false);
        mZListView.setXListViewListener(this);
        search_deit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // 当键盘为搜索键
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    String content = search_deit.getText().toString().trim();
                    // An empty search term only shows a toast. Clearing the text still reloads the
                    // full list, through the TextWatcher below.
                    if (TextUtils.isEmpty(content)) {
                        CommonUtils.showToast(GroupMemberActivity.this,
                                GroupMemberActivity.this.getResources().getString(R.string.search_content_no_null));
                    } else {
                        getMembers(content);
                        CommonUtils.hideSoftinput(GroupMemberActivity.this);
                    }
                }
                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });
        search_checked_image.setOnClickListener(this);

        search_deit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                String content = search_deit.getText().toString().trim();
                // Every edit sends a new member query with the trimmed text as the keyword.
                getMembers(content);
            }
        });
    }

    @Override
    protected void initData() {
        mUserInfoBeans = new ArrayList<UserInfoBean>();
        groupBo = new GroupInfoBo(this, this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // getMembers reads mGroupInfo, so the extras must be parsed first.
        getIntentData();
        getMembers("");
    }

    private void getMembers(String keyWords) {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Maps the function code to the member-type filter sent to GroupInfoBo. Code 3 sends
            // 1, code 2 sends 0, code 1 sends 2, code 4 sends 0, and anything else sends -1. For
            // example, code 1 queries getGroupMembers(id, 2, keyword).
            function = bundle.getInt(GroupFunctionSelectActivity.MEMEMBER_FUNCTION);
            if (function == 3) {
                setTitleContent(getString(R.string.group_function_delete_manager));
                search_checked_image.setVisibility(View.VISIBLE);
                groupBo.getGroupMembers(mGroupInfo.getGroupId(), 1, keyWords);
            } else if (function == 2) {
                setTitleContent(getString(R.string.group_function_add_manager));
                search_checked_image.setVisibility(View.VISIBLE);
                groupBo.getGroupMembers(mGroupInfo.getGroupId(), 0, keyWords);
            } else if (function == 1) {
                setTitleContent(getString(R.string.group_function_delete_member));
                search_checked_image.setVisibility(View.VISIBLE);
                groupBo.getGroupMembers(mGroupInfo.getGroupId(), 2, keyWords);
            } else if (function == 4) {
                setTitleContent(getString(R.string.group_function_delete_member));
                search_checked_image.setVisibility(View.VISIBLE);
                groupBo.getGroupMembers(mGroupInfo.getGroupId(), 0, keyWords);
            } else {
                groupBo.getGroupMembers(mGroupInfo.getGroupId(), -1, keyWords);
            }
        }
    }

    /**
     * 获得被选择的用户
     */
    private List<String> getSelectedUserIds() {
        // Keeps list order. The result is empty when nothing is checked, and the callers then do
        // nothing.
        List<String> datas = new ArrayList<String>();
        for (UserInfoBean item : mUserInfoBeans) {
            if (item.isChecked()) {
                datas.add(item.getUserId());
            }
        }
        return datas;
    }

    /**
     * 删除成员
     */
    private void deleteMember() {
        // The delete request is sent only after the user confirms the dialog. The checked ids are
        // collected at that moment.
        DialogUtils.showdelDialog(GroupMemberActivity.this, getResources().getString(R.string.prompt), getResources()
                .getString(R.string.sure_delete), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                groupBo.deleteMembers(mGroupInfo.getGroupId(), ValueUtil.listToString(getSelectedUserIds()));
                sweetAlertDialog.dismiss();
            }
        });

    }

    /**
     * 删除管理员
     */
    private void deleteManager() {
        DialogUtils.showdelDialog(GroupMemberActivity.this, getResources().getString(R.string.prompt), getResources()
                .getString(R.string.sure_delete), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                groupBo.deleteManagers(mGroupInfo.getGroupId(), ValueUtil.listToString(getSelectedUserIds()));
                sweetAlertDialog.dismiss();
            }
        });

    }

    /**
     * 添加管理员
     */
    private void addManager() {
        // Unlike the two delete actions, this sends at once with no confirmation.
        groupBo.addManagers(mGroupInfo.getGroupId(), ValueUtil.listToString(getSelectedUserIds()));
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // A caller that passes the full group bean supplies the role and maximum member count.
            // GroupFunctionSelectActivity passes only GROUPID, so only the id is set.
            if (bundle.containsKey("group_detail_bean")) {
                mGroupInfo = (GroupShipBean) bundle.getSerializable("group_detail_bean");
            } else {
                mGroupInfo = new GroupShipBean();
                if (bundle.containsKey(GroupFunctionSelectActivity.GROUPID)) {
                    mGroupInfo.setGroupId(bundle.getString(GroupFunctionSelectActivity.GROUPID));
                }

            }
            if (bundle.containsKey(ISCHECK)) {
                isCheck = bundle.getBoolean(ISCHECK);
            }

            // Presence of the key alone turns check boxes on; its value is not read here.
            if (bundle.containsKey(GroupFunctionSelectActivity.MEMEMBER_FUNCTION)) {
                isShowCheckBox = true;
            }
        }
        if (isCheck) {
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> Ids = getSelectedUserIds();

                    // With no member checked, the save button does nothing. Otherwise the function
                    // code picks delete member (1 or 4), add manager (2) or delete manager (3).
                    if (Ids.size() > 0) {

                        if (function == DELETE_ALL_MEMBER || function == DELETE_MEMBER) {
                            deleteMember();
                        } else if (function == ADD_MANAGER) {
                            addManager();
                        } else if (function == DELETE_MANAGER) {
                            deleteManager();
                        }
                    }
                }
            };

            setTitleRightListener(R.drawable.save, onClick);

        } else {
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroupFunctionSelect();
                }
            };

            // The button variant depends on whether the group bean reports a role above 0. A bean
            // built from GROUPID alone keeps its default role.
            if (mGroupInfo != null && mGroupInfo.getRole() > 0) {
                setTitleRightListener(0, onClick);
            } else {
                setTitleRightListener(2, onClick);
            }
        }
    }

    /**
     * 显示到功能选择
     */
    private void showGroupFunctionSelect() {
        // Ids of the currently loaded members, passed on so the friend picker can mark existing
        // members.
        ArrayList<String> userIds = new ArrayList<String>();
        for (UserInfoBean item : mUserInfoBeans) {
            userIds.add(item.getUserId());
        }
        Bundle bundle = new Bundle();
        bundle.putString(GroupFunctionSelectActivity.GROUPID, mGroupInfo.getGroupId());
        bundle.putInt(GroupFunctionSelectActivity.GROUPROLE, mGroupInfo.getRole());
        // Remaining capacity equals the maximum minus the loaded count. For example, maxUsers "50"
        // with 42 loaded members gives 8. getMaxUsers must be a decimal string, because
        // Integer.parseInt throws otherwise.
        bundle.putInt(GroupFunctionSelectActivity.GROUP_MAX_ADDUSER, Integer.parseInt(mGroupInfo.getMaxUsers())
                - userIds.size());
        bundle.putStringArrayList(GroupFunctionSelectActivity.GROUP_EXIST_USERS, userIds);
        ActivityUtils.startActivity(GroupMemberActivity.this, GroupFunctionSelectActivity.class, bundle);
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // The first call creates and attaches the adapter. Later calls refresh the same adapter,
        // so the list view is not reset.
        if (mGroupMemberListAdapter == null) {
            mGroupMemberListAdapter = new GroupMemberListAdapter(this);
            mGroupMemberListAdapter.setItems(mUserInfoBeans);
            mGroupMemberListAdapter.setCheckBox(isShowCheckBox);
            mZListView.setAdapter(mGroupMemberListAdapter);
        } else {
            mGroupMemberListAdapter.setCheckBox(isShowCheckBox);
            mGroupMemberListAdapter.setItems(mUserInfoBeans);
            mGroupMemberListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void viewClick(View v) {
        int vID = v.getId();
        if (vID == R.id.iv_head_title_left) {
            finish();
        }
        else if (vID == R.id.addressbook_add_friend_checked_image) {
            // Flips the toggle and its image, then applies the new state to every loaded member.
            // For example, the first tap checks them all and the second clears them all.
            if (flag) {
                search_checked_image.setNormalImageSource(R.drawable.select_headline_unchecked);
                flag = false;
            } else {
                search_checked_image.setThemeImageSource(R.drawable.search_select_head_portrait_checked);
                flag = true;
            }
            for (UserInfoBean info : mUserInfoBeans) {
                info.setChecked(flag);
            }
            setAdapter();
        }
    }

    /**
     * 点击右侧按钮
     */
    private void clickRightBtn() {
        // Follows the same two branches as the title listeners set in getIntentData: open the
        // function menu, or act on the checked members by function code.
        if (!isCheck) {
            ArrayList<String> userIds = new ArrayList<String>();
            for (UserInfoBean item : mUserInfoBeans) {
                userIds.add(item.getUserId());
            }
            Bundle bundle = new Bundle();
            bundle.putString(GroupFunctionSelectActivity.GROUPID, mGroupInfo.getGroupId());
            bundle.putInt(GroupFunctionSelectActivity.GROUPROLE, mGroupInfo.getRole());
            bundle.putInt(GroupFunctionSelectActivity.GROUP_MAX_ADDUSER, Integer.parseInt(mGroupInfo.getMaxUsers())
                    - userIds.size());
            bundle.putStringArrayList(GroupFunctionSelectActivity.GROUP_EXIST_USERS, userIds);
            ActivityUtils.startActivity(GroupMemberActivity.this, GroupFunctionSelectActivity.class, bundle);
        } else {
            List<String> Ids = getSelectedUserIds();
            if (Ids.size() > 0) {
                if (function == DELETE_ALL_MEMBER || function == DELETE_MEMBER) {

                    deleteMember();
                } else if (function == ADD_MANAGER) {
                    addManager();
                } else if (function == DELETE_MANAGER) {
                    deleteManager();

                }

            }
        }

    }

    @Override
    public void onRefresh() {
        // Refresh reloads the unfiltered list (-1, empty keyword), and only in display mode.
        if (!isCheck) {
            groupBo.getGroupMembers(mGroupInfo.getGroupId(), -1, "");
        }
    }

    /**
     * 停止刷新
     */
    private void stopPull() {
        mZListView.stopRefresh();
        mZListView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // There is no paging. A load-more request only ends the indicator.
        stopPull();
    }

    @Override
    public void onRequestServiceSuccess(Object pObjects) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestServiceSuccess(int requestTag, Object object) {
        // Any reply ends the pull indicators first.
        stopPull();

        switch (requestTag) {
        case 0:
            try {
                List<UserInfoBean> list = (List<UserInfoBean>) object;
                // A null or empty result keeps the previous list and only shows a toast. So a
                // search with no match leaves the earlier rows on screen.
                if (list == null || list.size() == 0) {
                    CommonUtils.showToast(this, getResources().getString(R.string.no_correlation_data));
                } else {
                    // Cleared and refilled in place, because the adapter holds this same list
                    // object.
                    mUserInfoBeans.clear();
                    mUserInfoBeans.addAll(list);
                }
                setAdapter();
            } catch (Exception e) {

                e.printStackTrace();
            }
            break;
        default:

            // Any tag other than 0 is taken as success of the chosen action, and the returned
            // object is not inspected. Each action shows its own toast and closes the screen, and
            // function 0 does neither.
            switch (function) {
            case DELETE_ALL_MEMBER:// 删除成员
            case DELETE_MEMBER:
                CommonUtils.showToast(this, getResources().getString(R.string.delete_success));
                finish();
                break;

            case ADD_MANAGER:// 设置管理员
                CommonUtils.showToast(this, getResources().getString(R.string.group_function_add_manager_success));
                finish();
                break;

            case DELETE_MANAGER:// 删除管理员
                CommonUtils.showToast(this, getResources().getString(R.string.group_function_delete_manager_success));
                finish();
                break;

            default:
                break;
            }
            break;
        }

    }

    @Override
    public void onRequestServiceFailed(Exception pException) {
        // A failure only stops the indicators; no message is shown.
        stopPull();
    }
}
