/*
 * Shows the user's collected information items in a paged pull-to-refresh list and opens an item's
 * details on tap. Each page is requested through InformationBO using the inherited pageNo counter.
 * Replies arrive on onRequestServiceSuccess or onRequestServiceFailed and go to the handler, which
 * builds the list and refreshes the adapter. Refresh resets pageNo to 1 and load-more raises it,
 * so the handler replaces the list for page 1 and appends to it for later pages. When a details
 * screen reports a change, the list reloads from page 1.
 */
package com.cysabex.relationship.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.information.activity.InformationDetailsActivity;
import com.cysabex.information.bo.InformationBO;
import com.cysabex.menu.activity.BaseMenuFragment;
import com.cysabex.relationship.adapter.UserCollectionAdapter;
import com.cysabex.relationship.bean.CollectionItemBean;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class UserInformationCollectionFragment  extends BaseMenuFragment 
	implements ZListView.IXListViewListener,
	AdapterView.OnItemClickListener,
	BaseService.ServiceListener {
	
	private LinearLayout headTitleLayout;

	/**
	 * Request code for the details screen; onActivityResult reacts only when that screen answers
	 * with RESULTCODE.
	 */
	private static final int REQUESTCODE = 100;
	private static final int RESULTCODE = 200;
	
	private ZListView zlistview;
	private CustomNullView dataNullTv;
	
	/** list适配器 */
	private UserCollectionAdapter userCollectionAdapter = null;
	
	/** 资讯Bo层对象 */
	private InformationBO informationBo = null;
	
	/**
	 * Backs the adapter and maps clicked rows back to items; it stays null until the first page
	 * arrives.
	 */
	private List<CollectionItemBean> coItemBeanList = null;
	
	
	@Override
	protected int setContentView() {
		return R.layout.user_information_collection_fragment;
	}

	@Override
	protected void initView(View v) {
		headTitleLayout = (LinearLayout) v.findViewById(R.id.layout_main_head_title);
		headTitleLayout.setVisibility(View.GONE);
		zlistview = (ZListView) v.findViewById(R.id.user_information_collection_frament_list);
		zlistview.setVisibility(View.VISIBLE);
		dataNullTv = (CustomNullView) v.findViewById(R.id.list_empty_custom_null_view);
	}

	@Override
	protected void InitData() {
		informationBo = new InformationBO(getActivity(), this);
		// Raises pageNo before the first request, so the first load asks for page 1 when the
		// counter starts at 0.
		pageNo++;
		informationBo.getUserCollection(pageNo);
		
	}

	@Override
	protected void setListener() {
		zlistview.setOnItemClickListener(this);
		zlistview.setPullRefreshEnable(true);
		// Load-more stays off until pull() sees a large enough list.
		zlistview.setPullLoadEnable(false);
		zlistview.setFooterDividersEnabled(false);
		zlistview.setHeaderDividersEnabled(false);
		zlistview.setXListViewListener(this);
	}
	
	/**
	 * 条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Row positions are offset by one, so position 1 maps to item 0; positions outside the
		// list are ignored.
		if (position >= 1 && position - 1 < coItemBeanList.size()) {
			bundle.putString("newsPath",
					coItemBeanList.get(position - 1).getNewsPath());
			bundle.putString("newsItemId",
					coItemBeanList.get(position - 1).getNewsItemId());
			ActivityUtils.startActivityForResult(getActivity(), InformationDetailsActivity.class, bundle, REQUESTCODE);
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		super.onRequestServiceSuccess(obj);
		// Hands the result to the handler instead of touching the views here.
		sendHandlerMessage(handler, 1, obj);
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// Only a null exception means "no more data". Any other failure steps back the page that
		// load-more raised and stops the refresh and load-more spinners.
		if (e == null) {
			sendHandlerMessage(handler, 2, null);
		} else if (pageNo > 1) {
			pageNo--;
		}
		zlistview.stopRefreshAndstopLoadMore();
	}
	
	/**
	 * 设置Adapter
	 */
	private void setAdapter() {
		if (userCollectionAdapter == null) {
			userCollectionAdapter = new UserCollectionAdapter(getActivity(), coItemBeanList);
			zlistview.setAdapter(userCollectionAdapter);
		} else{
			userCollectionAdapter.setCoItemBeanList(coItemBeanList);
			userCollectionAdapter.notifyDataSetChanged();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取数据成功
				// The first page replaces the whole list; later pages are appended to it.
				List<CollectionItemBean> pageList = (List<CollectionItemBean>) msg.obj;
				// Copying before addAll keeps the list the adapter holds unchanged until
				// setAdapter swaps in the new one. Example: page 1 gives 10 items, load-more asks
				// for page 2 and gets 5, and the list becomes 15.
				if (pageNo > 1 && coItemBeanList != null && pageList != null) {
					coItemBeanList = new ArrayList<CollectionItemBean>(coItemBeanList);
					coItemBeanList.addAll(pageList);
				} else {
					coItemBeanList = pageList;
				}
				success();
				pull();
				break;
			case 2: // 没有更多数据
				// An empty reply for page 1 means nothing is collected, so the empty view replaces
				// the list. On later pages only the spinners stop, in onRequestServiceFailed.
				if (pageNo == 1) {
					zlistview.setVisibility(View.GONE);
					dataNullTv.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/**
	 * 数据获取成功后刷新列表
	 */
	protected void success() {
		setAdapter();
		zlistview.stopRefreshAndstopLoadMore();
	}
	/**
	 * 分页
	 */
	protected void pull() {
		// Load-more turns on once the list holds 10 or more items; this method never turns it off.
		if (coItemBeanList.size() > 9) {
			zlistview.setPullLoadEnable(true);
		}
	}
	
	@Override
	public void onRefresh() {
		// Starts again from page 1.
		pageNo = 1;
		informationBo.getUserCollection(pageNo);
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		informationBo.getUserCollection(pageNo);
	}
	
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {
			Bundle bundle = data.getExtras();
			// 如果信息收藏或者取消收藏信息再次访问接口
			if (bundle != null && (bundle.getInt("flag") == 1 || bundle.getInt("flag") == 0)) {
			    onRefresh();
			}
		}
	}
	
}
