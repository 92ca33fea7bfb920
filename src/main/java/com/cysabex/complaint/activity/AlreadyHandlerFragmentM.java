/*
 * Shows team complaints from ComplaintBo.lookOverTeamComplete (type 2) through a
 * TeamComplaintAdapter in a paged, pull-to-refresh ZListView. Results arrive in the two-argument
 * onRequestServiceSuccess. Only tag 1 is forwarded to the handler, which resets the list on page
 * 1, appends the new items and calls requestSuccess. requestSuccess decides on load-more, shows
 * the list or the empty view and binds or refreshes the adapter. On failure, the page counter is
 * moved back so the same page can be requested again.
 */
package com.cysabex.complaint.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.complaint.adapter.TeamComplaintAdapter;
import com.cysabex.complaint.bean.TeamComplaintBean;
import com.cysabex.complaint.bo.ComplaintBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 经理已处理的complaint
 */
public class AlreadyHandlerFragmentM extends Fragment implements
        BaseService.ServiceListener, ZListView.IXListViewListener {
    /**
     * 请求网络参数
     */
    private int type = 2, page = 1;
    /**
     * Stays null until the first non-empty result; from then on it is reused and notified.
     */
    private TeamComplaintAdapter teamComplaintAdapter;
    /**
     * The adapter is constructed over this same list, so clearing or appending here changes what
     * it shows.
     */
    private List<TeamComplaintBean> teamComplaintList = new ArrayList<TeamComplaintBean>();
    private ZListView receive_evaluate_list;
    private CustomNullView data_null_view;
    /**
     * This fragment is its listener, so results come back through the overloads below.
     */
    private ComplaintBo complaintBo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent view, so root layout attributes in the layout are not applied.
        View view = inflater.inflate(R.layout.receive_evaluate_fragment,
                null);
        initViews(view);
        // Asks for page 1 of the team list as soon as the view is created.
        initDatas();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        receive_evaluate_list = (ZListView) view.findViewById(R.id.receive_evaluate_list);
        data_null_view = (CustomNullView) view.findViewById(R.id.receive_evaluate_custom_null_view);

    }

    private void initDatas() {
        complaintBo = new ComplaintBo(getActivity(), this);
        complaintBo.lookOverTeamComplete(type, page);

    }

    /**
     * Load-more is off until requestSuccess sees a whole number of pages.
     */
    private void setListeners() {
        /**
         * 加载更多
         */
        receive_evaluate_list.setPullLoadEnable(false);
        /**
         * 下拉刷新
         */
        receive_evaluate_list.setPullRefreshEnable(true);
        /**
         * 加载更多和下拉刷新监听
         */
        receive_evaluate_list.setXListViewListener(this);

    }

    protected void requestSuccess() {
        // Sizes that divide evenly by the page size enable load-more: with a page size of 10, 40
        // items enable it and 35 do not. An empty list also divides evenly.
        if (teamComplaintList != null && teamComplaintList.size() % BaseBo.pageSizeNum == 0) {
            receive_evaluate_list.setPullLoadEnable(true);
        } else {
            receive_evaluate_list.setPullLoadEnable(false);
        }
        // The adapter is only bound or refreshed when there are items; visibility is set in both
        // branches.
        if (teamComplaintList != null && teamComplaintList.size() > 0) {
            isShowViewAndNullView();
            setAdapter();
        } else {
            isShowViewAndNullView();
        }
    }

    private void setAdapter() {
        if (teamComplaintAdapter == null) {
            // Receives the same type value that is used in the requests.
            teamComplaintAdapter = new TeamComplaintAdapter(teamComplaintList,
                    getActivity(), "M_AlreadyHandler", type);
            receive_evaluate_list.setAdapter(teamComplaintAdapter);
        } else {
            // Re-sets the shared list and notifies so the view redraws after clear or addAll.
            teamComplaintAdapter.setList(teamComplaintList);
            teamComplaintAdapter.notifyDataSetChanged();
        }
        /**
         * 刷新或加载更多完成后调用这个方法
         */
        receive_evaluate_list.stopRefreshAndstopLoadMore();

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Back to page 1; the handler then discards the old items when the reply arrives.
        page = 1;
        complaintBo.lookOverTeamComplete(type, page);

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Moves on before the request is made; a failure moves it back.
        page++;
        complaintBo.lookOverTeamComplete(type, page);

    }

    @Override
    public void onRequestServiceSuccess(int requestTag, Object data) {
        // Only request tag 1 is handled; a result with any other tag is ignored.
        switch (requestTag) {
            case 1:
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = data;
                msg.sendToTarget();
                break;
        }

    }

    /**
     * Unused path here; the tagged overload above carries the results.
     */
    @Override
    public void onRequestServiceSuccess(Object data) {
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment, and the view work below happens there.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                /**
                 * 加载第一页时先清空list中的数据
                 */
                    if (page == 1) {
                        // The current page is read when the message is processed, after the reply
                        // arrives.
                        teamComplaintList.clear();
                    }
                    // Unchecked cast: the result is taken to be a List of TeamComplaintBean.
                    teamComplaintList.addAll((List<TeamComplaintBean>) msg
                            .obj);
                    requestSuccess();
                    break;
            }
        }

    };

    @Override
    public void onRequestServiceFailed(Exception type) {
        // With no items yet, only the empty view is shown and no toast appears.
        if (teamComplaintList.size() == 0) {// 未加载到数据，显示 空数据状态
            isShowViewAndNullView();
        } else {// 加载到数据，显示原来数据
            isShowViewAndNullView();
            // A null exception signals that there is no more data; otherwise the error message is
            // shown.
            if (type == null) {// 没有更多数据
                CommonUtils.showToast(getActivity(),
                        getResources().getString(R.string.data_already_all_upload));
                // A first-page refresh with no data empties the list and rebinds it, which also
                // stops the refresh.
                if (page == 1) {
                    page = 1;
                    teamComplaintList.clear();
                    setAdapter();
                    isShowViewAndNullView();
                } else {
                    // Rolls back the onLoadMore increment, e.g. a failing page 2 leaves page at 1.
                    page--;
                }
                receive_evaluate_list.stopRefreshAndstopLoadMore();
            } else {// 网络异常 异常
                CommonUtils.showToast(getActivity(),
                        getResources().getString(R.string.analysis_exception));
                if (page == 1) {
                    page = 1;
                } else {
                    page--;
                }
                // Ends the loading indicator after a network or parsing error.
                receive_evaluate_list.stopRefreshAndstopLoadMore();
            }
        }

    }

    /**
     * Visibility depends only on whether teamComplaintList has items.
     */
    private void isShowViewAndNullView() {
        if (teamComplaintList != null && teamComplaintList.size() > 0) {
            receive_evaluate_list.setVisibility(View.VISIBLE);
            data_null_view.setVisibility(View.GONE);
        } else {
            receive_evaluate_list.setVisibility(View.GONE);
            data_null_view.setVisibility(View.VISIBLE);
        }
    }

}
