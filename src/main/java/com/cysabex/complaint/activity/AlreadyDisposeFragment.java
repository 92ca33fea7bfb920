/*
 * Shows complaints from ComplaintBo.getNotHandleData (type 2) in a pull-to-refresh ZListView, one
 * page at a time. The fragment registers itself as the ComplaintBo listener. A non-null result is
 * posted to the handler, which replaces the items on page 1 and appends them on later pages.
 * requestSuccess then sets load-more, switches between the list and the empty view and refreshes
 * the adapter. On failure, the page step taken by onLoadMore is undone so the same page is
 * requested again.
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
 * 已处理的complaint
 */
public class AlreadyDisposeFragment extends Fragment implements BaseService.ServiceListener,
        ZListView.IXListViewListener {
    /**
     * 请求网络参数
     */
    private int type = 2, page = 1;
    /**
     * Built on the first successful load that has items; later loads hand it the list again and
     * notify it.
     */
    private ComplaintAdapter complaintAdapter;
    /**
     * Shared by the handler, the adapter and the failure path; a page-1 reply replaces its content
     * and later pages append to it.
     */
    private List<UserComplaintBean> complaintList = new ArrayList<UserComplaintBean>();
    private ZListView receive_evaluate_list;
    private CustomNullView data_null_view;
    /**
     * Holds this fragment as its listener, so each request made through it reports back to the
     * onRequestService callbacks below.
     */
    private ComplaintBo complaintBo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No parent is passed, so layout attributes on the root element of the layout are not
        // applied.
        View view = inflater.inflate(R.layout.receive_evaluate_fragment,
                null);
        initViews(view);
        // Requests the first page, since page starts at 1.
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
        complaintBo.getNotHandleData(type, page);

    }

    /**
     * Load-more starts off; requestSuccess turns it on only when the list size is a whole number
     * of pages.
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
        // A total that is an exact multiple of the page size means another page may exist: with a
        // page size of 10, 20 items enable load-more and 17 disable it. An empty list also passes,
        // because 0 % n == 0.
        if (complaintList != null && complaintList.size() % BaseBo.pageSizeNum == 0) {
            receive_evaluate_list.setPullLoadEnable(true);
        } else {
            receive_evaluate_list.setPullLoadEnable(false);
        }
        // Both branches update visibility; only a non-empty list reaches setAdapter, so the
        // adapter is not built for zero items here.
        if (complaintList != null && complaintList.size() > 0) {
            isShowViewAndNullView();
            setAdapter();
        } else {
            isShowViewAndNullView();
        }
    }

    private void setAdapter() {
        // The adapter is built over complaintList itself, so clear and addAll change its data
        // directly; later passes only re-set the list and notify it.
        if (complaintAdapter == null) {
            complaintAdapter = new ComplaintAdapter(complaintList,
                    getActivity(), "S_AlreadyDispose", null);
            receive_evaluate_list.setAdapter(complaintAdapter);
        } else {
            complaintAdapter.setList(complaintList);
            complaintAdapter.notifyDataSetChanged();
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
        // Resetting to 1 makes the handler clear the old items when the reply arrives.
        page = 1;
        complaintBo.getNotHandleData(type, page);

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Advanced before the request; if that page fails, onRequestServiceFailed steps it back,
        // e.g. a failing page 3 leaves page at 2.
        page++;
        complaintBo.getNotHandleData(type, page);

    }

    @Override
    public void onRequestServiceSuccess(int requestTag, Object data) {
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; all list and view changes happen there.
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
                        // page is read when the message is handled, not when the request was sent.
                        complaintList.clear();
                    }
                    // msg.obj has to be a List, or this cast throws; its elements are not checked
                    // here.
                    complaintList.addAll((List<UserComplaintBean>) msg.obj);
                    requestSuccess();
                    break;
            }
        }

    };

    @Override
    public void onRequestServiceSuccess(Object data) {
        // A null result is dropped, so neither the items nor the refresh state change.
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
        // With nothing loaded yet, only the empty view is shown; no toast is raised.
        if (complaintList.size() == 0) {// 未加载到数据，显示 空数据状态
            isShowViewAndNullView();
        } else {// 加载到数据，显示原来数据
            isShowViewAndNullView();
            // A null exception is the no-more-data case; any other exception is reported as a
            // parse or network error.
            if (type == null) {// 没有更多数据
                CommonUtils.showToast(getActivity(),
                        getResources().getString(R.string.data_already_all_upload));
                // On page 1 the old items are dropped so an empty result really shows as empty;
                // setAdapter also stops the refresh.
                if (page == 1) {
                    page = 1;
                    complaintList.clear();
                    setAdapter();
                    isShowViewAndNullView();
                } else {
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page.
                    page--;
                }
                // Ends the pull-to-refresh or load-more animation in either branch.
                receive_evaluate_list.stopRefreshAndstopLoadMore();
            } else {// 网络异常 异常
                CommonUtils.showToast(getActivity(),
                        getResources().getString(R.string.analysis_exception));
                if (page == 1) {
                    page = 1;
                } else {
                    page--;
                }
                receive_evaluate_list.stopRefreshAndstopLoadMore();
            }
        }

    }

    /**
     * Chooses between the list and the empty view purely by whether complaintList has items.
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

    /**
     * 更新数据
     */
    public void updataDatas() {
        // Public entry point for a host that wants a reload from the first page.
        onRefresh();
    }
}
