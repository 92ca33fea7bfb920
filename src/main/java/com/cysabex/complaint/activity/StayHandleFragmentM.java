/*
 * Lists TeamComplaintBean items for type 1, fetched page by page with
 * ComplaintBo.lookOverTeamComplete and shown with pull-to-refresh. Only tag-1 responses from
 * onRequestServiceSuccess(int, Object) are posted to the Handler. The handler replaces the list on
 * page 1 or appends later pages, then runs requestSuccess to set load-more, visibility and the
 * TeamComplaintAdapter. The handler and the failure path both return early once the fragment has
 * no activity. Failures roll back the page counter so the next pull repeats the failed page.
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
 * 待处理
 * 
 */
public class StayHandleFragmentM extends Fragment implements BaseService.ServiceListener,ZListView.IXListViewListener {
	private ZListView receive_evaluate_list;
	private ComplaintBo complaintBo;
	/**
	 * Passed with every request and to the adapter.
	 */
	private int type = 1;//待处理
	private int page=1;
	private TeamComplaintAdapter teamComplaintAdapter;
	private CustomNullView data_null_view;
	/**
	 * The adapter keeps this instance; page-1 results clear it in place.
	 */
	private List<TeamComplaintBean> teamComplaintList = new ArrayList<TeamComplaintBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.receive_evaluate_fragment,null);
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
		// Page 1 is requested before the listeners are set; load-more stays off until a full page
		// arrives.
		complaintBo.lookOverTeamComplete(type, page);
	}
	
	/**
	 * 自定义listview的上拉下拉事件
	 */
	private void setListeners(){
		receive_evaluate_list.setPullLoadEnable(false);
		receive_evaluate_list.setPullRefreshEnable(true);
		receive_evaluate_list.setXListViewListener(this);
	}
	
	protected void requestSuccess(){
		// If BaseBo.pageSizeNum were 10, 20 items would enable load-more and 14 would disable it;
		// an empty list also counts as a multiple.
		if(teamComplaintList!=null&&teamComplaintList.size()%BaseBo.pageSizeNum==0){
			receive_evaluate_list.setPullLoadEnable(true);
		}else{
			receive_evaluate_list.setPullLoadEnable(false);
		}
		if(teamComplaintList!=null&&teamComplaintList.size()>0){
			isShowViewAndNullView();	
			setAdapter();
		}else{
			isShowViewAndNullView();
		}
	}
	
	/**
	 * listview填充数据
	 */
	private void setAdapter(){
    	if (teamComplaintAdapter==null) {
    		// Built once, on the first non-empty result; later fills reuse it with setList and
    		// notifyDataSetChanged.
    		teamComplaintAdapter = new TeamComplaintAdapter(teamComplaintList, getActivity(), "M_StayHandle",type);
			receive_evaluate_list.setAdapter(teamComplaintAdapter);
		} else {
			teamComplaintAdapter.setList(teamComplaintList);
			teamComplaintAdapter.notifyDataSetChanged();
		}
		receive_evaluate_list.stopRefreshAndstopLoadMore();
	}
	
	
	@Override
	public void onRefresh() {
		page=1;
		complaintBo.lookOverTeamComplete(type, page);
		
	}

	@Override
	public void onLoadMore() {
		// page is raised first, so onRequestServiceFailed must lower it if this page fails.
		complaintBo.lookOverTeamComplete(type, ++page);		
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Other tags are ignored; tag 1 goes through the handler so list updates run on the thread
		// that created the fragment.
		if (requestTag == 1) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}
    
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
    	public void handleMessage(android.os.Message msg) {
			// A load that ends after the screen was closed has no list left to fill.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// Page 1 replaces the rows; later pages are appended.
				if (page==1) {
					teamComplaintList.clear();
				}
				teamComplaintList.addAll((List<TeamComplaintBean>) msg.obj);
				requestSuccess();
				break;

			default:
				break;
			}
    	}
		
	};

	@Override
	public void onRequestServiceFailed(Exception e) {
		// getResources and the toasts need an attached activity; without one nothing changes, not
		// even the page counter.
		if(getActivity()==null){
			return;
		}
		// An empty list only switches to the null view and keeps the page counter.
		if(teamComplaintList.size()==0){
			isShowViewAndNullView();
		}else{
			isShowViewAndNullView();
			if(e==null){
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.data_already_all_upload));
				// With rows present, a null exception on page 1 clears them and rebinds the
				// adapter; on later pages the page number steps back so the next pull retries it.
				if(page==1){
					page=1;
					teamComplaintList.clear();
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
	public void onRequestServiceSuccess(Object obj) {

		
	}
	
	/** 显示默认视图 */
	private void isShowViewAndNullView() {
		if (teamComplaintList != null && teamComplaintList.size() > 0) {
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
	public void updateData() {
		// Public hook that reloads from page 1.
		onRefresh();
	}
	
}
