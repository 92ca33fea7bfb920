/*
 * Shows the list of audit flag types, lets the user tick one and submits it for the member passed
 * in the intent. initData requests the types through UserShipBo; its service callbacks arrive with
 * request tag 1 for the type list and 2 for the submit result and are forwarded to the handler
 * under the same what. The title save button submits makID with userId, and a non-null result
 * closes the screen with result code 202.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.relationship.adapter.DataAuditFlagAdapter;
import com.cysabex.relationship.bean.DataAuditFlagBean;
import com.cysabex.relationship.bo.UserShipBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据审核  
 */
public class DataAuditFlagActivity extends BaseTitleActivity implements
		BaseService.ServiceListener, AdapterView.OnItemClickListener {
	private DataAuditFlagAdapter dataAuditFlagAdapter;
	private UserShipBo userShipBo;
	private ListView data_audit_flag_listview;
	/**
	 * Only page 1 is requested here; the handler clears the list on page 1, so a reload replaces
	 * rather than appends.
	 */
	private int page = 1;
	private List<DataAuditFlagBean> lists = new ArrayList<DataAuditFlagBean>();
	/**
	 * markId comes from the intent and is handed to the adapter. makID starts as markId, is set by
	 * a row click and is what the title button submits.
	 */
	private String markId;
	private String makID;
	/** The member being marked (FriendInfoActivity passes him). */
	private String userId;
	/**
	 * Result of the submit request, returned to the caller.
	 */
	private DataAuditFlagBean Bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.data_audit_flag_activity);

	}

	@Override
	protected void setListener() {
		setTitleRightListener(R.drawable.save, this);
		this.data_audit_flag_listview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			markId = data.getString("markId");
			makID = markId;
			userId = data.getString("userId");
		}

		setTitleContent(getResources().getString(R.string.data_audit_flag));
		userShipBo = new UserShipBo(DataAuditFlagActivity.this, this);
		userShipBo.getAuditFlagType(page);
	}

	@Override
	protected void initView() {
		data_audit_flag_listview = (ListView) findViewById(R.id.data_audit_flag_listview);
	}

	@Override
	protected void viewClick(View view) {
		if (view.getId() == R.id.iv_head_title_right) {
			userShipBo.newAddAuditFlag(makID, userId);
		}
	}

	/**
	 * 获取标识成功
	 */
	protected void getFlagSuccess() {
		// The adapter is built only once rows exist; an empty response leaves the list without an
		// adapter.
		if (lists != null && lists.size() > 0) {
			setAdapter();
		}
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		if (dataAuditFlagAdapter == null) {
			dataAuditFlagAdapter = new DataAuditFlagAdapter(this, lists, markId);
			data_audit_flag_listview.setAdapter(dataAuditFlagAdapter);
		} else {
			dataAuditFlagAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 提交数据成功
	 */
	protected void submitSuccess() {
		if (Bean != null) {
			showToast(getResources().getString(R.string.flag_success));

			Intent data = new Intent();
			Bundle bundle = new Bundle();
			// The bean travels in a Bundle extra named "bean" that itself holds the bean under
			// "bean", so the caller unwraps twice.
			bundle.putSerializable("bean", Bean);
			data.putExtra("bean", bundle);
			setResult(202, data);
			finish();
		} else {
			showToast(getResources().getString(R.string.flag_fail));
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if (requestTag == 1) {
			sendHandlerMessage(handler, 1, obj);
		}
		if (requestTag == 2) {
			sendHandlerMessage(handler, 2, obj);
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception shows the no-data message, any other the parse-error message.
		if (e == null) {
			showToast(getResources().getString(R.string.data_by_null));
		} else {
			showToast(getResources().getString(R.string.analysis_exception));
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取标识成功
				if (page == 1) {
					lists.clear();
				}
				lists.addAll((List<DataAuditFlagBean>) msg.obj);
				getFlagSuccess();
				break;
			case 2:
				Bean = (DataAuditFlagBean) msg.obj;
				submitSuccess();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataAuditFlagBean dataAuditFlagBean = lists.get(position);
		// A click only records the chosen mark and moves the adapter's checked row; nothing is
		// sent until the save button.
		makID = dataAuditFlagBean.getMarkId();
		dataAuditFlagBean.getMarkName();
		dataAuditFlagAdapter.setCheckedPosition(position);
		setAdapter();
	}
}
