/*
 * Lists the evaluations the current user has sent, with pull-to-refresh and paging through
 * EvaluationBo.getEvaluate. It shares the flow of the received list: results go through handler,
 * which clears list_evaluate on page 1 and otherwise appends, and then requestSuccess decides what
 * is visible. An empty result shows the null view with guide text. onActivityResult puts a freshly
 * written evaluation at the top of the list without asking the server again.
 */
package com.cysabex.evaluation.activity;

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
import com.cysabex.evaluation.adapter.EvaluationAdapter;
import com.cysabex.evaluation.bean.UserEvaluateBean;
import com.cysabex.evaluation.bo.EvaluationBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发出的评价
 * 
 * @ClassName SendOutEvaluateFragment
 */
public class SendOutEvaluateFragment extends Fragment implements
		ZListView.IXListViewListener, BaseService.ServiceListener {
	private ZListView receive_evaluate_list;// 列表
	private CustomNullView data_null_view;// 空视图
	private EvaluationAdapter evaluationAdapter;
	private EvaluationBo evaluationBo;
	/**
	 * The same field drives both refresh and load-more. handler reads it, and the failure path
	 * rolls it back.
	 */
	private int page = 1;
	private List<UserEvaluateBean> list_evaluate = new ArrayList<UserEvaluateBean>();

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
		evaluationBo.getEvaluate(page);
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		receive_evaluate_list.setPullLoadEnable(false);
		// Load-more stays off until requestSuccess finds the item count to be a whole number of
		// pages.
		receive_evaluate_list.setPullRefreshEnable(true);
		receive_evaluate_list.setXListViewListener(this);
	}

	/**
	 * 请求网络成功
	 */
	protected void requestSuccess() {
		if ((list_evaluate != null) && (list_evaluate.size() % BaseBo.pageSizeNum == 0)) {
			receive_evaluate_list.setPullLoadEnable(true);
		} else {
			receive_evaluate_list.setPullLoadEnable(false);
		}
		if ((list_evaluate != null) && (list_evaluate.size() > 0)) {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			setAdapter();
		} else {
			receive_evaluate_list.setVisibility(View.GONE);
			// The guide text is set each time the empty view is shown, so the empty state also
			// tells the user how to start.
			data_null_view.setGuideText(getActivity().getResources().getString(
					R.string.guide_text));
			data_null_view.setVisibility(View.VISIBLE);
		}
	}

	private void setAdapter() {
		if (evaluationAdapter == null) {
			evaluationAdapter = new EvaluationAdapter(list_evaluate,
					getActivity(),false);
			receive_evaluate_list.setAdapter(evaluationAdapter);
		} else {
			evaluationAdapter.notifyDataSetChanged();
		}
		receive_evaluate_list.stopRefresh();
		receive_evaluate_list.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		evaluationBo.getEvaluate(page);
	}

	@Override
	public void onLoadMore() {
		// The pre-increment matters. If page were still 1 when the result arrived, handler would
		// wipe the items already loaded.
		evaluationBo.getEvaluate(++page);
	}

	/**
	 * handler进行线程之间通讯
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A load that ends after the screen was closed has no list left to fill.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// Page 1 means the first load or a refresh, so the old items are dropped before
				// the new ones are added.
				if (page == 1) {
					list_evaluate.clear();
				}
				list_evaluate.addAll((List<UserEvaluateBean>) msg.obj);
				requestSuccess();
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
	}

	/**
	 * 请求成功的回调函数
	 */
	@Override
	public void onRequestServiceSuccess(Object obj) {
		if (obj != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	/**
	 * 请求失败的回调函数
	 */
	@Override
	public void onRequestServiceFailed(Exception e) {
		if (getActivity() == null) {
			return;
		}
		if (list_evaluate.size() == 0) {
			// With no items, setAdapter still creates or notifies the adapter and stops both
			// indicators, so a pull that failed does not keep spinning. The list is then hidden
			// behind the guide view.
			setAdapter();
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setGuideText(getActivity().getResources().getString(
					R.string.guide_text));
			data_null_view.setVisibility(View.VISIBLE);
		} else {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			if (e == null) {
				CommonUtils.showToast(getActivity(), getResources().getString(
						R.string.data_already_all_upload));
				// Rolling back means a failed page 4 leaves page at 3, so the next load-more
				// requests 4 again. Page 1 stays at 1.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消返回时没有数据
		Bundle bundle = data != null ? data.getExtras() : null;
		if (bundle != null) {
			UserEvaluateBean userEvaluateBean = (UserEvaluateBean) bundle
					.getSerializable("resultBean");
			// Index 0 places the new evaluation first, ahead of the server-ordered items.
			list_evaluate.add(0, userEvaluateBean);
			// An empty first page can leave the adapter unset; setAdapter below then creates it.
			if (evaluationAdapter != null) {
				evaluationAdapter.setList(list_evaluate);
			}
			// The list is shown even if the guide view was up, since it now holds at least this
			// item.
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			setAdapter();
		}
	}

}
