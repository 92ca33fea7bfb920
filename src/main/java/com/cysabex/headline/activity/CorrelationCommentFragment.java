/*
 * Shows related comments in a pull-to-refresh expandable list, and swaps in a placeholder view
 * when there are none. onCreateView binds the views, creates a HeadLineCommentBO with this
 * fragment as its listener, and asks it for page 1. Results come back through
 * onRequestServiceSuccess with tag 13 and are reposted to the handler, which merges them into
 * correlationCommentDatalists and updates the UI. Refresh, load-more and the failure path all
 * share page: refresh resets it to 1, load-more advances it before requesting, and failures step
 * it back.
 */
package com.cysabex.headline.activity;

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
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.headline.adapter.MyCommentCorrelationExpandableListAdapter;
import com.cysabex.headline.bean.HeadLineCorrelationCommentBean;
import com.cysabex.headline.bo.HeadLineCommentBO;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关评论Fragment
 * 
 */
public class CorrelationCommentFragment extends Fragment implements CommonMyExpandableListView.IXListViewListener,BaseService.ServiceListener{
	//界面控件
	private CommonMyExpandableListView headLine_correlation_comment_listView;//相关评论展示控件
	private CustomNullView headline_correlation_comment_custom_null_view;//自定义空View
	// 数据集
	private List<HeadLineCorrelationCommentBean> correlationCommentDatalists = new ArrayList<HeadLineCorrelationCommentBean>();//相关评论数据集
	//BO层
	private HeadLineCommentBO correlationCommentBO = null;
	// 适配器
	private MyCommentCorrelationExpandableListAdapter myCommentCorrelationExpandableListAdapter = null;
	//其他
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.correlation_comment_fragment, null);
		ininViews(view);
		initDatas();
		setListeners();
		return view;
	}
	/**
	 * 初始化控件
	 * @param view
	 */
	private void ininViews(View view) {
		headLine_correlation_comment_listView=(CommonMyExpandableListView) view.findViewById(R.id.headline_correlation_comment_listview);
		// Passing null removes the default expand/collapse arrow from each group row.
		headLine_correlation_comment_listView.setGroupIndicator(null);
		headline_correlation_comment_custom_null_view=(CustomNullView) view.findViewById(R.id.headline_correlation_comment_custom_null_view);
	}
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		correlationCommentBO=new HeadLineCommentBO(getActivity(), this);
		correlationCommentBO.getCorrelationComment(page);
	}
	/**
	 * 设置监听
	 */
	private void setListeners() {
		// Load-more stays off until a result shows whether a full page arrived.
		headLine_correlation_comment_listView.setPullLoadEnable(false);
		headLine_correlation_comment_listView.setPullRefreshEnable(true);
		headLine_correlation_comment_listView.setXListViewListener(this);
	}
	 /**
	  * 对获取的相关评论数据进行处理
	  */
	protected void correlationCommentData() {
		// Load-more is offered only when the item count is a whole multiple of the page size,
		// which is taken to mean the last page was full. Say pageSizeNum is 10: 20 items enable it
		// and 23 disable it. An empty list also passes, since 0 % n is 0.
		if (correlationCommentDatalists != null&& correlationCommentDatalists.size() % BaseBo.pageSizeNum == 0) {
			headLine_correlation_comment_listView.setPullLoadEnable(true);
		} else {
			headLine_correlation_comment_listView.setPullLoadEnable(false);
		}
		if(correlationCommentDatalists!=null&&correlationCommentDatalists.size()>0){
			showAndHideView();
			setAdapter();
		}else{
			showAndHideView();
		}
	}
	 /**
	  * 设置相关评论适配器
	  */
	private void setAdapter() {
		// The first call builds the adapter over this same list instance, so the list view is
		// attached only once. Later calls hand the list over again and notify the adapter.
		if (myCommentCorrelationExpandableListAdapter == null) {
			myCommentCorrelationExpandableListAdapter = new MyCommentCorrelationExpandableListAdapter(getActivity(),correlationCommentDatalists);
			headLine_correlation_comment_listView.setAdapter(myCommentCorrelationExpandableListAdapter);
		} else {
			myCommentCorrelationExpandableListAdapter.setLists(correlationCommentDatalists);
			myCommentCorrelationExpandableListAdapter.notifyDataSetChanged();
		}
		// Ends whichever pull gesture started the request, so its indicator stops.
		headLine_correlation_comment_listView.stopRefresh();
		headLine_correlation_comment_listView.stopLoadMore();
	}
	
	//消息接收处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13://获取相关评论
				// Page 1 means a first load or a refresh, so earlier rows are dropped. Later pages
				// are appended.
				if(page==1){
					correlationCommentDatalists.clear();
				}
				correlationCommentDatalists.addAll((List<HeadLineCorrelationCommentBean>) msg.obj);
				correlationCommentData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRequestServiceSuccess(Object obj) {
		
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if(requestTag == 13){// 获取相关评论
			Message message= handler.obtainMessage();
			message.what=13;
			message.obj=obj;
			message.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// With nothing loaded yet, only the placeholder is shown; the toast and the page rollback
		// apply only when rows already exist.
		if(correlationCommentDatalists.size()==0){
			showAndHideView();
		}else{
			showAndHideView();
			// A null exception is treated as no more data. A failed first page clears the list and
			// shows the placeholder. A failed later page steps page back, so the next load-more
			// asks for it again: if page 3 fails, page returns to 2 and the next pull requests 3.
			if(e==null){//没有数据上传
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.data_already_all_upload));
				if (page == 1) {
					page = 1;
					correlationCommentDatalists.clear();
					setAdapter();
					showAndHideView();
				} else {
					page--;
				}
				headLine_correlation_comment_listView.stopRefresh();
				headLine_correlation_comment_listView.stopLoadMore();
			}else{
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.analysis_exception));
				if (page == 1) {
					page=1;
				} else {
					page--;
				}
				headLine_correlation_comment_listView.stopRefresh();
				headLine_correlation_comment_listView.stopLoadMore();
			}
		}
	}

	private boolean mRefreshing = false;// 是否正在刷新
	private boolean mLoadingMore = false;// 是否正在加载更多

	@Override
	public void onRefresh() {
		if (!mRefreshing) {
			mRefreshing = true;
			page = 1;
			correlationCommentBO.getCorrelationComment(page);
			mRefreshing = false;
		}
	}

	@Override
	public void onLoadMore() {
		if (!mLoadingMore) {//没有加载更多，开始加载更多
			mLoadingMore = true;
			// Pre-increments page so the stored page matches the one requested; the failure path
			// decrements it again.
			correlationCommentBO.getCorrelationComment(++page);
			mLoadingMore = false;
		}
	}
	/**
	 * 设置控件显示状态
	 */
	private void showAndHideView() {
		// Keeps exactly one of the list and the placeholder visible, depending on whether any rows
		// are loaded.
		if(correlationCommentDatalists!=null&&correlationCommentDatalists.size()>0){
			headLine_correlation_comment_listView.setVisibility(View.VISIBLE);
			headline_correlation_comment_custom_null_view.setVisibility(View.GONE);
		}else{
			headLine_correlation_comment_listView.setVisibility(View.GONE);
			headline_correlation_comment_custom_null_view.setVisibility(View.VISIBLE);
		}
	}
}
