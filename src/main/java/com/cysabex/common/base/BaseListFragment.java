/*
 * Base for pull-to-refresh list screens that carry an address-book search overlay. onCreateView
 * creates the list, then calls initView, setListener and initData in that order. Subclasses load
 * page `page` in initData, and service results come back through onRequestServiceSuccess(int,
 * Object). That callback replaces or appends to list according to isLoadMore, then refreshListView
 * redraws and onLoadFinish clears the flags. onRefresh and onLoadMore start a load only when
 * isLoadFinish is set. The search header opens a field whose text drives AddressBookSearchBo, and
 * a tap on a result opens a group or one-to-one chat.
 */
package com.cysabex.common.base;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.relationship.adapter.AddressBookSearchAdapter;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseListFragment<T> extends Fragment implements ZListView.IXListViewListener,
		BaseService.ServiceListener, AdapterView.OnItemClickListener, View.OnClickListener,TextView.OnEditorActionListener {
	protected boolean isRefresh;// 刷新
	protected boolean isLoadMore;// 加载
	/**
	 * Starts false, so pull-to-refresh and load-more gestures are ignored until the first load has
	 * finished.
	 */
	protected boolean isLoadFinish;// 加载完成
	/**
	 * A 1-based page number: onRefresh resets it to 1, onLoadMore raises it, and a failed
	 * load-more steps it back.
	 */
	protected int page = 1;// 页号
	
	protected ZListView mZListView;
	private View mRootView;
	protected FrameLayout veilFL;	//cover layout
	protected View veilV;
	protected List<T> list;
	
    // 添加通讯录搜索界面控件
	protected RelativeLayout searchlayout;
	protected TextView search_cancle_tv;
	protected EditText search_edit;
	protected ListView search_result_lv;
	protected RelativeLayout addressbook_serach;
    protected View alpha_background;
	
    protected AddressBookSearchBo addressBookSearchBo;
	protected List<AddressBookSearchBean> lists;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before initView runs; processData may later replace this reference, so an
		// adapter holding the old list must be brought up to date in refreshListView.
		list = new ArrayList<T>();
		mRootView = inflater.inflate(R.layout.common_only_zlv, null);
		// Order matters: initView creates the views that setListener wires up, and initData starts
		// loading only after the listeners are attached.
		this.initView();
		this.setListener();
		this.initData();
		return mRootView;
	}

	protected void initView() {
		mZListView = (ZListView) mRootView.findViewById(R.id.cysabex_common_zlv);
		veilFL = (FrameLayout) mRootView.findViewById(R.id.cysabex_common_veil_fl);
		veilV = veilFL.findViewById(R.id.cysabex_common_veil_v);
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.addressbook_search_layout, null);
		searchlayout = (RelativeLayout) view.findViewById(R.id.addressbook_search_layout);
		// The search bar becomes a list header, so positions passed to onItemClick count header
		// rows, this one included.
		mZListView.addHeaderView(view, null, true);
		searchlayout.setVisibility(View.VISIBLE);
		
		addressbook_serach = (RelativeLayout) mRootView.findViewById(R.id.cysabex_search_layout_ll);
		search_cancle_tv = (TextView) mRootView.findViewById(R.id.search_cancle_tv);
		search_edit = (EditText) mRootView.findViewById(R.id.add__search_friends_bt);
		search_edit.setHint(getActivity().getResources().getString(R.string.search_hint));
		alpha_background = mRootView.findViewById(R.id.alpha_background);
		search_result_lv = (ListView) mRootView.findViewById(R.id.addressbook_search_result_list);
		
		// initAdapter is called once, after the header is added and before any data arrives.
		final BaseAdapter adapter = initAdapter();
		mZListView.setAdapter(adapter);
	}

	protected abstract BaseAdapter initAdapter();

	protected void setListener() {
		mZListView.setDivider(null);
		// Only pull-to-refresh is on at first; stopUpload turns load-more off again.
		mZListView.setPullLoadEnable(false);
		mZListView.setPullRefreshEnable(true);
		mZListView.setHeaderDividersEnabled(false);// 取掉
		mZListView.setOnItemClickListener(this);
		mZListView.setXListViewListener(this);
		
		searchlayout.setOnClickListener(this);
		search_cancle_tv.setOnClickListener(this);
		search_edit.setOnEditorActionListener(this);
		
		// 搜索结果列表点击事件
		search_result_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 indexes lists, which holds the entries of the latest search.
				AddressBookSearchBean userinfo = lists.get(arg2);
				final String iD = userinfo.getContactId();
				String name = userinfo.getContactName();
				// Group entries open a group chat (flag true); every other type opens a one-to-one
				// chat.
				if (userinfo.getContactType() == AddressBookSearchBean.AddressBookType.AddressBook_Group) { // 是群组时进入群聊
					ChatDialogueUtil.startChat(getActivity(), iD, name, true, null);
				} else{
					ChatDialogueUtil.startChat(getActivity(), iD, name, false, null);
				}
			}
		});
		
		// 搜索条件改变事件
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search helper is created on the first text change and then reused, including
				// by onEditorAction.
				if(addressBookSearchBo == null){
					addressBookSearchBo = new AddressBookSearchBo(getActivity());
				}
				
				String content = search_edit.getText().toString().trim();// 获取输入内容
				// Each text change reruns the search and installs a new result adapter; the
				// returned map holds the group names under one key and the matching entries under
				// another.
				HashMap<String, Object> mapList =addressBookSearchBo.searchAddressBook(content);
				List<String> listTag = (List<String>) mapList.get(AddressBookSearchBo.
					search_result_map_groupName);
				lists = (List<AddressBookSearchBean>) mapList.get(AddressBookSearchBo.search_result_map_groupValue);
				AddressBookSearchAdapter adapter = new AddressBookSearchAdapter(
						getActivity(), listTag, lists, content);
				search_result_lv.setAdapter(adapter);
				search_result_lv.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is handled, and empty input shows a toast instead of
		// searching; returning false lets the editor run its default handling too.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String content = search_edit.getText().toString().trim();// 获取输入内容
			if (TextUtils.isEmpty(content)) {
				CommonUtils.showToast(getActivity(), getResources()
						.getString(R.string.search_content_no_null));
			} else {
				HashMap<String, Object> mapList =addressBookSearchBo.searchAddressBook(content);
				List<String> listTag = (List<String>) mapList.get(AddressBookSearchBo.
					search_result_map_groupName);
				lists = (List<AddressBookSearchBean>) mapList.get(AddressBookSearchBo.search_result_map_groupValue);
				AddressBookSearchAdapter adapter = new AddressBookSearchAdapter(
						getActivity(), listTag, lists, content);
				search_result_lv.setAdapter(adapter);
				search_result_lv.setVisibility(View.VISIBLE);
				// A null or empty result still shows the empty list, and a toast says nothing
				// matched.
				if (lists == null || lists.size() == 0) {
					CommonUtils
							.showToast(
									getActivity(),
									getResources()
											.getString(
													R.string.no_correlation_data));
				}
				CommonUtils.hideSoftinput(getActivity());// 关闭输入键盘
			}
		}
		return false;
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Only this tagged success callback feeds results into the list; the untagged one does
		// nothing.
		this.processData(obj);
		this.onLoadFinish();
	}

	protected void processData(Object obj) {
		if (isLoadMore) {
			// Load-more appends and anything else replaces; obj must be a collection of T to
			// append and an ArrayList to replace, otherwise the cast throws ClassCastException.
			list.addAll((Collection<? extends T>) obj);
		} else {
			list = (ArrayList<T>) obj;
		}
		refreshListView();
	}

	protected abstract void refreshListView();

	@Override
	public void onRequestServiceFailed(Exception e) {
		// Failure ends the loading state and steps back a load-more page; the current list stays as it was.
		if (isLoadMore) {
			page--;
		}
		this.onLoadFinish();
	}

	@Override
	public void onRefresh() {
		if (isLoadFinish) {
			// isRefresh is set and the page reset to 1 before initData, so the subclass loads the
			// first page.
			isRefresh = true;
			page = 1;
			initData();
		}
	}

	@Override
	public void onLoadMore() {
		if (isLoadFinish) {
			// page rises before initData, so from page 2 this requests page 3; if that request
			// fails, onRequestServiceFailed brings it back to 2.
			isLoadMore = true;
			page++;
			initData();
		}
	}

	protected abstract void initData();
	
	/**
	 * Clears both mode flags and sets isLoadFinish so new gestures are accepted, then stops the
	 * list's indicators and hides the veil overlay.
	 */
	protected void onLoadFinish() {
		isRefresh = false;
		isLoadMore = false;
		isLoadFinish = true;
		mZListView.stopRefreshAndstopLoadMore();
		veilFL.setVisibility(View.GONE);
	}
	
	
	protected void stopUpload() {
		// Turns off load-more, for example once no further pages remain.
		mZListView.setPullLoadEnable(false);
	}

	@Override
	public abstract void onItemClick(AdapterView<?> notFindAdapter, View view, int position, long id);

	@Override
	public abstract void onClick(View v);
}
