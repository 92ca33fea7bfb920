/*
 * Shows a paged, pull-to-refresh list of the evaluations received by the user whose id arrives in
 * the fragment arguments. onCreateView binds the views, asks EvaluationBo for page 1, then hooks
 * up the list gestures. Each non-null result is posted to handler, which replaces or extends
 * list_evaluate and lets requestSuccess choose between the list and the empty view. A failure
 * keeps the loaded items and steps page back, so the same page can be requested again.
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
import com.cysabex.evaluation.adapter.EvaluationAdapter;
import com.cysabex.evaluation.bean.UserEvaluateBean;
import com.cysabex.evaluation.bo.EvaluationBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到评价的fragment
 * 
 * @ClassName ReceiveEvaluateFragment
 */
public class ReceiveEvaluateFragment extends Fragment implements
		ZListView.IXListViewListener, BaseService.ServiceListener {
	private ZListView receive_evaluate_list;// 列表
	private CustomNullView data_null_view;// 空视图
	private EvaluationAdapter evaluationAdapter;
	private EvaluationBo evaluationBo;
	private int userId;// 用户ID
	/**
	 * Page last requested. handler reads it to decide between replacing the list and appending to
	 * it.
	 */
	private int page = 1;
	private List<UserEvaluateBean> list_evaluate = new ArrayList<UserEvaluateBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before initDatas, because the request started there reports back into
		// methods that touch both views.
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
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments userId stays 0. If the bundle has no numeric "userId" string,
			// Integer.valueOf throws NumberFormatException.
			userId = Integer.valueOf(bundle.getString("userId"));
		}
		evaluationBo = new EvaluationBo(getActivity(), this);
		evaluationBo.getFriendCommentInfo(userId, page);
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
		// A full page means more may follow. With a pageSizeNum of 10, 20 items turn load-more on
		// and 15 items turn it off.
		if (list_evaluate != null && (list_evaluate.size() % BaseBo.pageSizeNum == 0)) {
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
			data_null_view.setVisibility(View.VISIBLE);
		}
	}

	private void setAdapter() {
		// The adapter is built on the first non-empty result. Later results only notify it that
		// the list changed.
		if (evaluationAdapter == null) {
			evaluationAdapter = new EvaluationAdapter(list_evaluate,
					getActivity(),true);
			receive_evaluate_list.setAdapter(evaluationAdapter);
		} else {
			evaluationAdapter.notifyDataSetChanged();
		}
		// Both indicators are stopped because either a refresh or a load-more may have started
		// this load.
		receive_evaluate_list.stopRefresh();
		receive_evaluate_list.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		evaluationBo.getFriendCommentInfo(userId, page);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request, so handler sees a value other than 1 and appends.
		evaluationBo.getFriendCommentInfo(userId, ++page);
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
				// Page 1 comes from the first load or a refresh, so its items replace the old ones
				// instead of piling onto them.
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
		// A null result posts nothing and leaves the list as it was.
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
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		} else {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			if (e == null) {
				CommonUtils.showToast(getActivity(), getResources().getString(
						R.string.data_already_all_upload));
				// Stepping back lets the next load-more ask for the failed page again. After a
				// failed page 3, page returns to 2 and the next ++page requests 3. Page 1 is never
				// lowered.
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

}
