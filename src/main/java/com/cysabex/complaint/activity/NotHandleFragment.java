/*
 * Shows a pull-to-refresh list of UserComplaintBean items fetched page by page through
 * ComplaintBo.getNotHandleData with type 1. onCreateView binds the views, sends the page-1 request
 * and attaches the list listener; refresh resets the page to 1 and load-more advances it. Non-null
 * results from onRequestServiceSuccess(Object) are posted to a Handler, which merges them into
 * complaintList on the thread that created the fragment and then lets requestSuccess set
 * load-more, visibility and the adapter. The shared page counter decides whether new data replaces
 * or extends the list and how a failure rolls back.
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
 * 未受理
 * 
 */
public class NotHandleFragment extends Fragment implements BaseService.ServiceListener,ZListView.IXListViewListener {
	private ZListView receive_evaluate_list;
	private ComplaintBo complaintBo;
	private int type = 1;//未受理  
	private ComplaintAdapter complaintAdapter;
	private CustomNullView data_null_view;
	/**
	 * Page of the latest request: starts at 1, is reset by onRefresh, raised by onLoadMore and
	 * lowered again when a later page fails.
	 */
	private int page=1;
	/**
	 * One list instance for the fragment's life; the adapter is built over it, and page-1 results
	 * clear it in place instead of replacing it.
	 */
	private List<UserComplaintBean> complaintList = new ArrayList<UserComplaintBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.receive_evaluate_fragment, null);
		initViews(view);
		initDatas();
		setListeners();
		return view;
	}

	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		receive_evaluate_list = (ZListView) view
				.findViewById(R.id.receive_evaluate_list);
		data_null_view = (CustomNullView) view.findViewById(R.id.receive_evaluate_custom_null_view);
	}

	/**
	 * 获取数据
	 */
	private void initDatas() {
		complaintBo = new ComplaintBo(getActivity(), this);
		complaintBo.getNotHandleData(type, page);
		
	}
	
	/**
	 * 自定义listview上拉下拉事件
	 */
	private void setListeners(){
		// Load-more stays off until a response shows a full page; requestSuccess turns it on.
		receive_evaluate_list.setPullLoadEnable(false);
		receive_evaluate_list.setPullRefreshEnable(true);
		receive_evaluate_list.setXListViewListener(this);
	}
	
	protected void requestSuccess(){
		// A size that is an exact multiple of BaseBo.pageSizeNum means another page may exist:
		// with a page size of 10, 20 items enable load-more and 23 disable it; an empty list also
		// passes, since 0 % n is 0.
		if(complaintList!=null&&complaintList.size()%BaseBo.pageSizeNum==0){
			receive_evaluate_list.setPullLoadEnable(true);
		}else{
			receive_evaluate_list.setPullLoadEnable(false);
		}
		if(complaintList!=null&&complaintList.size()>0){
			isShowViewAndNullView();	
			setAdapter();
		}else{
			isShowViewAndNullView();
		}
	}
	
	/*
	 * 为listview添加数据
	 * */
	private void setAdapter() {
		if (complaintAdapter == null) {
			// The adapter is created on the first non-empty result; later calls only hand it the
			// list and notify it.
			complaintAdapter = new ComplaintAdapter(complaintList,getActivity(),"S_NotHandle",null);
			receive_evaluate_list.setAdapter(complaintAdapter);
		} else {
			complaintAdapter.setList(complaintList);
			complaintAdapter.notifyDataSetChanged();
		}
		// Ends both the pull-down and pull-up indicators after each fill.
		receive_evaluate_list.stopRefreshAndstopLoadMore();
	}
	
	
	@Override
	public void onRefresh() {
		page=1;
		complaintBo.getNotHandleData(type, page);
		
	}

	@Override
	public void onLoadMore() {
		// Pre-increment, so the request asks for the next page and page keeps that number for the
		// merge and for any rollback.
		complaintBo.getNotHandleData(type, ++page);
		
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
	
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Page 1 means a fresh load or refresh, so earlier rows are dropped; higher pages
				// append.
				if (page==1) {
					complaintList.clear();
				}
				complaintList.addAll((List<UserComplaintBean>) msg.obj);
				requestSuccess();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// A null result posts nothing, so the refresh indicators are left running.
		if (obj != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// Both branches update visibility; only a non-empty list also gets a toast and a page
		// rollback.
		if(complaintList.size()==0){
			isShowViewAndNullView();
		}else{
			isShowViewAndNullView();
			if(e==null){
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.data_already_all_upload));
				// On page 1 the rows are cleared and the adapter rebound, so the null view takes
				// their place; on a later page the counter steps back so the next load-more asks
				// for the same page.
				if(page==1){
					page=1;
					complaintList.clear();
					setAdapter();
					isShowViewAndNullView();
				}else{
					page--;
				}
				receive_evaluate_list.stopRefreshAndstopLoadMore();
			}else {
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.analysis_exception));
				// A non-null exception keeps the rows already shown and steps back only a page
				// above 1.
				if(page==1){
					page=1;
				}else{
					page--;
				}
				receive_evaluate_list.stopRefreshAndstopLoadMore();
			}
		
		}
	}
	
	/** 显示默认视图 */
	private void isShowViewAndNullView() {
		// Shows the list when it has rows and the CustomNullView otherwise.
		if (complaintList != null && complaintList.size() > 0) {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
		} else {
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新数据
	 */
	public void updataDatas() {
		// Public hook that reloads from page 1.
		onRefresh();
	}
}
