/*
 * Lists complaints for one user, page by page, in a pull-to-refresh list. initData reads the user
 * and the source type from the extras and asks ComplaintBo for page 1. Results arrive through the
 * ServiceListener callbacks, pass through handler, are merged into complaintList and are shown by
 * requestSuccess and setAdapter. Pull-to-refresh, pull-up loading and a "stay_Handle" broadcast
 * all request again through onRefresh or onLoadMore, and failures move page back. In the client
 * app type, an add button opens MyAskComplaintActivity, and a complaint it returns goes to the top
 * of the list.
 */
package com.cysabex.complaint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.complaint.adapter.ComplaintAdapter;
import com.cysabex.complaint.bean.UserComplaintBean;
import com.cysabex.complaint.bo.ComplaintBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class TeamComplaintListActivity extends BaseTitleActivity implements BaseService.ServiceListener, ZListView.IXListViewListener {
	private ZListView receive_evaluate_list;
	private CustomNullView data_null_view;
	private ComplaintBo complaintBo;
	/**
	 * page:列表分页页码 type:投诉来源的类型
	 */
	private int page = 1;
	private int type;
	/**
	 * Handed to the adapter and only ever changed in place; the field is never reassigned.
	 */
	private List<UserComplaintBean> complaintList = new ArrayList<UserComplaintBean>();
	private ComplaintAdapter complaintAdapter;
	private String userId;
	private String userName ;
	private String user_ID ;
	private String user_Name ;
	private String flagArgs;
	private String ComplaintList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.receive_evaluate_fragment);
	}

	@Override
	protected void setListener() {
		// Loading more stays off until requestSuccess sees a full page.
		receive_evaluate_list.setPullLoadEnable(false);
		receive_evaluate_list.setPullRefreshEnable(true);
		receive_evaluate_list.setXListViewListener(this);
	}

	/**
	 * 新增投诉的请求码
	 */
	public static final int TEAMCOMPLAINTLISTACTIVITY_REQUEST = 250;
	@Override
	protected void initData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			userId = data.getString("userId");
			userName= data.getString("userName");
			flagArgs= data.getString("flagArgs");
			type = data.getInt("types");
			user_ID = data.getString("user_ID");
			user_Name = data.getString("userName");
			// A user_ID extra switches to list mode: type becomes 4 and user_ID replaces userId
			// for every request. Without it, the title is built from userName.
			if (user_ID != null) {
				setTitleContent(getResources().getString(R.string.complaint_list));
				type = 4;
				userId = user_ID;
				if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTC) {
					setTitleRightListener(R.drawable.ic_add, this);
					ComplaintList = "ComplaintList_C";
					
				}
				
			}else{
				setTitleContent(userName + getResources().getString(R.string.receive_complaint));
			}
		}
		complaintBo = new ComplaintBo(this,this);
		// userId must parse as an integer, because it goes through Integer.valueOf here and on
		// every later request.
		complaintBo.getFriendComplaint(type , page, Integer.valueOf(userId));
		registerBroadcast();
	}
	
	private UpDataBroadCast broadCast;
	
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("stay_Handle");
		broadCast = new UpDataBroadCast();
		registerReceiver(broadCast, filter);
	}
	
	private class UpDataBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("stay_Handle".equals(intent.getAction())){
					onRefresh();
				}
		}
	}

	@Override
	protected void initView() {
		receive_evaluate_list = (ZListView) findViewById(R.id.receive_evaluate_list);
		data_null_view = (CustomNullView) findViewById(R.id.receive_evaluate_custom_null_view);
	}

	@Override
	protected void viewClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_head_title_right) {
				Bundle data = new Bundle();
				data.putString("userId", user_ID);
				data.putString("userName",user_Name);
				ActivityUtils.startActivityForResult(this,	MyAskComplaintActivity.class, data,	TEAMCOMPLAINTLISTACTIVITY_REQUEST);
		}
		
	}

	/*
	 * 没有数据的时候显示空的布局
	 */
	protected void requestSuccess() {
		// A list that holds a whole number of pages may have more to come. If pageSizeNum were 10,
		// 20 items would enable loading more and 15 would disable it. An empty list also passes
		// this test, but the list view is then hidden.
		if (this.complaintList != null && this.complaintList.size() % BaseBo.pageSizeNum == 0) {
			receive_evaluate_list.setPullLoadEnable(true);
		} else {
			receive_evaluate_list.setPullLoadEnable(false);
		}
		if (this.complaintList == null || this.complaintList.size() <= 0) {
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		} else {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			setAdapter();
		}
	}

	/*
	 * 设置适配器，加载列表数据
	 */
	private void setAdapter() {
		// The adapter is built once on complaintList, and later calls only notify it. Both paths
		// end by stopping the refresh and load-more indicators, which is why the failure paths
		// call this method too.
		if (complaintAdapter == null) {
			complaintAdapter = new ComplaintAdapter(complaintList,this,flagArgs,ComplaintList);
			receive_evaluate_list.setAdapter(complaintAdapter);
		} else {
			complaintAdapter.notifyDataSetChanged();
			complaintAdapter.setList(complaintList);
		}
		receive_evaluate_list.stopRefresh();
		receive_evaluate_list.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		complaintBo.getFriendComplaint(type ,page, Integer.valueOf(userId));
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request, and onRequestServiceFailed lowers it again so the
		// same page is asked for next time.
		page += 1;
		complaintBo.getFriendComplaint(type ,page, Integer.valueOf(userId));
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// Page 1 replaces the list and later pages append to it, so a refresh after
					// two loaded pages clears both before adding the new first page.
					if (page == 1) {
						complaintList.clear();
					}
					complaintList.addAll((List<UserComplaintBean>) msg.obj);
					requestSuccess();
					break;
			}
		};
	};
	
	@Override
	public void onRequestServiceSuccess(Object object) {
		if (object != null) {
			// Passes the result to handler under code 1; a null result posts nothing.
			sendHandlerMessage(handler, 1, object);
		}
	}

	@Override
	public void onRequestServiceFailed(Exception exception) {
		// With nothing loaded, setAdapter is still called so the pull indicators stop, and then
		// the empty view is shown.
		if (complaintList.size() == 0) {
			setAdapter();
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		}else{
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			// A null exception means the service returned no data for this page. On page 1 the
			// list is emptied, and on later pages page is moved back.
			if (exception == null) {
				CommonUtils.showToast(this, getResources().getString(R.string.data_already_all_upload));
				if (page == 1) {
					page = 1;
					complaintList.clear();
					setAdapter();
					receive_evaluate_list.setVisibility(View.GONE);
					data_null_view.setVisibility(View.VISIBLE);
				}else{
					page--;
				}
				receive_evaluate_list.stopRefresh();
				receive_evaluate_list.stopLoadMore();
			}else{
				// Any other exception shows the analysis error, keeps the list and rolls page back
				// the same way.
				CommonUtils.showToast(this, getResources().getString(R.string.analysis_exception));
				if (page == 1) {
					page = 1;
				}else{
					page--;
				}
				receive_evaluate_list.stopRefresh();
				receive_evaluate_list.stopLoadMore();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TEAMCOMPLAINTLISTACTIVITY_REQUEST:
				// Result code 100, with a UserComplaintBean under the "resultCode" extra, carries
				// a newly added complaint, which is inserted at index 0 so it shows first.
				if(resultCode == 100){
					Bundle bundle = data.getExtras();
					 if (bundle != null) {
						UserComplaintBean resultContent = (UserComplaintBean) bundle .getSerializable("resultCode");
						complaintList.add(0, resultContent);
						// 列表原本为空时适配器尚未创建，由 setAdapter() 创建
						if (complaintAdapter != null) {
							complaintAdapter.setList(complaintList);
						}
						receive_evaluate_list.setVisibility(View.VISIBLE);
						data_null_view.setVisibility(View.GONE);
					    setAdapter();
					}
				}
			break;

			default:
				break;
	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadCast);
	}
	
}
