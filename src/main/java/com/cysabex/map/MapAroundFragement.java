/*
 * Runs the map screen, where five buttons switch between address search, current location, nearby
 * friends, contact addresses and nearby shops, each showing its own panel and drawing its own
 * markers. Building the view binds shared singletons for location, POI search, info windows and
 * the shop panel, and onResume binds them again if another screen took them. mStatusMapList keeps
 * one state map per button type, recording whether that type's panel was shown and which list item
 * was last drawn, so setSaveStauts and setClickStatus can restore a panel after another button was
 * used. Friend and address lists are fetched from the server once and cached, and a second press
 * of the same button draws their markers.
 */
package com.cysabex.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestMap;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.cysabex.chatdialogue.tools.MemoryCache;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestFixedParam;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.login.view.TouchConsumer;
import com.cysabex.map.adapter.MapAroundAdapter;
import com.cysabex.map.bean.MapAroundBean;
import com.cysabex.map.bean.MapShopBean;
import com.cysabex.map.bo.MapBo;
import com.cysabex.map.shop.MapAroundShop;
import com.cysabex.map.shop.MapShopsFragement;
import com.cysabex.map.utils.MapAnalysisDataUtils;
import com.cysabex.menu.activity.BaseMenuFragment;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图
 */
public class MapAroundFragement extends BaseMenuFragment implements
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher,
		ZListView.IXListViewListener, AdapterView.OnItemClickListener, BaseService.ServiceListener,
		TouchConsumer {

	private static final String TAG = MapAroundFragement.class.getName();

	/**
	 * Set both by getInstance and by bindMapSingletons, so it points at the fragment that last
	 * took the map singletons.
	 */
	public static MapAroundFragement instance = null;

	private static final boolean D = true;

	/**
	 * Returns the map fragment that holds the map singletons (see bindMapSingletons), creating one
	 * only if none has been built yet.
	 */
	public static MapAroundFragement getInstance() {
		if (instance == null) {
			instance = new MapAroundFragement();
		}
		return instance;
	}

	private LinearLayout headTitle;

	private MapView mMapView;
	private ImageView mSearchAddressIv,mLocationIv,mAroundFriendsIv,mFriendsAddressIv,mAroundShopIv;
	private LinearLayout mSearchLayout;
	private AutoCompleteTextView mSearchTv = null;
	private ZListView mZListView;
	private View mShopView;

	private MapAroundAdapter mAroundAdapter;
	private List<MapAroundBean> mAdrressList;
	private List<MapAroundBean> mFriendsList;

	/**
	 * Last pressed button type, 1 to 5, also used as the index into mStatusMapList. It is static,
	 * so every instance shares it and it keeps its value when a new fragment is built; it is 0
	 * before any button is pressed.
	 */
	public static int clickType = 0;

	private ArrayAdapter<String> mSugAdapter = null;
	private List<MapAroundBean> mList;

	/**
	 * Request kinds passed to requestServer and isDataEmpty; they are not the button types 3 and 4
	 * used for clickType.
	 */
	private static final int FRIENDSTYPE = 1;
	private static final int ADDRESSTYPE = 2;

	public static int TYPE = 3;
	
	/**
	 * One map per index 0 to 5, filled by initMapList; keys are status (Boolean), show (Integer 0,
	 * 1 or 3), position (Integer) and aroundItem.
	 */
	private List<Map<String, Object>> mStatusMapList = null;

	public BaiduMap mBaiduMap;

	/**
	 * Second-press flags for the friends button (sw) and the address button (sw1): false means the
	 * next press shows the list, true means it draws a marker for each item.
	 */
	private boolean sw = false;
	private boolean sw1 = false;

	/**
	 * Same second-press flag for the shop button: false shows the shop panel, true draws the shop
	 * markers.
	 */
	private boolean mapShop;
	
	@Override
	protected int setContentView() {
		return R.layout.map_main;
	}

	@Override
	protected void initView(View view) {
		headTitle = (LinearLayout) view
				.findViewById(R.id.layout_main_head_title);

		mMapView = (MapView) view.findViewById(R.id.mv_mapView);

		mSearchAddressIv = (ImageView) view.findViewById(R.id.iv_map_find);
		mLocationIv = (ImageView) view.findViewById(R.id.iv_location);
		mAroundFriendsIv = (ImageView) view
				.findViewById(R.id.iv_friends_arround);
		mFriendsAddressIv = (ImageView) view.findViewById(R.id.iv_house);
		mAroundShopIv = (ImageView)view.findViewById(R.id.iv_surrounding_shops);

		mSearchLayout = (LinearLayout) view
				.findViewById(R.id.ll_map_find_layout);

		mSearchTv = (AutoCompleteTextView) view
				.findViewById(R.id.xyzt_map_find_edit);

		mZListView = (ZListView) view.findViewById(R.id.zlv_friends_listview);

		mShopView = view.findViewById(R.id.surrounding_shops_layout);

		// Needs mMapView and mShopView found first, since both are handed to the singletons; the
		// mBaiduMap set inside is then replaced by this view's own map.
		bindMapSingletons();
		// 地图控制器
		mBaiduMap = mMapView.getMap();

		// 隐藏比例尺和缩放控件
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);

		bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.abc_ab_bottom_solid_light_holo);
		
		mAroundShopIv.setVisibility(View.VISIBLE);
		
	}
	private BitmapDescriptor bitmap;

	/**
	 * The map singletons (and the static instance that search results go to) serve one map screen
	 * at a time: this fragment takes them when its view is built, and again when it comes back
	 * after another map screen had them.
	 */
	private void bindMapSingletons() {
		instance = this;
		// 获取地图控制器单例
		MapLocation.getInstance().init(getActivity(), mMapView);
		mBaiduMap = MapLocation.getInstance().getmBaiduMap();
		// 获取搜索器单例
		MapPoiSearch.getInstance().init(getActivity(), mBaiduMap);
		// 获取气泡控制器单例
		MapDisplayInforWindow.getInstance().init(getActivity());
		// 商家专用气泡
		ShopDisplayInforWindow.getInstance().init(getActivity());
		// 标注显示气泡点击
		new MapOnMarkerClickListener(mBaiduMap);
		MapAroundShop.getInstance().init(getActivity(), mShopView);
	}

	@Override
	protected void InitData() {
		Bundle data = getArguments();
		// 添加标题
		addTitleContent(getString(R.string.map_title), null);
		// 存储数据
		mStatusMapList = new ArrayList<>(5);
		// 存储数据源
		mList = new ArrayList<>();
		// 附近好友
		mFriendsList = new ArrayList<>();
		// 附近地址
		mAdrressList = new ArrayList<>();
		// 设置地图列表适配器
		mAroundAdapter = new MapAroundAdapter(getActivity());
		mSugAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_dropdown_item_1line);
		mSearchTv.setAdapter(mSugAdapter);

		// The adapter starts on the empty friends list; requestServer later replaces mFriendsList
		// with a new object and points the adapter at it through refreshAroundAdapter.
		mAroundAdapter.setItems(mFriendsList);

		mZListView.setAdapter(mAroundAdapter);
		
		// Must run after mStatusMapList is created and before showSearchLayout below, which reads
		// entries by type.
		initMapList();

		initAppType();

		// An address argument opens the screen in search mode and runs a city search for it at
		// once, hiding the keyboard since nothing is typed.
		if (null != data) {
			String address = data.getString("address");
			if (null != address) {
				headTitle.setVisibility(View.GONE);
				changeTitle(1);
				setBackGroundColor(mSearchAddressIv);
				showSearchLayout(1);
				mSearchTv.setText(address);
				CommonUtils.hideSoftinput(getActivity(), mSearchTv);
				MapPoiSearch.getInstance().searchInCity(
						mSearchTv.getText().toString().trim());
			}
			// 判断当前现实的是否为子界面，来隐藏标题
			boolean isSubView = data.getBoolean("isSubView",
					false);
			if (isSubView) {
				headTitle.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void setListener() {
		// Casts the host to MainTabCarActivity; any other host makes the cast throw when the left
		// title button is tapped.
		setTitleLeftListener(R.drawable.common_menu_bged, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainTabCarActivity activity = (MainTabCarActivity) getActivity();
				activity.openMenu(0);
			}
		});

		setTitleRightListener(2, null);

		mSearchAddressIv.setOnClickListener(this);
		mLocationIv.setOnClickListener(this);
		mAroundFriendsIv.setOnClickListener(this);
		mFriendsAddressIv.setOnClickListener(this);
		mAroundShopIv.setOnClickListener(this);
		
		mAroundShopIv.setOnClickListener(this);
		
		mSearchTv.addTextChangedListener(this);
		mSearchTv.setOnEditorActionListener(this);

		// listview事件
		mZListView.setPullLoadEnable(false);
		mZListView.setXListViewListener(this);
		mZListView.setOnItemClickListener(this);

		// A long press removes every overlay, including friend or shop markers, and puts one
		// marker at the pressed point through the three-argument showMark.
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latlng) {
				mBaiduMap.clear();
				showMark(latlng, "0", 100);
			}
		});

	}

	/********************************************* 利用app的类型判断 ********************************************/
	private void initAppType() {
		if ("3".equals(CysaBexApp.getBaseInfo().getIndustrytype())) {

		}
	}

	/**
	 * Replaces the title with the text for a button type 1 to 5; any other value leaves an empty
	 * title.
	 */
	private void changeTitle(int type) {
		String titleStr = "";
		clearTitleContent();
		switch (type) {
		case 1:
			titleStr = getString(R.string.map_search);
			break;
		case 2:
			titleStr = getString(R.string.map_location);
			break;
		case 3:
			titleStr = getString(R.string.map_friends);
			break;
		case 4:
			titleStr = getString(R.string.map_friends_address);
			break;
		case 5:
			titleStr = getString(R.string.map_shop);
			break;
		}
		addTitleContent(titleStr, null);
	}

	/*********************************************** 初始化显示状态 *****************************************************/
	private void initMapList() {
		// Six entries so types 1 to 5 index directly; index 0 is what clickType holds before any
		// button is pressed. Every status starts false.
		for (int i = 0; i < 6; i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("status", false);
			mStatusMapList.add(map);
		}
	}

	/*********************************************** 赋值显示状态 *****************************************************/
	private void setSaveStauts(int id) {
		// Marks every other type as left (status true) and the given one as current (false). For
		// id 3, entries 0, 1, 2, 4 and 5 become true and entry 3 false; setClickStatus later
		// treats true as restore what was shown instead of toggling.
		for (int i = 0; i < mStatusMapList.size(); i++) {
			if (i != id) {
				mStatusMapList.get(i).put("status", true);
			} else {
				mStatusMapList.get(i).put("status", false);
			}
		}
	}
	
	/*************************************************** 清空背景颜色 ***************************************************/
	private void clearStatus() {
		// Resets all five button backgrounds, so after setBackGroundColor only the pressed one is
		// highlighted.
		mSearchAddressIv.setBackgroundColor(getResources().getColor(R.color.color_background));
		mLocationIv.setBackgroundColor(getResources().getColor(R.color.color_background));
		mAroundFriendsIv.setBackgroundColor(getResources().getColor(R.color.color_background));
		mFriendsAddressIv.setBackgroundColor(getResources().getColor(R.color.color_background));
		mAroundShopIv.setBackgroundColor(getResources().getColor(R.color.color_background));
	}

	/*********************************************** 设置标注 *********************************************************/
	public void showMark(LatLng position, String address) {
		// Takes the map from the MapLocation singleton rather than its own view, so the marker
		// goes on whichever map is bound there. The marker is draggable, carries the address under
		// the info key, and the map zooms to 17.
		mBaiduMap = MapLocation.getInstance().getmBaiduMap();
		// 清除所有覆盖物
		mBaiduMap.clear();
		Bundle bundle = new Bundle();
		bundle.putString("info", address);
		OverlayOptions mOverlayOptions = new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_icon))
				.zIndex(9).draggable(true).extraInfo(bundle);
		mBaiduMap.addOverlay(mOverlayOptions);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
	}

	/*********************************************** 设置标志 *****************************************************/
	public void showMark(LatLng position, String address, int type) {
		// Like the two-argument form, but the bundle also carries the type, the coordinates, the
		// current location as startLocation and the marker position as endLocation; the zoom is
		// left unchanged.
		mBaiduMap = MapLocation.getInstance().getmBaiduMap();
		// 清除所有覆盖物
		mBaiduMap.clear();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("info", address);
		bundle.putDouble("latitude", position.latitude);
		bundle.putDouble("longitude", position.longitude);
		bundle.putParcelable("startLocation",
				MapLocation.getInstance().getLatLng());
		bundle.putParcelable("endLocation", position);
		OverlayOptions mOverlayOptions = new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_icon))
				.zIndex(9).draggable(true).extraInfo(bundle);
		mBaiduMap.addOverlay(mOverlayOptions);
	}

	/********************************************* 填充sug数据 **********************************************************/
	public void refreshSugAdapter(SuggestionResult res) {
		try {
			// Old suggestions are dropped first and only non-null keys are added. A null result
			// throws inside the try, and the exception is printed with the adapter already
			// cleared.
			mSugAdapter.clear();
			for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
				if (info.key != null) {
					mSugAdapter.add(info.key);
				}
			}
			if (mSugAdapter != null) {
				mSugAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/************************************************ 刷新周边信息列表 *************************************************/
	private void refreshAroundAdapter(List<MapAroundBean> list) {
		// mList becomes the list onItemClick reads, so a tapped row and its marker come from what
		// is shown.
		mList = list;
		mZListView.setVisibility(View.VISIBLE);
		mAroundAdapter.setItems(list);
		mAroundAdapter.notifyDataSetChanged();
	}

	/******************************************* 根据点击的类型展示对应的view ***************************************************/
	private void showSearchLayout(int type) {
		// Hides the list and shop panels, lets setClickStatus read the state saved before this
		// press, then records this type as current. setClickStatus must run before setSaveStauts,
		// or status would always read false and it would only toggle. The last two lines leave the
		// search box and layout visible whichever way setClickStatus set them.
		mZListView.setVisibility(View.GONE);
		mShopView.setVisibility(View.GONE);
		setClickStatus(mSearchLayout, type);
		setSaveStauts(type);
		mSearchTv.setVisibility(View.VISIBLE);
		mSearchLayout.setVisibility(View.VISIBLE);
	}

	private void showFriendsLayout(int type) {
		// First press (flag false) shows the list; second press (flag true) draws a marker for
		// each item. Both flags are cleared before the loop so showFriendsMark does not clear the
		// map between items; three friends give three markers, drawn from the last item back, so
		// the camera ends on item 0.
		if (3 == type) {
			mAroundAdapter.setItems(mFriendsList);
			if (sw) {
				sw = false;
				sw1 = false;
				for (int i = mFriendsList.size() - 1; i >= 0; i--) {
					MapAroundBean mapAroundBean = mFriendsList.get(i);
					showFriendsMark(i, mapAroundBean);
				}
			} else {
				mAroundAdapter.notifyDataSetChanged();
				mSearchLayout.setVisibility(View.GONE);
				mShopView.setVisibility(View.GONE);
				setClickStatus(mZListView, type);
				sw = true;
			}
		} else {
			// Same two-press cycle for contact addresses with sw1; this branch covers type 4 and
			// any type other than 3.
			mAroundAdapter.setItems(mAdrressList);
			if (sw1) {
				sw1 = false;
				sw = false;
				for (int i = mAdrressList.size() - 1; i >= 0; i--) {
					MapAroundBean mapAroundBean = mAdrressList.get(i);
					showFriendsMark(i, mapAroundBean);
				}
			} else {
				mAroundAdapter.notifyDataSetChanged();
				mSearchLayout.setVisibility(View.GONE);
				mShopView.setVisibility(View.GONE);
				setClickStatus(mZListView, type);
				sw1 = true;
			}
		}
		// Recorded after setClickStatus for the same ordering reason as in showSearchLayout.
		setSaveStauts(type);
	}
	
	public void showShopLayout(int type) {
		// First press shows the shop panel; the next draws a marker for every shop from
		// MapShopsFragement.getLists() without clearing, so they gather on the map onClick just
		// cleared. Only the first-press branch records the saved status.
		if (mapShop) {
			List<MapShopBean> mapShopBeans = MapShopsFragement.getLists();
			for (int i = 0; i < mapShopBeans.size(); i++) {
				MapShopBean mapShopBean = mapShopBeans.get(i);
				showShopMark(i, mapShopBean);
			}
			mapShop = false;
		} else {
			mSearchLayout.setVisibility(View.GONE);
			mZListView.setVisibility(View.GONE);
			setClickStatus(mShopView, type);
			setSaveStauts(type);
			mapShop = true;
		}
	}

	/******************************************* 选择要隐藏的View ***************************************************/
	private void showLocationLayout(int type) {
		// Hides all three panels; the location button has no panel of its own, so only the status
		// is recorded.
		mShopView.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.GONE);
		mZListView.setVisibility(View.GONE);
		setSaveStauts(type);
	}

	/******************************************* 根据当前的状态来改变view ***************************************************/
	private void setClickStatus(View view, int type) {
		try {
			// A type with no saved show value toggles the view. A type left for another button
			// (status true) gets back what it had: show 0 hidden, 1 visible, 3 the last tapped
			// item redrawn as a marker, then status becomes false. A type pressed twice in a row
			// toggles again. Any exception is printed.
			if (!mStatusMapList.get(type).containsKey("show")) {
				selectVisibility(mStatusMapList.get(type), view, type);
			} else {
				if ((Boolean) mStatusMapList.get(type).get("status")) {
					int show = (Integer) mStatusMapList.get(type).get(
							"show");
					switch (show) {
					case 0:
						view.setVisibility(View.GONE);
						break;
					case 1:
						view.setVisibility(View.VISIBLE);
						break;
					case 3:
						showFriendsMark((Integer)mStatusMapList.get(type).get("position"),(MapAroundBean)mStatusMapList.get(type).get("aroundItem"));
						break;
					}
					mStatusMapList.get(type).put("status", false);
				} else {
					selectVisibility(mStatusMapList.get(type), view, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void selectVisibility(Map<String, Object> map, View view,
			int type) {
		// Toggles by current visibility and records the result: show 1 after making the view
		// visible, 0 after hiding it; INVISIBLE counts as shown and becomes GONE.
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			map.put("show", 1);
		} else {
			view.setVisibility(View.GONE);
			map.put("show", 0);
		}
	}

	/**********************************************地图显示好友详细信息 *****************************************************/
	private void showFriendsMark(int position,MapAroundBean aroundItem) {
		// The item is saved under the current clickType so setClickStatus case 3 can redraw it
		// later; onItemClick saves the position separately.
		mStatusMapList.get(clickType).put("aroundItem", aroundItem);
		Bundle bundle = new Bundle();
		// The map is cleared only while a list is showing (sw or sw1 true), so a row tap replaces
		// earlier markers, while the loops in showFriendsLayout, which clear both flags first,
		// keep theirs.
		if(sw){
			mBaiduMap.clear();
		}
		if(sw1){
			mBaiduMap.clear();
		}
		
		// The bundle travels with the marker as extra info; shopFlag is false here and true for
		// markers from showShopMark.
		bundle.putInt("position", position);
		bundle.putBoolean("shopFlag", false);
		bundle.putSerializable("aroundItem", aroundItem);

		View view = getMarkView();

		ImageView imageView = (ImageView) view
				.findViewById(R.id.iv_map_marker_head);

		// Coordinates are stored as strings; a value that is not a number throws
		// NumberFormatException and no marker is added.
		LatLng latLng = new LatLng(Double.parseDouble(aroundItem.getLatitude()),
				Double.parseDouble(aroundItem.getLongitude()));

		String uId = aroundItem.getUserInfoBean().getUserId();
		
		// Uses the cached head bitmap for the user id, or the default head when none is cached.
		// The view is then rendered into the icon, so a later cache fill does not change a marker
		// already drawn.
		if(MemoryCache.getInstance().get(uId) == null){
			imageView.setImageResource(R.drawable.default_head);	
		}else{
			imageView.setImageBitmap(MemoryCache.getInstance().get(uId));
		}
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

		MarkerOptions markerOptions = new MarkerOptions().icon(bitmap)
				.position(latLng).extraInfo(bundle);
		mBaiduMap.addOverlay(markerOptions);
		// Zooms to 16, centres on the item and hides the list so the marker is in view.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));

		MapLocation.getInstance().moveToAdreess(latLng);
		mZListView.setVisibility(View.GONE);
	}
	/*********************************************** 地图显示商户 详细信息 ******************************************************** */
	private void showShopMark(int position,MapShopBean aroundItem) {
		// Same marker build as showFriendsMark, but with shopFlag true and the shop id as the
		// image key; it never clears the map, so repeated calls add markers.
		mStatusMapList.get(clickType).put("aroundItem", aroundItem);
		
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putBoolean("shopFlag", true);
		bundle.putSerializable("aroundItem", aroundItem);

		View view = getMarkView();

		ImageView imageView = (ImageView) view
				.findViewById(R.id.iv_map_marker_head);

		LatLng latLng = new LatLng(Double.parseDouble(aroundItem.getLatitude()),
				Double.parseDouble(aroundItem.getLongitude()));

		String user = aroundItem.getShopId();
		
		// The image comes from UserHeadImageService keyed by shop id, with the marker's ImageView
		// passed in as well.
		Bitmap bm =  UserHeadImageService.getInstance().getUserHeadImage(getActivity(), 
				user, imageView);
		imageView.setImageBitmap(bm);

		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

		MarkerOptions markerOptions = new MarkerOptions().icon(bitmap)
				.position(latLng).extraInfo(bundle);
		mBaiduMap.addOverlay(markerOptions);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));

		MapLocation.getInstance().moveToAdreess(latLng);
		mShopView.setVisibility(View.GONE);
	}

	private View getMarkView() {
		// A fresh view per marker, inflated without a parent, since each one is rendered into its
		// own icon.
		return LayoutInflater.from(getActivity()).inflate(R.layout.map_marker, null);
	}

	/******************************************* 设置view 背景颜色 ***************************************************/
	
	private void setBackGroundColor(ImageView imageView){
		imageView.setBackgroundColor(getResources().getColor(R.color.cysabex_color_theme_drak_blue));
	}
	
	@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Every press first clears all overlays and button highlights, so one button is
			// highlighted and only the markers it draws remain.
			mBaiduMap.clear();
			clearStatus();
			// Only the friends flag is reset when another button is pressed; sw1 and mapShop keep
			// their values.
			if(R.id.iv_friends_arround != viewId){
				sw = false;
			}
			MapBo mapBo = new MapBo(getActivity(),this);
			if (R.id.iv_map_find == viewId) { // 搜索地址
				clickType = 1;
				changeTitle(clickType);
				setBackGroundColor(mSearchAddressIv);
				showSearchLayout(clickType);
			} else if (R.id.iv_location == viewId) { // 获得当前地址
				clickType = 2;
				changeTitle(clickType);
				setBackGroundColor(mLocationIv);
				MapLocation.getInstance().moveLocalAdreess();
				showLocationLayout(clickType);
				// Reads the location from the MapLocation singleton right after moving to it and
				// passes its latitude and longitude to MapBo.
				mapBo.setAddress(MapLocation.getInstance().getLatLng().latitude,MapLocation.getInstance().getLatLng().longitude);
			} else if (R.id.iv_friends_arround == viewId) {//好友附近
				clickType = 3;
				changeTitle(clickType);
				setBackGroundColor(mAroundFriendsIv);
				// The request is queued, or skipped when the list is cached, before
				// showFriendsLayout runs; the reply comes later through the listener and refreshes
				// the list then.
				requestServer(RequestFixedParam.getAroundFriends(MapLocation.getInstance().getLatLng()),null,FRIENDSTYPE);
				showFriendsLayout(clickType);
			} else if (R.id.iv_house == viewId) {//联系人通讯地址
				clickType = 4;
				changeTitle(clickType);
				setBackGroundColor(mFriendsAddressIv);
				requestServer(RequestFixedParam.getAroundFriendsAdrress(MapLocation.getInstance().getLatLng()),null,ADDRESSTYPE);
				showFriendsLayout(clickType);
			}else if(R.id.iv_surrounding_shops == viewId){
				clickType = 5;
				changeTitle(clickType);
				setBackGroundColor(mAroundShopIv);
				showShopLayout(clickType);
				MapAroundShop.getInstance().setVisibility();
			}
		}

	/*************************************************** 请求服务器获取信息 ***************************************************/
	private void requestServer(Map<String, String> mapfixed, RequestMap map,final int type) {
		// Asks the server only when this type's list is still empty; isDataEmpty makes a cached
		// list current instead. On success the parsed list replaces the field and is shown. On
		// failure an empty list is shown and the field stays empty, so the next press asks again.
		// A parse exception is printed and nothing changes.
		if(isDataEmpty(type)){
			RequestUtils.addRequestEntity(mapfixed, map, 0,
					new JsonRequestListener(getActivity()) {
				@Override
				public void resultHandle(boolean successflag,
						ResultItem resultItem, int actionId) {
					if (successflag) {
						try {
							switch (type) {
							case FRIENDSTYPE:
								mFriendsList = MapAnalysisDataUtils
										.analysisAroundFriends(
												resultItem, FRIENDSTYPE);
								refreshAroundAdapter(mFriendsList);
								break;
							case ADDRESSTYPE:
								mAdrressList = MapAnalysisDataUtils
										.analysisAroundFriends(
												resultItem, ADDRESSTYPE);
								refreshAroundAdapter(mAdrressList);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						List<MapAroundBean> list = new ArrayList<>();
						refreshAroundAdapter(list);
					}
				}
			});
		}
	}
	
	// 列表为空时返回true；已有数据时直接作为当前数据源
	private boolean isDataEmpty(int type){
		// Types other than FRIENDSTYPE and ADDRESSTYPE return false, so requestServer sends
		// nothing for them.
		boolean z = false;
		switch (type) {
		case FRIENDSTYPE:
			if(!mFriendsList.isEmpty()){
				mList = mFriendsList;
			}else{
				z = true;
			}
			break;
		case ADDRESSTYPE:
			if(!mAdrressList.isEmpty()){
				mList = mAdrressList;
			}else{
				z = true;
			}
			break;
		}
		return z;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action, not only the search key, hides the keyboard and searches the trimmed
		// text; returning false leaves the default handling in place.
		CommonUtils.hideSoftinput(getActivity(), mSearchTv);
		MapPoiSearch.getInstance().searchInCity(
				mSearchTv.getText().toString().trim());
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Suggestions are requested only for non-empty text, so clearing the box keeps the last
		// suggestions.
		if (s.length() > 0) {
			MapPoiSearch.getInstance().requestSuggestion(s.toString());
		}
	}

	/**********************************************地图一系列生命周期**********************************************************/
	@Override
	public void onDestroy() {
		// MapView must get the host's lifecycle calls; each is forwarded before the fragment's
		// own.
		mMapView.onDestroy();
		super.onDestroy();
	};

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		// If another map screen rebound the singletons to its own MapView, they are bound back to
		// this one and mBaiduMap is set to this view's map again.
		if (MapLocation.getInstance().getmMapView() != mMapView) {
			bindMapSingletons();
			mBaiduMap = mMapView.getMap();
		}
		super.onResume();
	}

	/******************************************* XListViewListener ***************************************************/
	@Override
	public void onRefresh() {
		// Refresh and load-more only stop the indicator.
		mZListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		mZListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int positon, long arg3) {
		// List positions are shifted down by one, so row 1 maps to mList index 0. Saving show 3
		// and the position lets setClickStatus redraw this item when this button type is restored.
		mStatusMapList.get(clickType).put("show", 3);
		mStatusMapList.get(clickType).put("position", positon-1);
		showFriendsMark(positon - 1,mList.get(positon-1));
	}
	/********************************************* 服务返回 ************************************************************/
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Passed through the handler so the result is handled on the thread whose looper the
		// Handler was created with.
		sendHandlerMessage(handler, requestTag, obj);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String jsonString = (String) msg.obj;
				if ("200".equals(jsonString)) {

				}
				break;
			}
		}
	};
	/*********************************************** 触摸控制 *****************************************************/
	@Override
	public boolean consumeTouch() {
		// Returns true only when the host activity exists and its menu is not showing, so touches
		// stay with the map while the menu is closed; with no activity it returns false.
		boolean ret = false;
		MainTabCarActivity main = (MainTabCarActivity)getActivity();
		if(main != null)
		{
			if(main.getMenuVisibility())
			{
				ret = false;
			}
			else
			{
				ret = true;
			}
		}
		return ret;
	}
}
