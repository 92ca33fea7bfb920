/*
 * Shows a pull-to-refresh list of shops, either by distance from the current location or by
 * evaluation, picked from the "listType" argument. onCreateView must run initView before setLiener
 * and getIntentData, which use the list, header and search field that initView finds.
 * getIntentData creates the MapBo with this fragment as listener and asks for page 1. The search
 * key, pull-to-refresh and load-more then ask for further pages with the current search text.
 * Results reach onRequestServiceSuccess and are posted to the handler, which merges them into this
 * instance's pages, copies them into the static list and shows them through the adapter; failures
 * show a toast and step the page back.
 */
package com.cysabex.map.shop;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.map.MapLocation;
import com.cysabex.map.adapter.MapAroundShopAdapter;
import com.cysabex.map.bean.MapShopBean;
import com.cysabex.map.bo.MapBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class MapShopsFragement extends Fragment implements AdapterView.OnItemClickListener,
		ZListView.IXListViewListener, BaseService.ServiceListener {

	private ZListView mListView;
	private MapAroundShopAdapter mAroundShopAdapter;
	private MapBo mapBo;
	/**
	 * One-based page sent with each request. Search and refresh reset it to 1, load-more raises
	 * it, and a failure lowers it again so the failed page is asked for next time.
	 */
	private int mPage = 1;
	private EditText search_edit;
	/**
	 * Only DISTANCE or STAR make any request; another value, or no arguments, leaves the list
	 * empty and makes refresh, load-more and search do nothing.
	 */
	private String mListType;
	public static final String LISTTYPESTR = "listType";
	public static final String DISTANCE = "distance";
	public static final String STAR = "star";
	private View mHeadView;
	private String type = "";
	/**
	 * Trimmed search text sent with every request, refresh and load-more included, so later pages
	 * keep the same filter.
	 */
	private String content = "";
	/**
	 * Shared by every instance and read through getLists(). Each result replaces its contents with
	 * a copy of the loading instance's own pages.
	 */
	public static List<MapShopBean> lists = new ArrayList<MapShopBean>();
	private final List<MapShopBean> mLists = new ArrayList<MapShopBean>();

	public static List<MapShopBean> getLists() {
		return lists;
	}

	/**
	 * Set by the search key so that the next empty-result failure reports no matching data, once,
	 * instead of all data loaded.
	 */
	private boolean search;
	/**
	 * Created without a Looper, so it runs on the thread that constructed the fragment; every
	 * result is posted here before any list or adapter change.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Page 1 replaces the pages and later pages append: a page 1 of 10 shops
					// followed by a page 2 of 10 leaves 20 in mLists and in lists.
					if (mPage == 1) {
						mLists.clear();
					}
					mLists.addAll((List<MapShopBean>) msg.obj);
					lists.clear();
					lists.addAll(mLists);
					mapDistanceData();
					break;

				default:
					break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_shops_fragement, container, false);
		initView(view);

		setLiener();
		getIntentData();
		return view;
	}

	private void initView(View view) {

		mListView = (ZListView) view.findViewById(R.id.zv_records_listview);
		mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.map_evaluate_distance_search, mListView, false);
		search_edit = (EditText) mHeadView.findViewById(R.id.map_search_et);

	}

	private void setLiener() {

		// Load-more stays off until a result shows a full page.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns false either way, so the editor still handles the action itself after
				// the request is sent.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mPage = 1;
					if (DISTANCE.equals(mListType)) {
						mapBo.mapShopDistanceSearch(MapLocation.getInstance().getLatLng(), mPage, content);
					} else if (STAR.equals(mListType)) {
						mapBo.searchMapShopEvaluate(mPage, content);

					}
					search = true;
				}
				return false;
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence charSequence;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				charSequence = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (charSequence.length() == 0) {
					content = "";
				} else {
					content = search_edit.getText().toString().trim();
				}

			}

		});
	}

	private void getIntentData() {

		// The MapBo is made even without arguments, because the refresh and load-more callbacks
		// call it without a check.
		Bundle bundle = getArguments();
		mapBo = new MapBo(getActivity(), this);
		if (bundle != null) {
			mListType = bundle.getString(LISTTYPESTR);
			if (DISTANCE.equals(mListType)) {
				type = DISTANCE;
				// The search header is added only for a known list type, before the first request.
				mListView.addHeaderView(mHeadView, null, true);
				mapBo.mapShopDistanceSearch(MapLocation.getInstance().getLatLng(), mPage, content);
			} else if (STAR.equals(mListType)) {
				type = STAR;
				mListView.addHeaderView(mHeadView, null, true);
				mapBo.searchMapShopEvaluate(mPage, content);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	protected void mapDistanceData() {
		// A size that is a multiple of BaseBo.pageSizeNum is taken as a full last page: with 10
		// per page, 20 shops enable load-more and 15 disable it. An empty list also passes this
		// test, but the adapter is then left unchanged.
		if (lists != null && lists.size() % BaseBo.pageSizeNum == 0) {
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setPullLoadEnable(false);
		}
		if (lists != null && lists.size() > 0) {
			setAdapter();
		}
	}

	private void setAdapter() {
		// The adapter is created once and reused. Later results only update its type and items.
		// Each list shows its own copy: the shared lists holds whichever list (distance or star) loaded last.
		if (mAroundShopAdapter == null) {
			mAroundShopAdapter = new MapAroundShopAdapter(getActivity());
			mAroundShopAdapter.setItems(new ArrayList<MapShopBean>(lists));
			mAroundShopAdapter.setType(type);
			mListView.setAdapter(mAroundShopAdapter);
		} else {
			mAroundShopAdapter.setType(type);
			mAroundShopAdapter.setItems(new ArrayList<MapShopBean>(lists));
		}
		// Ends both pull indicators; this point is reached only when the list has at least one
		// shop.
		stop();
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		if (DISTANCE.equals(mListType)) {
			mapBo.mapShopDistanceSearch(MapLocation.getInstance().getLatLng(), mPage, content);
		} else if (STAR.equals(mListType)) {
			mapBo.searchMapShopEvaluate(mPage, content);
		}

	}

	@Override
	public void onLoadMore() {
		if (DISTANCE.equals(mListType)) {
			mPage++;
			mapBo.mapShopDistanceSearch(MapLocation.getInstance().getLatLng(), mPage, content);
		} else if (STAR.equals(mListType)) {
			mPage++;
			mapBo.searchMapShopEvaluate(mPage, content);
		}

	}

	private void stop() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// 3: distance search result
		if (requestTag == 3) {
			// Both tags post the same message. Which list the data belongs to comes from
			// mListType, not from the tag, and any other tag is ignored.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			msg.sendToTarget();
		}
		// 4: evaluation search result
		if (requestTag == 4) {

			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			msg.sendToTarget();
		}

	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception is taken as an empty result rather than an error.
		if (e == null) {

			if (search) {
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.sorry_not_find_correlation_data));
				search = false;
			} else {
				CommonUtils.showToast(getActivity(), getResources().getString(R.string.data_already_all_upload));

			}
			// A failure on page 3 steps back to 2, so the next load-more asks for page 3 again;
			// page 1 stays at 1.
			if (mPage == 1) {
				mPage = 1;
			} else {
				mPage--;
			}
			stop();
		} else {
			CommonUtils.showToast(getActivity(), getResources().getString(R.string.analysis_exception));

			if (mPage == 1) {
				mPage = 1;
			} else {
				mPage--;
			}
			stop();

		}
	}

}
