/*
 * Shows a searchable, paged list of message names loaded through MessageNameBo and returns the row
 * the user taps to the calling activity. initData asks for page 1 with an empty keyword. Results
 * arrive in onRequestServiceSuccess(int, Object) and are posted to handler as message 1. The
 * handler merges them into lists and calls obtainSuccess, which switches between the list and the
 * empty view. Refresh, load-more and the search box all share the page counter, and failures roll
 * it back.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.personalcenter.adapter.MessageDesignationAdapter;
import com.cysabex.personalcenter.bean.MessageNameBean;
import com.cysabex.personalcenter.bo.MessageNameBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class MessageDesignationActivity extends BaseTitleActivity implements
		ZListView.IXListViewListener, BaseService.ServiceListener, AdapterView.OnItemClickListener {
	private ZListView message_designation_listview;
	private CustomNullView message_designation_custom_null_view;

	private MessageDesignationAdapter messageDesignationAdapter;

	private MessageNameBo messageNameBo;

	private EditText message_name_search_edit;

	/**
	 * 1-based page number shared by search, refresh and load-more; it is raised before a load-more
	 * request and lowered again when that request fails.
	 */
	private int page = 1;
	
	/**
	 * Passed to the adapter on first use, so clearing and refilling it in place and then calling
	 * notifyDataSetChanged updates the rows shown.
	 */
	private List<MessageNameBean> lists = new ArrayList<MessageNameBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.message_designation_activity);
	}

	@Override
	protected void setListener() {
		// Load-more stays off until obtainSuccess sees the first results.
		message_designation_listview.setPullLoadEnable(false);
		message_designation_listview.setPullRefreshEnable(true);
		message_designation_listview.setXListViewListener(this);
		message_designation_listview.setOnItemClickListener(this);
		message_name_search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 编辑器的搜索动作
							search();
						}
						// Returning false leaves the editor's own handling of the action in place.
						return false;
					}
				});
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.message_name));
		messageNameBo = new MessageNameBo(this, this);
		messageNameBo.getMessageNameList("", page);

	}

	@Override
	protected void initView() {
		message_designation_listview = (ZListView) findViewById(R.id.message_designation_listview);
		message_designation_custom_null_view = (CustomNullView) findViewById(R.id.message_designation_custom_null_view);
		View handView = LayoutInflater.from(this).inflate(
				R.layout.message_designation_search, null);
		message_name_search_edit = (EditText) handView
				.findViewById(R.id.message_designation_search_et);
		// The search box becomes a list header, so list positions no longer match indexes in
		// lists.
		message_designation_listview.addHeaderView(handView);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Page 1, whether from a search or a refresh, replaces the contents; later pages
				// are appended.
				if (page == 1) {
					lists.clear();
				}
				lists.addAll((List<MessageNameBean>) msg.obj);
				obtainSuccess();
				break;
			default:
				break;
			}
		}
	};

	/************* 给每个控件设置对应的事件 ********************************/
	@Override
	protected void viewClick(View view) {

	}

	/**
	 * 搜索
	 */
	private void search() {
		// 获取当前搜索框里面的内容
		String content = message_name_search_edit.getText().toString().trim();
		page = 1;
		this.messageNameBo.getMessageNameList(content, page);

	}

	protected void obtainSuccess() {
		// A full page suggests more may follow: with pageSizeNum 10, 20 items enable load-more and
		// 17 disable it. Zero items also give remainder 0.
		if (lists != null && lists.size() % BaseBo.pageSizeNum == 0) {
			message_designation_listview.setPullLoadEnable(true);
		} else {
			message_designation_listview.setPullLoadEnable(false);
		}
		if (lists != null && lists.size() > 0) {
			this.message_designation_listview.setVisibility(View.VISIBLE);
			this.message_designation_custom_null_view.setVisibility(View.GONE);
			// 初始化适配器
			setAdapter();
		} else {
			this.message_designation_listview.setVisibility(View.GONE);
			this.message_designation_custom_null_view
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 填充适配器
	 */
	private void setAdapter() {
		if (null == this.messageDesignationAdapter) {
			this.messageDesignationAdapter = new MessageDesignationAdapter(
					lists, this);
			this.message_designation_listview
					.setAdapter(this.messageDesignationAdapter);
		} else {
			this.messageDesignationAdapter.notifyDataSetChanged();
		}
		// Ends any pull-to-refresh or load-more animation once the rows are updated.
		message_designation_listview.stopRefreshAndstopLoadMore();
	}

	/********************************* 下拉刷新与加载更多 ****************************************************/
	@Override
	public void onRefresh() {
		page = 1;
		messageNameBo.getMessageNameList("", page);
	}

	@Override
	public void onLoadMore() {
		page++;
		messageNameBo.getMessageNameList("", page);
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		String code = (String) obj;
		// A "202" code is reported to the user as no related data.
		if ("202".equals(code)) {
			this.showToast(this.getResources().getString(
					R.string.no_correlation_data));
		}
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if (requestTag == 1) {
			// Results are posted through handler, so lists and the views are changed on the
			// handler's thread.
			this.sendHandlerMessage(handler, 1, obj);
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// When nothing has been loaded yet, the empty view is shown; setAdapter also stops the
		// pull animations.
		if (lists.size() == 0) {
			setAdapter();
			message_designation_listview.setVisibility(View.GONE);
			message_designation_custom_null_view.setVisibility(View.VISIBLE);
		} else {
			message_designation_listview.setVisibility(View.VISIBLE);
			message_designation_custom_null_view.setVisibility(View.GONE);
			// A null exception is reported as all data loaded and a non-null one as a parse error.
			// Both cases leave page 1 unchanged and move any later page back by one, so the next
			// load-more requests the same page again.
			if (e == null) {
				this.showToast(this.getResources().getString(
						R.string.data_already_all_upload));
				if (page == 1) {
					page = 1;
				} else {
					page--;
				}
				message_designation_listview.stopRefreshAndstopLoadMore();
			} else {
				this.showToast(this.getResources().getString(
						R.string.analysis_exception));
				if (page == 1) {
					page = 1;
				} else {
					page--;
				}
				message_designation_listview.stopRefreshAndstopLoadMore();
			}
		}
	}

	/*************************** list 点击事件 ********************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first two positions are skipped as non-data rows, so position 2 maps to lists index
		// 0.
		if (position < 2) {
			return;
		}
		MessageNameBean mebean = lists.get(position - 2);
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("infoBean", mebean);
		data.putExtra("infoBean", bundle);
		// The caller receives result code 120 with the bean stored under "infoBean" inside a
		// nested Bundle.
		setResult(120, data);
		finish();
	}
}
