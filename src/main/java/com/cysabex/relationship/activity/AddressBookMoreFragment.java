/*
 * Runs the screen for adding friends and groups, with two modes: a menu list of add options and a
 * search mode that looks up users and groups. InitData fills the menu from a string array picked
 * by app type, which needs the views found in initView. Pressing the keyboard search action sends
 * the text through UserShipBo. The result comes back in onRequestServiceSuccess, is merged into
 * mFindList and shown in the result list. Tapping a result opens a detail screen, and
 * showSearchOrSelectView switches the visible views between the two modes.
 */
package com.cysabex.relationship.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.others.scancode.ScanCodeUtil;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.menu.activity.BaseMenuFragment;
import com.cysabex.relationship.adapter.DialogueRightTitleAdapter;
import com.cysabex.relationship.adapter.SearchFriendAdapter;
import com.cysabex.relationship.bean.DispalyRightTitleMenuBean;
import com.cysabex.relationship.bean.MoreSearchBean;
import com.cysabex.relationship.bo.UserShipBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressBookMoreFragment extends BaseMenuFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, BaseService.ServiceListener {

    private RelativeLayout mSearchlayout;
    private ListView mSelectFriendsLV;
    private ListView mSearchFriendsLV;
    private EditText mSearchContentEt;
    private RelativeLayout mSearchLayoutLl;
    private TextView searchCancleTv;
    private LinearLayout mTouchScrennll;
    private View vw_view;
    private LinearLayout title;

    /**
     * Resource id of the menu string array, set in InitData and reused by showDefalutLV to rebuild
     * the menu when search mode ends.
     */
    private int strIds;
    private JSONObject mFindJso = null;
    /**
     * Search results, users first and then groups; stays null until the first successful search,
     * so the result click handler checks it before use.
     */
    private List<MoreSearchBean> mFindList = null;
    private SearchFriendAdapter mSearchAdapter;
    private DialogueRightTitleAdapter mRightTitleAdapter;
    private UserShipBo shipBo;
    private String mContent;
    /**
     * True when the app type is not CLIENTC; it chooses which position mapping onItemClick applies
     * to the shorter menu.
     */
    private boolean isAppCType = false;
    /**
     * Used both as the tag for the left title listener and as the request tag that
     * onRequestServiceSuccess accepts.
     */
    static final int ADDRESS_LIST_TAG = 0;
    static final int QC_CODE_TAG = 1;
    static final int NEW_CREATE_GROUP = 2;
    static final int LOOK_THROUGHT_FRIENDS = 3;

    @Override
    protected int setContentView() {
        return R.layout.relationship_addressbook_more_fragment_view;
    }

    @Override
    protected void initView(final View view) {
        mSearchlayout = (RelativeLayout) view.findViewById(R.id.add_friends_layout);
        mSelectFriendsLV = (ListView) view.findViewById(R.id.cysabex_dialogue_select_friends_type);
        mSearchFriendsLV = (ListView) view.findViewById(R.id.cysabex_dialogue_search_friends);
        mSearchContentEt = (EditText) view.findViewById(R.id.add__search_friends_bt);
        mSearchLayoutLl = (RelativeLayout) view.findViewById(R.id.cysabex_search_layout_ll);
        searchCancleTv = (TextView) view.findViewById(R.id.search_cancle_tv);
        mTouchScrennll = (LinearLayout) view.findViewById(R.id.touch_screen_ll);
        vw_view = view.findViewById(R.id.vw_view);
        title = (LinearLayout) view.findViewById(R.id.parent_head_title_content_linearlayout);
    }

    @Override
    protected void InitData() {
        addTitleContent(getResources().getString(R.string.relationship_add), null);
        strIds = 0;
        // A CLIENTC app gets the full menu array; any other type gets the short array and sets
        // isAppCType.
        if (AppBean.AppType.CLIENTC == CysaBexApp.getBaseInfo().getAppType()) {
            strIds = R.array.cysabex_select_add_friends_content;
        } else {
            strIds = R.array.cysabex_select_add_friends_content_s_m;
            isAppCType = true;
        }
        setAdapter(strIds);
    }

    /**
     * 用字符串数组填充选项菜单
     *
     * @param strIds
     */
    private void setAdapter(final int strIds) {
        String[] rightContent = getResources().getStringArray(strIds);
        // 中间显示菜单内容
        List<DispalyRightTitleMenuBean> mRightTitleMenuBeans = new ArrayList<>();
        // One bean per string in array order, so a list position equals the array index;
        // onItemClick relies on this to map taps to actions.
        for (int i = 0; i < rightContent.length; i++) {
            DispalyRightTitleMenuBean bean = new DispalyRightTitleMenuBean();
            bean.setTextId(rightContent[i]);
            mRightTitleMenuBeans.add(bean);
        }
        // A new adapter is built on each call, so every return from search mode rebuilds the menu
        // from the array.
        mRightTitleAdapter = new DialogueRightTitleAdapter(getActivity());
        mRightTitleAdapter.setItems(mRightTitleMenuBeans);
        mSelectFriendsLV.setAdapter(mRightTitleAdapter);
        mSelectFriendsLV.setDivider(null);
    }

    @Override
    protected void setListener() {
        mSearchlayout.setOnClickListener(this);
        searchCancleTv.setOnClickListener(this);
        mSelectFriendsLV.setOnItemClickListener(this);
        mTouchScrennll.setOnClickListener(this);
        setTitleLeftListener(ADDRESS_LIST_TAG, this);
        setTitleRightListener(NEW_CREATE_GROUP, null);
        mSearchContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Text that is empty or only spaces gives a
                // toast and sends no request. The listener returns false in every case, so the
                // event is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = mSearchContentEt.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        CommonUtils.showToast(getActivity(),
                                getResources().getString(R.string.search_content_no_null));
                        return false;
                    }
                    startSearch(content);
                }
                return false;
            }
        });

        // 搜索结果的点击事件
        mSearchFriendsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches back to menu mode first; this does not clear mFindList, so position
                // still indexes the list the user tapped.
                showDefalutLV();
                if (mFindList != null) {
                    MoreSearchBean vo = mFindList.get(position);
                    Bundle bundle = new Bundle();
                    // Type 1 is a user and any other type is a group. Known users or joined groups
                    // open their detail screens; others open the stranger or simple group info
                    // screen.
                    if (vo.getType() == 1) {
                        if (vo.getIsRelation()) {
                            ChatDialogueUtil.intoUserDetails(getActivity(), vo.getUserId());
                        } else {
                            bundle.putString(StrangerInfoActivity.StrangerUserId, mFindList.get(position)
                                    .getUserId());
                            ActivityUtils.startActivity(getActivity(), StrangerInfoActivity.class,
                                    bundle);
                        }

                    } else {
                        if (vo.getIsFlockRelation()) {
                            ChatDialogueUtil.intoGroupDetails(getActivity(), vo.getGroupId());
                        } else {
                            bundle.putString("groupId", mFindList.get(position).getGroupId());
                            ActivityUtils.startActivity(getActivity(), GroupSimpleInfoActivity.class,
                                    bundle);
                        }
                    }
                }
            }
        });
    }

    private void startSearch(String content) {
        // The business object is created on the first search and reused; this fragment is passed
        // as its result listener.
        if (shipBo == null) {
            shipBo = new UserShipBo(getActivity(), this);
        }
        shipBo.searchUsersAndGroups(content);
    }

    /**
     * 拼凑查询结果
     *
     * @param groupList
     * @param userList
     */
    public void putDataTogether(final List<ResultItem> groupList, final List<ResultItem> userList) {
        // Users are appended before groups, although groups come first in the parameters. The
        // logged-in user's own id is skipped, and a relationType above 0 marks the user as already
        // related. mFindList must already exist; onRequestServiceSuccess creates it before
        // calling.
        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                if (!CysaBexApp.getLoginUserId().equals(userList.get(i).getString("userId"))) {
                    MoreSearchBean searchVO = new MoreSearchBean();
                    searchVO.setType(1);
                    searchVO.setUserId(userList.get(i).getString("userId"));
                    searchVO.setUserName(userList.get(i).getString("username"));
                    searchVO.setDescription(userList.get(i).getString("signature"));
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
                // The group head image path is read from the "gImageVO" entry of each group item.
                searchVO.setGroupHeadUrl(ImageBean.getImageBean("gImageVO",
                        groupList.get(i)).getImagePath());
                // An isMember value above 0 marks the group as already joined, which later decides
                // between group details and simple info.
                if (groupList.get(i).getIntValue("isMember") > 0) {
                    searchVO.setFlockRelation(true);
                }
                mFindList.add(searchVO);

            }
        }
    }

    /**
     * 设置搜索结果适配器
     *
     * @param resultList
     */
    private void setSearchAdapter(final List<MoreSearchBean> resultList) {
        if (mSearchAdapter == null) {
            mSearchAdapter = new SearchFriendAdapter(getActivity());
        }

        // An empty result shows a toast, but the adapter is still set so the old rows disappear.
        // The items come from mFindList, which is the list the only caller passes in.
        if (resultList.size() == 0) {
            CommonUtils
                    .showToast(getActivity(), getResources().getString(R.string.not_yet_correlation_content));
        }
        mSearchAdapter.setItems(mFindList);
        mSearchFriendsLV.setAdapter(mSearchAdapter);
    }

    @Override
    public void onClick(View v) {
        // The left title button closes the hosting activity.
        if (v.getId() == R.id.iv_head_title_left) {
            getActivity().finish();
        } else if (v.getId() == R.id.add_friends_layout) {
            // Tapping the search entry goes from menu mode to search mode and moves focus to the
            // touch overlay.
            showSearchOrSelectView();
            mTouchScrennll.setFocusable(true);
            mTouchScrennll.setFocusableInTouchMode(true);
            mTouchScrennll.requestFocus();

        } else if (v.getId() == R.id.search_cancle_tv) {
            showDefalutLV();

        } else if (v.getId() == R.id.touch_screen_ll) {
            // Tapping the overlay while the search entry is hidden, that is in search mode, goes
            // back to menu mode.
            if (mSearchlayout.getVisibility() == View.GONE) {
                showSearchOrSelectView();
            }
        }
    }

    /**
     * 显示默认View
     */
    private void showDefalutLV() {
        // Called only from search mode, so the toggle restores menu mode. The lines after it also
        // show the overlay again, hide the results and rebuild the menu.
        showSearchOrSelectView();
        mTouchScrennll.setVisibility(View.VISIBLE);
        mSearchFriendsLV.setVisibility(View.GONE);
        setAdapter(strIds);

    }

    /**
     * 显示搜索栏
     */
    private void showSearchOrSelectView() {
        // Toggle on the search entry's visibility. If it is visible, the screen enters search
        // mode: title and entry hidden, results and search bar shown. Otherwise the reverse
        // happens and the typed text is cleared.
        if (mSearchlayout.getVisibility() == View.VISIBLE) {
            title.setVisibility(View.GONE);
            mSearchlayout.setVisibility(View.GONE);
            vw_view.setVisibility(View.VISIBLE);
            mSearchFriendsLV.setVisibility(View.VISIBLE);
            mSearchLayoutLl.setVisibility(View.VISIBLE);

        } else {
            title.setVisibility(View.VISIBLE);
            vw_view.setVisibility(View.GONE);
            mSearchlayout.setVisibility(View.VISIBLE);
            mSearchFriendsLV.setVisibility(View.GONE);
            mSearchLayoutLl.setVisibility(View.GONE);
            mSearchContentEt.setText(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the full menu, positions 0 to 3 open the phone contacts screen (started by class
        // name), the scanner, group creation and card browsing. With the short menu, positions 0
        // and 1 open group creation and card browsing. Any other position does nothing.
        if (0 == position && !isAppCType) {// 手机通讯录
            ActivityUtils
                    .startActivity(
                            getActivity(),
                            "com.cysabex.c.relationship.MoblePhoneAddressBookFriendsActivity",
                            null);
        } else if (1 == position && !isAppCType) {// 扫一扫
            ScanCodeUtil.gotoActivity(getActivity());
        } else if (2 == position && !isAppCType) {// 创建讨论组
            ActivityUtils.startActivity(getActivity(), GroupBuildActivity.class, null);
        } else if (3 == position && !isAppCType) {// 浏览朋友名片
            ActivityUtils.startActivity(getActivity(), AudiInfoActivity.class, null);
        } else if (0 == position && isAppCType) {// 创建讨论组
            ActivityUtils.startActivity(getActivity(), GroupBuildActivity.class, null);
        } else if (1 == position && isAppCType) {// 浏览朋友名片
            ActivityUtils.startActivity(getActivity(), AudiInfoActivity.class, null);
        }
    }

    @Override
    public void onRequestServiceSuccess(int requestTag, Object obj) {
        // Only the search request is handled. Its "data" item holds the "GroupList" and "UserList"
        // arrays.
        if (requestTag == ADDRESS_LIST_TAG) {
            ResultItem item = (ResultItem) obj;
            item = item.getItem("data");
            List<ResultItem> groupList = item.getItems("GroupList");
            List<ResultItem> userList = item.getItems("UserList");

            // Hides the touch overlay so the result list is visible and takes taps.
            mTouchScrennll.setVisibility(View.GONE);
            mSearchFriendsLV.setVisibility(View.VISIBLE);

            if (mFindList == null) {
                mFindList = new ArrayList<MoreSearchBean>();
            }
            // Cleared before merging so results from an earlier search do not pile up.
            mFindList.clear();
            putDataTogether(groupList, userList);
            setSearchAdapter(mFindList);
        }
    }
}
