/*
 * Shows team evaluations in a paged, pull-to-refresh list loaded through
 * EvaluationBo.lookOverTeamEvaluate. Unlike the other lists, results arrive through the tagged
 * success callback, and only tag 1 is forwarded to handler. handler clears teamEvaluateBean on
 * page 1 and otherwise appends, then requestSuccess toggles load-more and picks the list or the
 * empty view. Failures keep the loaded items and roll page back for a retry.
 */
package com.cysabex.evaluation.activity;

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
import com.cysabex.evaluation.adapter.TeamEvaluateAdapter;
import com.cysabex.evaluation.bean.TeamEvaluateBean;
import com.cysabex.evaluation.bo.EvaluationBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队评价碎片
 * 
 * @ClassName TeamEvaluateFragment
 */
public class TeamEvaluateFragment extends Fragment implements
		ZListView.IXListViewListener, BaseService.ServiceListener {
	private ZListView receive_evaluate_list;// 列表
	private CustomNullView data_null_view;// 空视图
	/**
	 * The list that TeamEvaluateAdapter displays. handler clears it and adds to it.
	 */
	private List<TeamEvaluateBean> teamEvaluateBean = new ArrayList<TeamEvaluateBean>();
	private TeamEvaluateAdapter teamEvaluateAdapter;
	private EvaluationBo evaluationBo;
	/**
	 * Page last requested. It is reset by onRefresh, raised by onLoadMore and lowered again on
	 * failure.
	 */
	private int page = 1;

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
				.findViewById(R.id.receive_evaluate_list);// 获取列表
		data_null_view = (CustomNullView) view
				.findViewById(R.id.receive_evaluate_custom_null_view);// 空视图
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		evaluationBo = new EvaluationBo(getActivity(), this);
		evaluationBo.lookOverTeamEvaluate(page);
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		receive_evaluate_list.setPullLoadEnable(false);
		receive_evaluate_list.setPullRefreshEnable(true);
		receive_evaluate_list.setXListViewListener(this);
	}

	/**
	 * 请求网络成功
	 */
	protected void requestSuccess() {
		// Load-more turns on only at a whole number of pages. With a pageSizeNum of 10, 30 items
		// enable it and 25 items disable it.
		if (teamEvaluateBean != null && (teamEvaluateBean.size() % BaseBo.pageSizeNum == 0)) {
			receive_evaluate_list.setPullLoadEnable(true);
		} else {
			receive_evaluate_list.setPullLoadEnable(false);
		}
		if ((teamEvaluateBean != null) && (teamEvaluateBean.size() > 0)) {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			setAdapter();
		} else {
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// The adapter is created on the first non-empty result. Later results only notify it.
		if (teamEvaluateAdapter == null) {
			teamEvaluateAdapter = new TeamEvaluateAdapter(teamEvaluateBean,
					getActivity());
			receive_evaluate_list.setAdapter(teamEvaluateAdapter);
		} else {
			teamEvaluateAdapter.notifyDataSetChanged();
		}
		receive_evaluate_list.stopRefresh();
		receive_evaluate_list.stopLoadMore();
	}

	/**
	 * handler进行线程之间通讯
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A page of 1 means a first load or a refresh, so earlier items are dropped rather
				// than repeated.
				if (page == 1) {
					teamEvaluateBean.clear();
				}
				teamEvaluateBean.addAll((List<TeamEvaluateBean>) msg.obj);
				requestSuccess();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 请求成功的回调函数
	 */
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Only results tagged 1 are passed on. Any other tag is ignored here.
		if (requestTag == 1) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	/**
	 * Left empty because team results come through the tagged callback above.
	 */
	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	/**
	 * 请求失败的回调函数
	 */
	@Override
	public void onRequestServiceFailed(Exception e) {
		// With nothing loaded, the empty view is shown and no toast appears.
		if (teamEvaluateBean.size() == 0) {
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		} else {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			if (e == null) {
				CommonUtils.showToast(getActivity(), getResources().getString(
						R.string.data_already_all_upload));
				// After a failed page 2, page returns to 1, so the next load-more asks for page 2
				// again.
				if (page == 1) {
					page = 1;
				} else {
					page -= 1;
				}
				receive_evaluate_list.stopRefresh();
				receive_evaluate_list.stopLoadMore();
			} else {
				CommonUtils.showToast(getActivity(), getResources().getString(
						R.string.analysis_exception));
				if (page == 1) {
					page = 1;
				} else {
					page -= 1;
				}
				receive_evaluate_list.stopRefresh();
				receive_evaluate_list.stopLoadMore();
			}
		}
	}

	/**
	 * 下拉刷新函数
	 */
	@Override
	public void onRefresh() {
		page = 1;
		evaluationBo.lookOverTeamEvaluate(page);
	}

	/**
	 * 加载更多函数
	 */
	@Override
	public void onLoadMore() {
		// Raising page before the call makes handler append instead of clearing.
		evaluationBo.lookOverTeamEvaluate(++page);
	}

}
