/*
 * Shows a pull-to-refresh list of evaluations for the user whose id arrives in the user_ID extra,
 * and lets CLIENTC users add one. initData requests page 1 through EvaluationBo. Replies arrive on
 * the ServiceListener, are posted to the handler, merged into list_evaluate and rendered by
 * requestSuccess. Refresh resets page to 1 and load-more advances it, and the failure path undoes
 * that advance. A new evaluation returned from SponsorEvaluationActivity is put at the top of the
 * list locally.
 */
package com.cysabex.evaluation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cysabex.evaluation.adapter.EvaluationAdapter;
import com.cysabex.evaluation.bean.UserEvaluateBean;
import com.cysabex.evaluation.bo.EvaluationBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表
 */
public class FriendCorrelationEvaluateActivity extends BaseTitleActivity implements BaseService.ServiceListener, ZListView.IXListViewListener {
	public static final int REQUESTCODE = 100;
	private ZListView receive_evaluate_list;
	private CustomNullView data_null_view;
	private EvaluationAdapter evaluationAdapter;
	private EvaluationBo evaluationBo;
	private List<UserEvaluateBean> list_evaluate = new ArrayList<>();

	private Bundle bundle;
	private int userId;
	/**
	 * Page number starting at 1; on page 1 the list is replaced rather than appended to.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.receive_evaluate_fragment);
	}

	@Override
	protected void setListener() {
		// Load-more stays off until requestSuccess sees a full page; receive_evaluate_list must
		// already be assigned by initView.
		receive_evaluate_list.setPullLoadEnable(false);
		receive_evaluate_list.setPullRefreshEnable(true);
		receive_evaluate_list.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		bundle =getIntent().getExtras();
		if(bundle !=null){
			// The id arrives as a string and is parsed; without extras userId stays 0 and that id
			// is still requested.
			userId=Integer.valueOf(bundle.getString("user_ID"));
		}
		evaluationBo = new EvaluationBo(this, this);
		evaluationBo.getFriendCommentInfo(userId,page);

		setTitleContent(getResources().getString(R.string.evaluate_list));
		if( CysaBexApp.getAppType() == AppBean.AppType.CLIENTC){
			// Only CLIENTC users get the add icon, and that icon is the only path through
			// viewClick to SponsorEvaluationActivity.
			setTitleRightListener(R.drawable.ic_add,this);
		}
	}

	@Override
	protected void initView() {
		receive_evaluate_list = (ZListView) findViewById(R.id.receive_evaluate_list);
		data_null_view = (CustomNullView) findViewById(R.id.receive_evaluate_custom_null_view);
	}

	@Override
	protected void viewClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.iv_head_title_right) {
			// Reuses the incoming extras bundle, adding flag and the user id as a string for
			// SponsorEvaluationActivity.
			bundle.putBoolean("flag",true);
			bundle.putString("userId",userId+"");
			ActivityUtils.startActivityForResult(this, SponsorEvaluationActivity.class, bundle, REQUESTCODE);
		}
	}

	protected void requestSuccess() {
		// Load-more is enabled only when the count is an exact multiple of the page size. With a
		// size of 10, for example, 20 items allow another page but 13 do not. An empty list also
		// passes this check.
		if (list_evaluate != null && list_evaluate.size() % BaseBo.pageSizeNum == 0) {
			receive_evaluate_list.setPullLoadEnable(true);
		} else {
			receive_evaluate_list.setPullLoadEnable(false);
		}
		if (list_evaluate != null && list_evaluate.size() > 0) {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			setAdapter();
		} else {
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		}
	}

	private void setAdapter() {
		// 设置adapter
		if (evaluationAdapter == null) {
			// Built once around list_evaluate itself, so later changes to that list only need
			// notifyDataSetChanged.
			evaluationAdapter = new EvaluationAdapter(list_evaluate,FriendCorrelationEvaluateActivity.this,true);
			receive_evaluate_list.setAdapter(evaluationAdapter);
		} else {
			evaluationAdapter.notifyDataSetChanged();
		}
		// Ends any refresh or load-more indicator after every render.
		receive_evaluate_list.stopRefresh();
		receive_evaluate_list.stopLoadMore();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// A refresh replaces the list; any later page appends to it.
					if (page == 1) {
						list_evaluate.clear();
					}
					list_evaluate.addAll((List<UserEvaluateBean>) msg.obj);
					requestSuccess();

					break;
			}
		}
	};

	@Override
	public void onRequestServiceSuccess(Object obj) {
		if (obj != null) {
			// Null results are ignored and cause no UI update.
			sendHandlerMessage(handler, 1, obj);
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// With nothing loaded, the empty view is shown. Otherwise the list stays and a toast names
		// the cause: a null exception means the request failed, and a non-null one means handling
		// threw.
		if (list_evaluate.size() == 0) {
			setAdapter();
			receive_evaluate_list.setVisibility(View.GONE);
			data_null_view.setVisibility(View.VISIBLE);
		} else {
			receive_evaluate_list.setVisibility(View.VISIBLE);
			data_null_view.setVisibility(View.GONE);
			if (e == null) {
				CommonUtils.showToast(this, getResources().getString(R.string.data_already_all_upload));
				// Rolls back the page onLoadMore advanced so the next pull asks for it again; page
				// 1 is never taken below 1.
				if (page == 1) {
					page = 1;
				} else {
					page--;
				}
				receive_evaluate_list.stopRefresh();
				receive_evaluate_list.stopLoadMore();
			} else {
				CommonUtils.showToast(this, getResources().getString(R.string.analysis_exception));
				if (page == 1) {
					page = 1;
				} else {
					page--;
				}
				receive_evaluate_list.stopRefresh();
				receive_evaluate_list.stopLoadMore();
			}
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		evaluationBo.getFriendCommentInfo(userId, page);
	}

	@Override
	public void onLoadMore() {
		page++;
		evaluationBo.getFriendCommentInfo(userId, page);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode ==REQUESTCODE &&resultCode ==MyEvaluateActivity.RESULTCODE){
			Bundle bundle =data.getExtras();
			if(bundle !=null){
				UserEvaluateBean userEvaluateBean = (UserEvaluateBean) bundle.getSerializable("resultBean");
				//设置用户名和id
				userEvaluateBean.setUserId(Integer.valueOf(CysaBexApp.getLoginUserId()));
				userEvaluateBean.setUsername(CysaBexApp.getBaseInfo().getUsrNote());
				// Inserted at index 0 so the new evaluation appears first.
				list_evaluate.add(0, userEvaluateBean);
				if (evaluationAdapter != null) {
					evaluationAdapter.setList(list_evaluate);
				}
				receive_evaluate_list.setVisibility(View.VISIBLE);
				data_null_view.setVisibility(View.GONE);
				setAdapter();
			}
		}
	}
}
