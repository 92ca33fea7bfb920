/*
 * Shows the user's teams in a pull-to-refresh list that TeamBo fills, with this activity as its
 * ServiceListener. initData starts the first fetch, and onRefresh fetches again only while
 * isRefreshFinish is true; both the success and failure callbacks set the flag back and stop the
 * refresh animation. Tapping a row opens a TeamPopWindow for that team, which answers through
 * handler: what 1 rebinds and asks for a refresh, what 0 drops the tapped team. When a fetch
 * returns no teams, or fails with none held, the list is hidden and the null view with its guide
 * text is shown.
 */
package com.cysabex.relationship.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.relationship.adapter.TeamListAdapter;
import com.cysabex.relationship.bean.TeamBean;
import com.cysabex.relationship.bo.TeamBo;
import com.cysabex.relationship.view.TeamPopWindow;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class UserTeamListActivity extends BaseTitleActivity implements
        ZListView.IXListViewListener, AdapterView.OnItemClickListener, BaseService.ServiceListener {

    private ZListView teamsLV;

    private List<TeamBean> teams;

    private TeamListAdapter mAdapter;

    /**
     * Created with this activity as both context and listener, so each getTeamList call ends in
     * one of the onRequestService callbacks below.
     */
    private TeamBo bo;

    private boolean isRefresh = false;

    /**
     * Bean of the row tapped last, set in onItemClick before showpop reads its current-team flag.
     */
    private TeamBean team;

    /**
     * Index into teams of the row tapped last; handler case 0 removes the entry at this index.
     */
    private int teamIndex = 0;

    private static int type = 0;

    private CustomNullView teamlist_null_view;

    /**
     * True while no fetch is pending; it blocks overlapping requests from repeated pulls.
     */
    private boolean isRefreshFinish = true;
    private TeamPopWindow teamPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_team_list);
        setTitleContent(getResources().getString(R.string.team_bolong_to_m));
        setTitleRightListener(R.drawable.ic_add, this);
    }


    @Override
    protected void setListener() {

        // teamsLV is assigned in initView, so that must have run before this is called.
        teamsLV.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        teams = new ArrayList<TeamBean>();
        bo = new TeamBo(this, this);
        bo.getTeamList();
    }

    @Override
    protected void initView() {
        teamsLV = (ZListView) findViewById(R.id.teamlist_zlv);
        teamlist_null_view = (CustomNullView) findViewById(R.id.teamlist_null_view);
        teamlist_null_view.setGuideText(getResources().getString(
                R.string.click_right_top_add));

        ViewUtils.setListViewHeight(teamsLV);
        teamsLV.setDivider(null);
        // Only pull-to-refresh is enabled, so onLoadMore is never needed for paging and only logs.
        teamsLV.setPullLoadEnable(false);
        teamsLV.setPullRefreshEnable(true);
        teamsLV.setFooterDividersEnabled(false);
        teamsLV.setHeaderDividersEnabled(false);
        teamsLV.setXListViewListener(this);

        mAdapter = new TeamListAdapter(this);
        teamsLV.setAdapter(mAdapter);

    }

    @Override
    protected void viewClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_head_title_left) {
            finish();
        } else if (viewId == R.id.iv_head_title_right) {
            ActivityUtils.startActivity(this, UserJoinTeamActivity.class, null);
        }
    }

    @Override
    public void onRefresh() {
        Log.e("aaaa", "onRefresh()");
        // Guard against a second pull while a request is pending: the first pull fetches and flips
        // the flag to false, and a second pull before the reply does nothing.
        if (isRefreshFinish) {
            bo.getTeamList();
            isRefreshFinish = !isRefreshFinish;
        }

    }

    @Override
    public void onLoadMore() {
        Log.e("aaaa", "onLoadMore()");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long id) {
        
        // position 0 is the pull-to-refresh header
        teamIndex = position - 1;
        // A tap on the header gives -1 and a tap past the last team gives teams.size(); both fall
        // outside this range and are ignored.
        if (teamIndex < teams.size() && teamIndex >= 0) {
            team = teams.get(teamIndex);
            showpop(teams.get(teamIndex).getTeamId(),teams.get(teamIndex).getTeamName(),teamIndex);
        }
    }
    
    public void showpop(String teamId,String teamName,int position){
        teamPopWindow=new TeamPopWindow(this, handler, teamId, teamName, position, R.style.about_dialog_style);
        teamPopWindow.show();
        // Reads the field set by onItemClick, so showpop expects team to be the bean for teamId.
        if(team.getIsCurrentTeam().equals("0")){
            teamPopWindow.isFacingTeam(true);
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Rebinds the current list, then onRefresh refetches unless a fetch is already
                    // pending.
                    mAdapter.setItems(teams);
                    onRefresh();
                break;
                case 0:
                    // Removes the team tapped last, since teamIndex still holds its index.
                    teams.remove(teamIndex);
                    mAdapter.setItems(teams);
                break;
            }

        }

    };

    private void setAdapter() {
        mAdapter.setItems(teams);

    }

    @Override
    public void onRequestServiceSuccess(Object obj) {
        // Reopens the refresh guard so the next pull can start a new fetch.
        if (!isRefreshFinish) {
            isRefreshFinish = !isRefreshFinish;
        }
        teamsLV.stopRefresh();
        // Replaces the list with the service result; the cast relies on TeamBo passing a List of
        // TeamBean.
        teams = (List<TeamBean>) obj;
        if (teams.size() > 0) {
            setAdapter();
        } else {
            isShowViewAndNullView();
        }

    }

    /**
     * The tagged callback is left empty; this screen only handles the untagged success callback.
     */
    @Override
    public void onRequestServiceSuccess(int requestTag, Object obj) {

    }

    @Override
    public void onRequestServiceFailed(Exception e) {
        // Failure also reopens the guard, so the user can pull again to retry.
        isRefreshFinish = true;
        teamsLV.stopRefresh();
        isShowViewAndNullView();
    }

    private void isShowViewAndNullView() {

        // A null or empty teams list shows the null view; otherwise the list is shown.
        if (teams != null && teams.size() > 0) {
            teamsLV.setVisibility(View.VISIBLE);
            teamlist_null_view.setVisibility(View.GONE);
        } else {
            teamsLV.setVisibility(View.GONE);
            teamlist_null_view.setVisibility(View.VISIBLE);
        }

    }

}
