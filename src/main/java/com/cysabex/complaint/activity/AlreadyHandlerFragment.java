/*
 * Lists complaints from ComplaintBo.getComplaintProcessed (type 2) in a ZListView with
 * pull-to-refresh and paging. Replies come through the one-argument onRequestServiceSuccess. They
 * are posted to the handler, which clears the list for page 1, appends the new items and calls
 * requestSuccess. requestSuccess sets load-more from the list size, toggles the empty view and
 * fills or refreshes the adapter. onRefresh resets page to 1 and onLoadMore advances it, and a
 * failed request rolls the page back.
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
import com.cysabex.complaint.adapter.ComplaintAdapter;
import com.cysabex.complaint.bean.UserComplaintBean;
import com.cysabex.complaint.bo.ComplaintBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通员工已回复complaint
 */
public class AlreadyHandlerFragment extends Fragment implements ZListView.IXListViewListener,
        BaseService.ServiceListener {
    /**
     * 请求网络参数
     */
    private int type = 2, page = 1;
    /**
     * Created lazily by setAdapter; after that it is only given the list again and notified.
     */
    private ComplaintAdapter complaintAdapter;
    /**
     * Items of every page loaded so far; the adapter is built over this same instance.
     */
    private List<UserComplaintBean> complaintList = new ArrayList<UserComplaintBean>();
    private ZListView receive_evaluate_list;
    private CustomNullView data_null_view;
    /**
     * Created with this fragment as listener, so its results land in the onRequestService methods.
     */
    private ComplaintBo complaintBo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the root element of the layout are
        // not applied.
        View view = inflater.inflate(R.layout.receive_evaluate_fragment,
                null);
        initViews(view);
        // Fetches page 1 straight away; page is already 1.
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
        complaintBo.getComplaintProcessed(type, page);
    }

    /**
     * Load-more stays disabled until a result whose total is a whole number of pages arrives.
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
        // With a page size of 10, for example, 30 items turn load-more on and 24 turn it off; zero
        // items also turn it on, since 0 % n is 0.
        if (complaintList != null && complaintList.size() % BaseBo.pageSizeNum == 0) {
            receive_evaluate_list.setPullLoadEnable(true);
        } else {
            receive_evaluate_list.setPullLoadEnable(false);
        }
        // Visibility is updated either way, but the adapter is only touched when there are items.
        if (complaintList != null && complaintList.size() > 0) {
            isShowViewAndNullView();
            setAdapter();
        } else {
            isShowViewAndNullView();
        }
    }

    private void setAdapter() {
        // No tag or extra argument is given to this adapter, unlike the sibling fragments.
        if (complaintAdapter == null) {
            complaintAdapter = new ComplaintAdapter(complaintList,
                    getActivity(), null, null);
            receive_evaluate_list.setAdapter(complaintAdapter);
        } else {
            // The list is the same instance the adapter already holds; setting it again and
            // notifying forces a redraw.
            complaintAdapter.setList(complaintList);
            complaintAdapter.notifyDataSetChanged();
        }
        /**
         * 刷新或加载更多完成后调用这个方法
         */
        receive_evaluate_list.stopRefreshAndstopLoadMore();
    }

    /**
     * Results do not arrive through this overload here; the one-argument version below handles
     * them.
     */
    @Override
    public void onRequestServiceSuccess(int requestTag, Object data) {
    }

    /**
     * No-argument Handler, tied to the looper of the thread that creates the fragment, so the UI
     * updates below run there.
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
                        // A page-1 reply replaces the old items rather than adding to them.
                        complaintList.clear();
                    }
                    // The cast is unchecked: a result that is not a List throws here, and its
                    // elements are only checked on use.
                    complaintList.addAll((List<UserComplaintBean>) msg.obj);
                    requestSuccess();
                    break;
            }
        }

    };

    @Override
    public void onRequestServiceSuccess(Object data) {
        // Null results are ignored and leave the list as it was.
        if (data != null) {
            /**
             * 通过handler更新ui
             */
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = data;
            msg.sendToTarget();
        }
    }

    @Override
    public void onRequestServiceFailed(Exception type) {
        // Nothing shown yet, so the empty view is enough; no toast and no call to stop the
        // refresh.
        if (complaintList.size() == 0) {// 未加载到数据，显示 空数据状态
            isShowViewAndNullView();
        } else {// 加载到数据，显示原来数据
            isShowViewAndNullView();
            // A null exception means there is no more data; a non-null one means a network or
            // parsing error.
            if (type == null) {// 没有更多数据
                CommonUtils.showToast(getActivity(),
                        getResources().getString(
                        R.string.data_already_all_upload));
                // A refresh that finds nothing clears the old items, so the empty view shows in
                // their place.
                if (page == 1) {
                    page = 1;
                    complaintList.clear();
                    setAdapter();
                    isShowViewAndNullView();
                } else {
                    // Brings page back to the last page that loaded, e.g. 4 back to 3, so
                    // load-more retries it.
                    page--;
                }
                receive_evaluate_list.stopRefreshAndstopLoadMore();
            } else {// 网络异常 异常
                CommonUtils.showToast(getActivity(), getResources().getString(
                        R.string.analysis_exception));
                if (page == 1) {
                    page = 1;
                } else {
                    page--;
                }
                // Stops whichever of refresh or load-more triggered the failed request.
                receive_evaluate_list.stopRefreshAndstopLoadMore();
            }
        }

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Page 1 makes the handler discard the current items when the reply arrives.
        page = 1;
        complaintBo.getComplaintProcessed(type, page);

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Incremented before the call; onRequestServiceFailed decrements it if the request fails.
        page++;
        complaintBo.getComplaintProcessed(type, page);

    }

    /**
     * Visible list when there are items, empty view otherwise.
     */
    private void isShowViewAndNullView() {
        if (complaintList != null && complaintList.size() > 0) {
            receive_evaluate_list.setVisibility(View.VISIBLE);
            data_null_view.setVisibility(View.GONE);
        } else {
            receive_evaluate_list.setVisibility(View.GONE);
            data_null_view.setVisibility(View.VISIBLE);
        }
    }
}
