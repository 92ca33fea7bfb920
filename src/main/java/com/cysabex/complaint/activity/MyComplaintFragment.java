/*
 * Lists the logged-in user's own complaints page by page, fetched through ComplaintBo with type 4
 * and the user's id. Service replies arrive through the ServiceListener callbacks and are posted
 * to handler. handler replaces the list on page 1 or appends to it on later pages, then updates
 * the adapter, the load-more switch and the empty view. Pull to refresh resets to page 1 and pull
 * to load more asks for the next page. Failures with data already shown step page back, so the
 * next attempt asks for the same page, and updataDatas() lets the host activity force a reload.
 */
package com.cysabex.complaint.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysabex.common.CysaBexApp;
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

public class MyComplaintFragment extends Fragment implements BaseService.ServiceListener,ZListView.IXListViewListener{
	private ZListView receive_evaluate_list;
	private int type = 4;//我的投诉
	private int page = 1;
	private ComplaintBo complaintBo;
	private CustomNullView data_null_view;
	private ComplaintAdapter complaintAdapter;
	private int toUserId;
	private List<UserComplaintBean> complaintList = new ArrayList<UserComplaintBean>();
	/**
	 * Bound to the thread that built the fragment; a page-1 reply replaces complaintList and any
	 * later page is appended.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if(page==1){
					complaintList.clear();
				}
				complaintList.addAll((List<UserComplaintBean>)msg.obj);
				requestSuccess();
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.receive_evaluate_fragment,null);
		initViews(view);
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
		// The login id is parsed as a decimal int; a non-numeric id throws NumberFormatException
		// here.
		toUserId = Integer.valueOf(CysaBexApp.getLoginUserId());
		complaintBo.getFriendComplaint(type, page, toUserId);
	}

	private void setListeners() {
		// Load-more starts off and is turned on by requestSuccess once a full page has arrived.
		receive_evaluate_list.setPullLoadEnable(false);
		receive_evaluate_list.setPullRefreshEnable(true);
		receive_evaluate_list.setXListViewListener(this);
	}
	
	protected void requestSuccess() {
		// A size that is a multiple of BaseBo.pageSizeNum means another page may exist: with a
		// page size of 10, 20 items enable load-more and 23 disable it; an empty list also passes
		// this test.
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

	private void setAdapter() {
		// The adapter is built once around complaintList and is later handed the same list again
		// before notifyDataSetChanged.
		if(complaintAdapter==null){
			complaintAdapter = new ComplaintAdapter(complaintList, getActivity(),"S_MyComplaint",null);
			receive_evaluate_list.setAdapter(complaintAdapter);
		}else{
			complaintAdapter.setList(complaintList);
			complaintAdapter.notifyDataSetChanged();
		}
		receive_evaluate_list.stopRefreshAndstopLoadMore();
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// A null reply is dropped, leaving the list and the refresh indicator as they were.
		if(obj!=null){
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// With nothing loaded, only the empty view is shown; the toast and the page rollback
		// happen only when earlier data exists.
		if(complaintList.size()==0){
			isShowViewAndNullView();
		}else{
			isShowViewAndNullView();
			// A null exception is taken as no more data: on page 1 the list is emptied; otherwise
			// page drops back by one to undo the increment from onLoadMore.
			if(e==null){
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.data_already_all_upload));
				if(page==1){
					page=1;
					complaintList.clear();
					setAdapter();
					isShowViewAndNullView();
				}else{
					page=page-1;
				}
				receive_evaluate_list.stopRefreshAndstopLoadMore();
			}else{
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.analysis_exception));
				if(page==1){
					page=1;
				}else{
					page=page-1;
				}
				receive_evaluate_list.stopRefreshAndstopLoadMore();
			}
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		complaintBo.getFriendComplaint(type, page, toUserId);
	}

	@Override
	public void onLoadMore() {
		// Pre-increments page before the request; a failure reply with data shown decrements it
		// again.
		complaintBo.getFriendComplaint(type, ++page, toUserId);
	}
	
	private void isShowViewAndNullView() {
		if(complaintList!=null&&complaintList.size()>0){
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
		}else{
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Called by MyComplaintActivityS on its broadcasts to reload from page 1.
	 */
	public void updataDatas(){
		onRefresh();
	}

}
