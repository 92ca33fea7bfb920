/*
 * Shows the info window for a shop marker and handles its four actions. displayShopWindow inflates
 * a fresh layout with the Activity given to init, fills it from the MapShopBean stored in the
 * marker's extras under AROUNDKEY, and shows it on MapLocation's BaiduMap at the marker position.
 * The bean stays in a field so onClick can use it. Tapping the window body hides it, the route row
 * opens navigation from the current fix to the shop, the call row dials the shop, and the chat row
 * opens a chat with it.
 */
package com.cysabex.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.map.activity.NavigationPosition;
import com.cysabex.map.bean.MapShopBean;
import com.cysabex.standard.R;

/**
 * @function 地图上显示店家的信息
 */

public class ShopDisplayInforWindow implements android.view.View.OnClickListener {

	/**
	 * One shared instance; init must be called before displayShopWindow, because inflating needs
	 * the Activity.
	 */
	public static ShopDisplayInforWindow instance = null;

	private TextView tvName;

	private TextView tvDistance;

	private TextView tvAddress;

	private LinearLayout shop_display_window_layout;

	private LinearLayout route_layout;//路线

	private LinearLayout call_layout;// 呼叫电话

	private LinearLayout dialog_layout;// 对话框

	private ImageView headImage;// 用户头像

	private Activity context;

	/**
	 * The shop shown last; onClick reads it, so the actions always refer to the most recent
	 * window.
	 */
	private MapShopBean mapShopBean;

	private Marker myMarker;

	public static ShopDisplayInforWindow getInstance() {
		if (instance == null) {
			instance = new ShopDisplayInforWindow();
		}
		return instance;
	}

	/**
	 * 私有的构造方法
	 */
	private ShopDisplayInforWindow() {

	}

	/**
	 * 该类初始化
	 *
	 * @param myContext
	 */
	public void init(Activity myContext) {
		context = myContext;
	}

	/**
	 * 显示店家信息窗口
	 *
	 * @param marker
	 */
	public void displayShopWindow(Marker marker) {
		myMarker = marker;
		View view = LayoutInflater.from(context).inflate(R.layout.shop_display_infor_window, null);
		initView(view);
		// initView runs first, because initData writes into the views it finds.
		initData(myMarker);
		LatLng position = new LatLng(myMarker.getPosition().latitude, myMarker.getPosition().longitude);
		InfoWindow mInfoWindow = new InfoWindow(view, position, 0);
		MapLocation.getInstance().getmBaiduMap().showInfoWindow(mInfoWindow);
	}

	private void initView(View view) {
		headImage = (ImageView) view.findViewById(R.id.shop_display_window_image);
		tvName = (TextView) view.findViewById(R.id.shop_display_window_name);
		tvDistance = (TextView) view.findViewById(R.id.shop_display_window_distance);
		tvAddress = (TextView) view.findViewById(R.id.shop_display_window_address);
		shop_display_window_layout = (LinearLayout) view.findViewById(R.id.shop_display_window_layout);
		route_layout = (LinearLayout) view.findViewById(R.id.shop_display_window_map_route);
		call_layout = (LinearLayout) view.findViewById(R.id.shop_display_window_map_call);
		dialog_layout = (LinearLayout) view.findViewById(R.id.shop_display_window_dialog);
		// The three icon views are looked up only to set their images and are not kept.
		ThemeImageView route = (ThemeImageView)view.findViewById(R.id.route);
		route.setThemeImageSource(R.drawable.line);
		ThemeImageView call = (ThemeImageView)view.findViewById(R.id.call);
		call.setThemeImageSource(R.drawable.call_up);
		ThemeImageView dialog = (ThemeImageView)view.findViewById(R.id.dialog);
		dialog.setThemeImageSource(R.drawable.send_message);

		// The whole layout and the three rows all report to this listener, and onClick tells them
		// apart by view id.
		shop_display_window_layout.setOnClickListener(this);
		route_layout.setOnClickListener(this);
		call_layout.setOnClickListener(this);
		dialog_layout.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData(Marker marker) {
		// An empty bean is the fallback when the marker has no extras or no AROUNDKEY entry.
		mapShopBean = new MapShopBean();
		// The check reads myMarker while the next line reads the parameter; displayShopWindow
		// passes myMarker, so both are the same marker.
		if ((myMarker.getExtraInfo() != null) && (myMarker.getExtraInfo().containsKey(MapOnMarkerClickListener.AROUNDKEY))) {
			mapShopBean = (MapShopBean) marker.getExtraInfo().getSerializable(MapOnMarkerClickListener.AROUNDKEY);// 获取该商家的信息
		}
		tvName.setText(mapShopBean.getShopName());
		String userID = mapShopBean.getShopId();
		// The shop id is the key for the head image lookup, which is also handed the ImageView;
		// the returned bitmap is then set directly.
		Bitmap bm = UserHeadImageService.getInstance().getUserHeadImage(context, userID, headImage);
		headImage.setImageBitmap(bm);
		// The distance comes in metres (as the shop list shows it). For example, "120" gives label + " :
		// 120m".
		tvDistance.setText(context.getResources().getString(R.string.map_shop_distance) + " : " + mapShopBean.getDistance() + "m");
		tvAddress.setText(mapShopBean.getAddress());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.shop_display_window_layout) {// 表示点击了整个布局，将其隐藏
			MapLocation.getInstance().getmBaiduMap().hideInfoWindow();
		} else if (v.getId() == R.id.shop_display_window_map_route) {// 路线
			// The start point is the latest fix, which getLatLng gives as null before the first
			// location arrives.
			LatLng startLocation = MapLocation.getInstance().getLatLng();
			// The shop's coordinates are held as strings and parsed with Double.valueOf, which
			// throws on a null or non-numeric value.
			LatLng endLocation = new LatLng(Double.valueOf(mapShopBean.getLatitude()), Double.valueOf(mapShopBean.getLongitude()));
			NavigationPosition mNavigationPosition = NavigationPosition.getInstance();
			mNavigationPosition.initView(context, startLocation, endLocation);
		} else if (v.getId() == R.id.shop_display_window_map_call) {// 电话
			CommonUtils.callTo(mapShopBean.getPhoneNumber(), context);
		} else if (v.getId() == R.id.shop_display_window_dialog) {// 对话框
			String shopId = mapShopBean.getShopId();
			String shopName = mapShopBean.getShopName();
			// Opens the chat through startChat, while the person window uses
			// startChatDialogueActivity; both get the id, the name, false and null.
			ChatDialogueUtil.startChat(context, shopId, shopName, false, null);
		}
	}

}
