/*
 * Shows UserComplaintBean items requested through ComplaintBo.getComplaintProcessed(type, page),
 * with pull-to-refresh and paged load-more. Non-null results from onRequestServiceSuccess(Object)
 * are posted to a Handler, which clears complaintList on page 1 or appends to it, then
 * requestSuccess sets load-more, visibility and the ComplaintAdapter. Failures either show the
 * null view or roll the page counter back. On an empty list they also build the adapter so the
 * refresh indicators stop. onActivityResult can insert one returned item at the top of the list.
 */
package com.cysabex.complaint.activity;

import android.app.Fragment;
import android.content.Intent;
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
 * 待处理
 * 
 */
public class StayHandleFragment extends Fragment implements ZListView.IXListViewListener,BaseService.ServiceListener {
	private ZListView receive_evaluate_list;
	private ComplaintBo complaintBo;
	private ComplaintAdapter complaintAdapter;
	private CustomNullView data_null_view;
	private int type = 1;// 待处理
	private int page=1;
	/**
	 * Shared by the adapter, the handler and onActivityResult; it is cleared and refilled in
	 * place.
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
	 * @param view
	 */
	private void initViews(View view){
		receive_evaluate_list=(ZListView)view.findViewById(R.id.receive_evaluate_list);
		data_null_view = (CustomNullView) view.findViewById(R.id.receive_evaluate_custom_null_view);
		
	}
	
	/**
	 * 获取数据
	 */
	private void initDatas(){
		complaintBo=new ComplaintBo(getActivity(),this);
		// Page 1 is requested before the listeners are attached; load-more stays off until a
		// response fills a whole page.
		complaintBo.getComplaintProcessed(type, page);	
	}
	
	/**
	 * 自定义listview上拉下拉事件
	 */
	private void setListeners(){
		receive_evaluate_list.setPullLoadEnable(false);
		receive_evaluate_list.setPullRefreshEnable(true);
		receive_evaluate_list.setXListViewListener(this);
	}
	
	protected void requestSuccess(){
		// With a page size of 10, 10 or 20 rows enable load-more and 15 disables it; 0 rows also
		// count as a multiple.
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
	 * 为listview 添加 数据
	 * */
	private void setAdapter() {
		 if (complaintAdapter==null) {
			 // This adapter gets null for both trailing arguments, unlike the not-handled list,
			 // which passes a label.
			 complaintAdapter = new ComplaintAdapter(complaintList,getActivity(),null,null);
				receive_evaluate_list.setAdapter(complaintAdapter);
		} else {
			complaintAdapter.setList(complaintList);
			complaintAdapter.notifyDataSetChanged();
		}
		// Stops both refresh indicators after every fill.
		receive_evaluate_list.stopRefreshAndstopLoadMore();
	}


	@Override
	public void onRefresh() {
		page=1;
		complaintBo.getComplaintProcessed(type, page);
	}

	@Override
	public void onLoadMore() {
		// Pre-increment: the failure path lowers page again when this request fails.
		complaintBo.getComplaintProcessed(type, ++page);	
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
				if (page==1) {
					complaintList.clear();
				}
				// Page 1 replaces the rows; later pages add to them.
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
		// A null result is dropped without stopping the refresh indicators.
		if (obj != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {	
		if(complaintList.size()==0){
			// Here setAdapter runs even on an empty list, creating the adapter over it and ending
			// both indicators before the null view is shown.
			setAdapter();
			isShowViewAndNullView();
		}else{
			isShowViewAndNullView();
			if(e==null){
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.data_already_all_upload));
				// With rows present, a null exception on page 1 empties and rebinds the list; on
				// later pages the page number steps back so the next pull retries it.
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
				// A non-null exception keeps the rows and steps back only a page above 1.
				if(page==1){
					page=1;
				}else{
					page--;
				}
				receive_evaluate_list.stopRefreshAndstopLoadMore();
			}
		
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消返回时 data 可能为空
		Bundle bundle = data == null ? null : data.getExtras();
		

		if (bundle != null) {
			// The returned item comes under the "resultCode" extra and is placed first so it
			// appears at the top.
			UserComplaintBean UserComplaintBean = (UserComplaintBean) bundle.getSerializable("resultCode");
			complaintList.add(0, UserComplaintBean);
			// An empty first page can leave the adapter unset; setAdapter below then creates it.
			if (complaintAdapter != null) {
				complaintAdapter.setList(complaintList);
			}
			// The list is shown and the null view hidden directly, since the insert leaves at
			// least one row.
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			setAdapter();
		}
	}
	
	/**
	 * 显示视图
	 */
	private void isShowViewAndNullView(){
		// Chooses between the list and the null view only by whether complaintList has rows.
		if (complaintList != null && complaintList.size() > 0) {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
		} else {
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		}
	}
	

	

}
