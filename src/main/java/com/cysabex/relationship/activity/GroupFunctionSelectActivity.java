/*
 * Shows the group management menu: add member, remove member, add manager and remove manager.
 * GroupMemberActivity supplies the extras: group id, the user's role, how many more members fit,
 * and the ids already in the group. Adding members opens ChoiceFriendActivity for a result and
 * sends the returned ids through GroupInfoBo. The other three rows open GroupMemberActivity in
 * selection mode, passing a function code from 1 to 4 that decides which members it lists and what
 * its save button does. The server's reply code for the add request is shown as a toast.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.relationship.bo.GroupInfoBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群功能选择
 */
public class GroupFunctionSelectActivity extends BaseTitleActivity implements BaseService.ServiceListener {
    private static final String TAG = GroupFunctionSelectActivity.class.getName();
    private static final boolean D = true;
    /**
     * Filled from the friend picker's result; it is the id list that postRquest sends.
     */
    private List<String> mUserIdList = new ArrayList<String>();
    /**
     * Set by each row click so that onActivityResult, through postRquest, knows which action
     * started the picker. Only 1 (add member) leads to a request.
     */
    private int mType = 0;

    private RelativeLayout addMember;
    private RelativeLayout delMember;

    private RelativeLayout addManager;
    private RelativeLayout delManager;

    private GroupInfoBo groupBo;
    public static final String GROUPID = "groupId";
    public static final String GROUPROLE = "groupRole";
    public static final String GROUP_MAX_ADDUSER = "groupMaxAddUser";
    public static final String GROUP_EXIST_USERS = "groupExistUsers";
    public static final String MEMEMBER_FUNCTION = "member_function";

    private String mGroupId;
    /**
     * Remaining capacity computed by the caller as the group maximum minus the current member
     * count. It is forwarded to the friend picker as its choice limit.
     */
    private int maxAddUser;
    /**
     * Role code from the caller; 0 when the extra is absent. Role 1 hides both manager rows and
     * changes the function code used for removing members.
     */
    private int userRole;
    /**
     * Ids already in the group, forwarded to the friend picker as its existing-id list.
     */
    private ArrayList<String> existUserArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主体
        setMainContentView(R.layout.relationshi_group_function);
        // The activity is both the context and the ServiceListener, so request replies come back
        // to onRequestServiceSuccess and onRequestServiceFailed below.
        groupBo = new GroupInfoBo(this, this);
        setTitleContent(getString(R.string.group_manager));
    }

    @Override
    protected void setListener() {
        setTitleRightListener(2, this);
        setTitleLeftListener(0, this);
        // The rows are found in initView, so they must exist before these listeners are attached.
        addMember.setOnClickListener(this);
        delMember.setOnClickListener(this);
        addManager.setOnClickListener(this);
        delManager.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // getIntentData hides the manager rows, so initView must already have found them by the
        // time this runs.
        getIntentData();
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        // Each extra is read only if its key is present. Otherwise the field keeps its default:
        // null for strings and lists, 0 for ints.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(GROUPID)) {
                mGroupId = bundle.getString(GROUPID);
            }
            if (bundle.containsKey(GROUPROLE)) {
                userRole = bundle.getInt(GROUPROLE);
                // With role 1, only the member rows stay visible.
                if (userRole == 1) {
                    addManager.setVisibility(View.GONE);
                    delManager.setVisibility(View.GONE);
                }
            }
            if (bundle.containsKey(GROUP_MAX_ADDUSER)) {
                maxAddUser = bundle.getInt(GROUP_MAX_ADDUSER);
            }
            if (bundle.containsKey(GROUP_EXIST_USERS)) {
                existUserArr = bundle.getStringArrayList(GROUP_EXIST_USERS);
            }
        }
    }

    @Override
    protected void initView() {
        addMember = (RelativeLayout) findViewById(R.id.group_function_add_member_rl);
        delMember = (RelativeLayout) findViewById(R.id.group_function_del_member_rl);
        addManager = (RelativeLayout) findViewById(R.id.group_function_add_manager_rl);
        delManager = (RelativeLayout) findViewById(R.id.group_function_del_manager_rl);

    }

    @Override
    protected void viewClick(View v) {
        int vID = v.getId();
        if (vID == R.id.iv_head_title_left) {
            finish();
        } else {
            // One fresh Bundle per click. Each branch fills in only the keys its target screen
            // reads.
            Bundle bundle = new Bundle();
            if (vID == R.id.group_function_add_member_rl) {
                mType = 1;
                bundle.putInt(ChoiceFriendActivity.BUNDLE_MAXCHOICECOUNT, maxAddUser);
                bundle.putStringArrayList(ChoiceFriendActivity.BUNDLE_EXISTIDARRAY, existUserArr);
                // Request code 200 is the value onActivityResult switches on to pick up the chosen
                // ids.
                ActivityUtils.startActivityForResult(this, ChoiceFriendActivity.class, bundle,
                        200);
            } else if (vID == R.id.group_function_del_member_rl) {
                mType = 2;

                // The function code tells GroupMemberActivity which members to query. Role 1 sends
                // 4, which queries with type 0. Any other role sends 1, which queries with type 2.
                if (userRole == 1) {
                    bundle.putInt(MEMEMBER_FUNCTION, 4);
                } else {
                    bundle.putInt(MEMEMBER_FUNCTION, 1);
                }
                bundle.putString(GROUPID, mGroupId);
                gotoMemberActivity(bundle);
            } else if (vID == R.id.group_function_add_manager_rl) {
                mType = 3;
                bundle.putInt(MEMEMBER_FUNCTION, 2);
                bundle.putString(GROUPID, mGroupId);
                gotoMemberActivity(bundle);
            } else if (vID == R.id.group_function_del_manager_rl) {
                mType = 4;
                bundle.putInt(MEMEMBER_FUNCTION, 3);
                bundle.putString(GROUPID, mGroupId);
                gotoMemberActivity(bundle);
            }
        }
    }

    private void gotoMemberActivity(Bundle bundle) {
        // ISCHECK puts the member screen into selection mode, so its right button acts on checked
        // members and does not reopen this menu.
        bundle.putBoolean(GroupMemberActivity.ISCHECK, true);
        ActivityUtils.startActivity(this, GroupMemberActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 200:
            // A null Intent, such as when the picker is closed without returning data, sends
            // nothing.
            if (data != null) {
                Bundle bundle = data.getExtras();
                try {
                    // Any exception while reading the result is logged, and no request is sent.
                    mUserIdList = bundle.getStringArrayList(ChoiceFriendActivity.RETURN_USERARRAY);
                    postRquest();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.toString());
                }
            }
            break;

        default:
            break;
        }

    }

    /**
     * 发送请求
     */
    private void postRquest() {
        // Only mType 1 sends anything. The member and manager actions are carried out in
        // GroupMemberActivity.
        switch (mType) {
        case 1:
            groupBo.addMember(mGroupId, mUserIdList, null);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestServiceSuccess(Object pObjects) {

    }

    @Override
    public void onRequestServiceSuccess(int requestTag, Object object) {
        // Tag 1 carries a reply code string. "200" shows the success text, "310" shows the
        // groupmemberis_max_to_manager_invite text, and any other code shows the generic failure
        // text.
        switch (requestTag) {
        case 1:
            String code = (String) object;
            if ("200".equals(code)) {
                CommonUtils.showToast(this, R.string.group_function_success);
            } else if ("310".equals(code)) {
                CommonUtils.showToast(this, getString(R.string.groupmemberis_max_to_manager_invite));
            } else {
                CommonUtils.showToast(this, getString(R.string.action_fail));
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestServiceFailed(Exception pException) {
        // Any failed request shows the same failure toast, whatever action caused it.
        CommonUtils.showToast(this, R.string.group_function_fail);
    }

}
