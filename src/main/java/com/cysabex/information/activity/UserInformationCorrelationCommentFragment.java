/*
 * Shows a paged list (10 per page) of the user's related comments in an expandable list with
 * pull-to-refresh and load-more. onCreateView finds the views, requests page 1 and then wires the
 * listeners. Success with tag 14 goes through the handler, which replaces the list when page is 1
 * or appends otherwise. requestSuccessData then toggles load-more, the empty view and the adapter.
 * Failures show a toast and roll page back.
 */
package com.cysabex.information.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.information.adapter.InformationCorrelationCommentExpandAdapter;
import com.cysabex.information.bean.UserCorrelationCommentListBean;
import com.cysabex.information.bo.UserCorrelationCommentListBO;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class UserInformationCorrelationCommentFragment extends Fragment implements
		CommonMyExpandableListView.IXListViewListener, BaseService.ServiceListener {

	private CommonMyExpandableListView comment_listView;
	private CustomNullView custom_null_view;
	
	private UserCorrelationCommentListBO userCorrelationCommentListBO = null;
	
    private int page = 1;
	/**
	 * A result that fills whole pages suggests more may follow, which is how requestSuccessData
	 * decides whether load-more is enabled.
	 */
	private int pageSize = 10;
	
	private List<UserCorrelationCommentListBean> userCorrelationCommentList = new ArrayList<UserCorrelationCommentListBean>();
	
	private InformationCorrelationCommentExpandAdapter informationCorrelationCommentExpandAdapter = null;
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 14:
					// Page 1 replaces the list. For example, loading page 2 with 10 items on top
					// of 10 gives 20.
					if (page == 1) {
						userCorrelationCommentList.clear();
					}
					userCorrelationCommentList.addAll((List<UserCorrelationCommentListBean>) msg.obj);
					requestSuccessData();					
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Each flag is set and cleared within the same onRefresh or onLoadMore call.
	 */
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root means the layout's root params are not applied against a
		// parent.
		View view = inflater.inflate(R.layout.user_information_correlation_comment_fragment, null);
		ininViews(view);
		initDatas();
		setListeners();
		return view;
	}

	private void ininViews(View view) {
		comment_listView = (CommonMyExpandableListView) view.findViewById(R.id.user_information_correlation_comment_fragment);
		custom_null_view = (CustomNullView) view.findViewById(R.id.user_information_correlation_comment_custom_null_view);
	}

	private void initDatas() {
		userCorrelationCommentListBO = new UserCorrelationCommentListBO(getActivity(), this);
		userCorrelationCommentListBO.getInformationCorrelationComment(page, pageSize);
	}

	private void setListeners() {
		comment_listView.setPullRefreshEnable(true);
		comment_listView.setPullLoadEnable(false);
		comment_listView.setXListViewListener(this);
		comment_listView.setBackgroundDrawable(null);
		comment_listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);		
		comment_listView.setGroupIndicator(null);
	}
	
	protected void requestSuccessData() {
		// Load-more is enabled when the size is an exact multiple of pageSize. For example, 20
		// items gives 20 % 10 = 0, so it is enabled; 23 items disables it. An empty list also
		// gives 0, but the list is hidden then.
		if(userCorrelationCommentList != null && userCorrelationCommentList.size() % pageSize == 0) {
			comment_listView.setPullLoadEnable(true);
		} else {
			comment_listView.setPullLoadEnable(false);
		}		
		// Both branches update visibility; only a non-empty list is bound to the adapter.
		if (userCorrelationCommentList != null && userCorrelationCommentList.size() > 0) {
			showAndHideView();
			setAdapter();
		} else {
			showAndHideView();
		}
	}
	
	private void setAdapter() {
		// The adapter is created once. Later calls hand it the same list object and notify it.
		if(informationCorrelationCommentExpandAdapter == null) {
			informationCorrelationCommentExpandAdapter = new InformationCorrelationCommentExpandAdapter(getActivity(), userCorrelationCommentList);
			comment_listView.setAdapter(informationCorrelationCommentExpandAdapter);
		} else {
			informationCorrelationCommentExpandAdapter.setLists(userCorrelationCommentList);
			informationCorrelationCommentExpandAdapter.notifyDataSetChanged();
		}	
		// Spinners are stopped only here and in the failure path, so an empty success leaves them
		// running.
		comment_listView.stopRefresh();
		comment_listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		if (!mRefreshing) {
			mRefreshing = true;
			// Resetting page to 1 makes the handler clear the old list when the response arrives.
			page = 1;
			userCorrelationCommentListBO.getInformationCorrelationComment(page, pageSize);
			mRefreshing = false;
		}
	}

	@Override
	public void onLoadMore() {
		if (!mLoadingMore) {
			mLoadingMore = true;
			// page is raised before the response arrives and rolled back in onRequestServiceFailed
			// if the request fails.
			page++;
			userCorrelationCommentListBO.getInformationCorrelationComment(page, pageSize);
			mLoadingMore = false;
		}
	}
	
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Only tag 14 is handled; obj must be a List of UserCorrelationCommentListBean.
		if (requestTag == 14) {
			Message message = handler.obtainMessage();
			message.what = 14;
			message.obj = obj;
			message.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// With nothing shown yet, only the empty view is updated: page is not rolled back and the
		// spinners are not stopped.
		if (userCorrelationCommentList.size() == 0) {
			showAndHideView();
		} else {
			showAndHideView();
			// A null exception means no more data. On page 1 the list is cleared and rebound. On a
			// later page, page is rolled back, so for example a failed load of page 3 sets it back
			// to 2 and the next load-more asks for page 3 again.
			if(e == null) {
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.data_already_all_upload));
				if(page == 1) {
					page = 1;
					userCorrelationCommentList.clear();
					setAdapter();
					showAndHideView();
				}else {
					page--;
				}
				comment_listView.stopRefresh();
				comment_listView.stopLoadMore();
			} else {
				// A parse failure keeps the shown list and rolls page back the same way.
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.analysis_exception));
				if(page == 1) {
					page = 1;
				} else {
					page--;
				}
				comment_listView.stopRefresh();
				comment_listView.stopLoadMore();
			}
		}
	}
	
	/**
	 * The list is visible only when it has items; otherwise the empty view takes its place.
	 */
	private void showAndHideView() {
		if (userCorrelationCommentList != null && userCorrelationCommentList.size() > 0) {
			comment_listView.setVisibility(View.VISIBLE);
			custom_null_view.setVisibility(View.GONE);
		} else {
			comment_listView.setVisibility(View.GONE);
			custom_null_view.setVisibility(View.VISIBLE);
		}
	}

}
