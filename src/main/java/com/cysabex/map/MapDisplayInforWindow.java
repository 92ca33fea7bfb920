/*
 * Builds and shows the pop-up windows for tapped map markers. There are two forms: a person window
 * (name, head image, a status line and a chat button) and a current-position window (address text
 * plus a navigation button). One shared instance holds the Activity from init, which both show
 * methods need for inflating, plus the views and data of the window last shown. Each show method
 * inflates a fresh layout, points its clickable views at this object, and passes an InfoWindow
 * anchored at the marker to the BaiduMap owned by MapLocation. onClick then reads what the last
 * show left behind.
 */
package com.cysabex.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.chatdialogue.tools.MemoryCache;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.map.activity.NavigationPosition;
import com.cysabex.map.bean.MapAroundBean;
import com.cysabex.standard.R;

public class MapDisplayInforWindow implements View.OnClickListener {

	private static final String TAG = MapDisplayInforWindow.class.getName();

	private static final boolean D = true;

	private TextView mUserNameTv;

	private TextView mUserLastTimeTv;

	private ImageView mUserHeadIg;

	private ThemeImageView mFriendsDialog;

	private Activity mContext;

	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	public static MapDisplayInforWindow mInstance = null;

	/**
	 * Data for the person window last shown; setMarkerData sets it and onClick's chat branch reads
	 * it.
	 */
	private MapAroundBean mAroundBean;

	private Marker myMarker;

	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static MapDisplayInforWindow getInstance() {
		if (mInstance == null) {
			mInstance = new MapDisplayInforWindow();
		}
		return mInstance;
	}

	/**
	 * 私有的构造方法
	 */
	private MapDisplayInforWindow() {

	}

	/**
	 * 该类初始化
	 * 
	 * @param context
	 */
	public void init(Activity context) {
		mContext = context;
	}

	/**
	 * 显示自己好友
	 * 
	 * @param mark
	 */
	public void displayFriends(Marker mark) {
		myMarker = mark;
		// The layout is inflated with no parent and handed to the InfoWindow as it is.
		View view = LayoutInflater.from(mContext).inflate(R.layout.map_friend_inforwindow, null);
		initView(view);
		// initView must run first, because setMarkerData writes into the view fields it fills.
		setMarkerData(mark);
		LatLng position = new LatLng(mark.getPosition().latitude, mark.getPosition().longitude);
		// The last argument is the vertical offset, so 0 places the window right at the marker
		// position.
		InfoWindow mInfoWindow = new InfoWindow(view, position, 0);
		MapLocation.getInstance().getmBaiduMap().showInfoWindow(mInfoWindow);
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mUserNameTv = (TextView) view.findViewById(R.id.user_name_tv);
		mUserLastTimeTv = (TextView) view.findViewById(R.id.user_login_time_tv);
		mUserHeadIg = (ImageView) view.findViewById(R.id.user_head_ig);
		mFriendsDialog = (ThemeImageView) view.findViewById(R.id.user_dialog_iv);
		mFriendsDialog.setThemeImageSource(R.drawable.message_dialog);

		mUserHeadIg.setOnClickListener(this);
		mFriendsDialog.setOnClickListener(this);
	}

	private void setMarkerData(Marker mark) {
		// A fresh bean is the fallback when the marker has no extras or no AROUNDKEY entry;
		// otherwise the serialized bean from the Bundle replaces it.
		mAroundBean = new MapAroundBean();
		if (mark.getExtraInfo() != null && mark.getExtraInfo().containsKey(MapOnMarkerClickListener.AROUNDKEY)) {
			mAroundBean = (MapAroundBean) mark.getExtraInfo().getSerializable(MapOnMarkerClickListener.AROUNDKEY);
		}
		mUserNameTv.setText(mAroundBean.getUserInfoBean().getUserName());
		// The head image comes from the memory cache, keyed by user id; on a miss the default head
		// drawable is shown.
		if (MemoryCache.getInstance().get(mAroundBean.getUserInfoBean().getUserId()) == null) {
			mUserHeadIg.setImageResource(R.drawable.default_head);
		} else {
			mUserHeadIg.setImageBitmap(MemoryCache.getInstance().get(mAroundBean.getUserInfoBean().getUserId()));
		}
		String markerContent = "";
		// Type "1" shows the last date on the second line; any other type, null included, shows
		// the contact address.
		if ("1".equals(mAroundBean.getType())) {
			markerContent = mAroundBean.getLastDate();
		} else {
			markerContent = mAroundBean.getUserInfoBean().getContactAddress();
		}
		mFriendsDialog.setThemeImageSource(R.drawable.message_dialog);
		mUserLastTimeTv.setText(markerContent);
	}

	@Override
	public void onClick(View v) {
		// One listener serves both layouts. The head image and chat button belong to the person
		// window; the address text and navigation button belong to the location window.
		int viewId = v.getId();
		if (viewId == R.id.user_head_ig) {
			MapLocation.getInstance().getmBaiduMap().hideInfoWindow();
		} else if (viewId == R.id.user_dialog_iv) {
			ChatDialogueUtil.startChatDialogueActivity(mContext, mAroundBean.getUserInfoBean().getUserId(), mAroundBean.getUserInfoBean().getUserName(), false, null);
		} else if (viewId == R.id.user_head_tv) {
			MapLocation.getInstance().getmBaiduMap().hideInfoWindow();
		} else if (viewId == R.id.user_navigation_iv) {// 这个时候是gps代表当前所在的位置，启动定位
			// Start and end points are read from the Bundle that locationShow kept, under the keys
			// "startLocation" and "endLocation".
			LatLng startLocation = (LatLng) info.getParcelable("startLocation");
			LatLng endLocation = (LatLng) info.getParcelable("endLocation");
			NavigationPosition mNavigationPosition = NavigationPosition.getInstance();
			mNavigationPosition.initView(mContext, startLocation, endLocation);
		}
	}

	// 获取绑定的数据
	private Bundle info;

	public void locationShow(Marker mark) {
		myMarker = mark;
		View view = LayoutInflater.from(mContext).inflate(R.layout.map_location_show, null);
		// Kept in a field so the navigation branch of onClick can read it later; the same Bundle
		// carries the "address" string written by the marker listener's reverse geocode.
		info = mark.getExtraInfo();
		TextView head_tv = (TextView) view.findViewById(R.id.user_head_tv);
		ThemeImageView navigation = (ThemeImageView) view.findViewById(R.id.user_navigation_iv);
		navigation.setThemeImageSource(R.drawable.navigation);
		head_tv.setOnClickListener(this);
		navigation.setOnClickListener(this);
		head_tv.setText(info.getString("address"));
		// Anchors at the marker's own position object, while displayFriends copies it into a new
		// LatLng.
		InfoWindow mInfoWindow = new InfoWindow(view, mark.getPosition(), 0);
		MapLocation.getInstance().getmBaiduMap().showInfoWindow(mInfoWindow);
	}

}
