/*
 * Shows the user's verification messages in a pull-to-refresh list backed by AuditInformationBo,
 * which answers through the ServiceListener callbacks with tag 1 for a page of items and tag 2 for
 * a delete. Refresh asks for page 1 and load-more asks for the page after the last one loaded; the
 * reply either replaces or extends list, and paging stays enabled only while full pages arrive.
 * Tapping an item opens its detail screen and remembers it in detailBean, so the review result can
 * be written onto the same object. A long press asks for confirmation, remembers the item in
 * deleteBean, and removes it when the delete succeeds.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.relationship.adapter.AuditInfoAdapter;
import com.cysabex.relationship.bean.ApplyFriendAddGroupBean;
import com.cysabex.relationship.bo.AuditInformationBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证消息列表：好友申请、团队申请、入群申请与群邀请(020001，每页10条)。
 * 下拉刷新第一页，上拉加载下一页；点击进入ApplyFriendDetailsActivity审核，返回后按审核结果更新该条状态；
 * 长按删除该条(020002)。
 */
public class AudiInfoActivity extends BaseTitleActivity implements ZListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BaseService.ServiceListener {

	/** 打开详情的请求码 */
	private static final int REQUEST_DETAIL = 100;

	/** 每页条数，与AuditInformationService一致 */
	private static final int PAGE_SIZE = 10;

	private ZListView mListView;
	private CustomNullView mNullView;
	private AuditInfoAdapter mAdapter;
	private AuditInformationBo auditInformationBo;
	/**
	 * The one backing list shared with mAdapter; it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<ApplyFriendAddGroupBean> list = new ArrayList<ApplyFriendAddGroupBean>();

	/** 已加载到的页，从1开始 */
	private int page = 1;

	/** 正在请求的页 */
	private int requestPage = 1;

	/** 正在打开详情的条目 */
	private ApplyFriendAddGroupBean detailBean;

	/** 正在删除的条目 */
	private ApplyFriendAddGroupBean deleteBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.relationship_audit_info_activity);
	}

	@Override
	protected void initView() {
		mListView = (ZListView) findViewById(R.id.audit_info_zlv);
		mNullView = (CustomNullView) findViewById(R.id.audit_info_null_view);
		mNullView.setText(getResources().getString(R.string.audit_info_null));
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until a full first page suggests there may be more.
		mListView.setPullLoadEnable(false);
		mAdapter = new AuditInfoAdapter(this, list);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		addTitleContent(getResources().getString(R.string.audit_info_title), null);
		auditInformationBo = new AuditInformationBo(this, this);
		// requestPage must be set before each request, because the reply handler reads it to
		// choose between replacing and appending.
		requestPage = 1;
		auditInformationBo.getAuditInformationList(requestPage);
	}

	@Override
	protected void setListener() {
		setTitleLeftListener(0, this);
		setTitleRightListener(INVISIBLE_IMAGE_ID, null);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void viewClick(View v) {
		if (v.getId() == R.id.iv_head_title_left) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		requestPage = 1;
		auditInformationBo.getAuditInformationList(requestPage);
	}

	@Override
	public void onLoadMore() {
		// Based on page, the last page that actually arrived, so a failed load-more asks for the
		// same page again; for example, after pages 1 and 2 it asks for 3.
		requestPage = page + 1;
		auditInformationBo.getAuditInformationList(requestPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 为下拉刷新头
		int index = position - 1;
		// Positions outside the data, such as the header at 0 or anything past the last item, are
		// ignored.
		if (index < 0 || index >= list.size()) {
			return;
		}
		// Kept so that onActivityResult updates this exact object; for example, tapping list
		// position 3 opens the item at index 2.
		detailBean = list.get(index);
		Bundle bundle = new Bundle();
		bundle.putSerializable(ApplyFriendDetailsActivity.TYPE, detailBean);
		ActivityUtils.startActivityForResult(this, ApplyFriendDetailsActivity.class, bundle, REQUEST_DETAIL);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - 1;
		if (index < 0 || index >= list.size()) {
			return false;
		}
		final ApplyFriendAddGroupBean bean = list.get(index);
		DialogUtils.showdelDialog(this, null, getResources().getString(R.string.audit_info_delete_tip),
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						// Recorded only after confirmation, so the success callback knows which
						// item to drop; the request sends the item's verify type and id.
						deleteBean = bean;
						auditInformationBo.delItem(bean.getVerifyType(), bean.getVerifyId());
					}
				});
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页审核成功时返回1，actType 1通过，2拒绝
		if (requestCode == REQUEST_DETAIL && resultCode == 1 && data != null && detailBean != null) {
			// Any other actType, including the default 0 when the extra is missing, leaves the
			// item as it was; 1 and 2 become the status strings "1" and "2".
			int actType = data.getIntExtra("actType", 0);
			if (actType == 1 || actType == 2) {
				detailBean.setStatus(String.valueOf(actType));
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if (requestTag == 1) {
			// 验证信息列表
			List<ApplyFriendAddGroupBean> pageList = (List<ApplyFriendAddGroupBean>) obj;
			// Both the refresh header and the load footer are stopped, whichever one started the
			// request.
			stopListView();
			// 第一页时替换，其后追加
			if (requestPage == 1) {
				list.clear();
			}
			list.addAll(pageList);
			// page changes only here, after a successful reply, so it always names the last page
			// that arrived.
			page = requestPage;
			// 满一页时才可能还有下一页
			mListView.setPullLoadEnable(pageList.size() >= PAGE_SIZE);
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
			isShowViewAndNullView();
		} else if (requestTag == 2) {
			// 删除结果
			if (deleteBean != null) {
				// ApplyFriendAddGroupBean has no equals of its own, so this removes the exact
				// remembered object; if a refresh replaced the items in the meantime, nothing is
				// removed.
				list.remove(deleteBean);
				deleteBean = null;
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
				isShowViewAndNullView();
				CommonUtils.showToast(this, getResources().getString(R.string.delete_success));
			}
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// After the base class handles the failure, the list controls are reset and the empty view
		// is checked again, while page and list keep their values.
		super.onRequestServiceFailed(e);
		stopListView();
		isShowViewAndNullView();
	}

	private void stopListView() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 有数据时显示列表，否则显示空提示
	 */
	private void isShowViewAndNullView() {
		// Called after every reply, successful or not, so the empty hint and the list are never
		// visible together.
		if (list.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mNullView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mNullView.setVisibility(View.VISIBLE);
		}
	}
}
