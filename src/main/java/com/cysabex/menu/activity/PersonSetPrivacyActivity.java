/*
 * Privacy switches for friend location, for stranger access to headlines and, in the merchant app
 * type, for showing the store on the map. initData fetches the current settings, which arrive
 * through the no-tag success callback and fill the toggles. A click sends all three toggle states
 * at once. A reply with a request tag, or a failure, is checked for the code "200"; any other
 * result flips the last clicked toggle back. All service callbacks are posted to the handler, so
 * the views are changed on the main thread.
 */
package com.cysabex.menu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ToggleButton;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.menu.bean.PersonagePrivacyBean;
import com.cysabex.menu.bo.MenuBo;
import com.cysabex.standard.R;

public class PersonSetPrivacyActivity extends BaseTitleActivity implements
		BaseService.ServiceListener {

	private PersonagePrivacyBean personageprivacy = new PersonagePrivacyBean();
	private  MenuBo menuBo;
	private ToggleButton location;
	private ToggleButton stranger;

	private ToggleButton storeShowInMap;

	/**
	 * Which toggle was clicked last: 0 for location, 1 for stranger, 2 for store on map. It is
	 * used to undo that toggle if saving fails.
	 */
	private int itemClickType;// 点击的项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.person_set_privacy_activity);
		addTitleContent(getResources().getString(R.string.pravicy), null);
	}

	@Override
	protected void setListener() {
		location.setOnClickListener(this);
		stranger.setOnClickListener(this);
		storeShowInMap.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		menuBo = new MenuBo(this, this);
		//获取用户的隐私设置
		menuBo.getPersonagePrivacy();
	}

	@Override
	protected void initView() {
		location = (ToggleButton) findViewById(R.id.frend_location);
		stranger = (ToggleButton) findViewById(R.id.stranger);
		
		//如果是商家端显示“是否在地图展示的按钮”，否则不显示
		if(CysaBexApp.getAppType() == AppBean.AppType.CLIENTM){
			findViewById(R.id.messagepush_line).setVisibility(View.VISIBLE);
			findViewById(R.id.store_show_in_map).setVisibility(View.VISIBLE);
		}
		storeShowInMap  = (ToggleButton) findViewById(R.id.store_show_in_map_btn);
	}

	@Override
	protected void viewClick(View v) {
		// By the time the click arrives the toggle has already switched, so getPrivacy sends the
		// new state. itemClickType is set right after the request goes out and is read when the
		// reply is handled.
		getPrivacy();// 获取滑动后的权限数据。并保存。如果失败，则滑动回一个状态
		switch (v.getId()) {
		case R.id.frend_location: 
			itemClickType = 0;
			break;
		case R.id.stranger: 
			itemClickType = 1;
			break;
		case R.id.store_show_in_map_btn: 
			itemClickType = 2;           	
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestServiceSuccess(Object object) {
		sendHandlerMessage(handler, 1, object);
	}


	@Override
	public void onRequestServiceSuccess(int requestTag, Object object) {
		sendHandlerMessage(handler, 2, object);

	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		sendHandlerMessage(handler, 2, null);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 个性设置返回数据成功
				personageprivacy = (PersonagePrivacyBean) msg.obj; 
				success();
				break;
			case 2:
				String type = "";
				// A failure posts null, which never equals "200", so failed(null) runs. A reply of
				// "500" likewise flips the clicked toggle back and shows the network error toast.
				if (!"200".equals((String)msg.obj)) {
					// 返回类型不为成功
					type = (String) msg.obj;
					failed(type);
				}
				break;
			default:
				break;
			}
		}

	};

	protected void failed(String type) {
		// 个性设置返回数据失败
		if (itemClickType == 0) {
			location.setChecked(!location.isChecked());
		} else if (itemClickType == 1) {
			stranger.setChecked(!stranger.isChecked());
		} else if (itemClickType == 2) {
			storeShowInMap.setChecked(!storeShowInMap.isChecked());
		}
		CommonUtils.showToast(PersonSetPrivacyActivity.this,
				getResources().getString(R.string.network_error_cannot_set));
	}

	protected void success() {
		// 请求个性设置成功
		location.setChecked(personageprivacy.getSetLocation() == 1 ? true
				: false);
		stranger.setChecked(personageprivacy.getSetOpenHeadline() == 1 ? true
				: false);
		storeShowInMap.setChecked(personageprivacy.getSetShopLocation() == 1 ? true: false);

	}

	private void getPrivacy() {
		// Every save sends all three flags, not just the one that changed.
		if (location.isChecked()) {
			// 好友位置开启
			personageprivacy.setSetLocation(1);
		} else {
			// 好友位置关闭
			personageprivacy.setSetLocation(0);
		}
		if (stranger.isChecked()) {
			// 陌生人可可以打开头条
			personageprivacy.setSetOpenHeadline(1);
		} else {
			// 陌生人不可以打开头条
			personageprivacy.setSetOpenHeadline(0);
		}
		
		if(storeShowInMap.isChecked()){
			personageprivacy.setSetShopLocation(1);//商家在地图上展示
		}else{
			personageprivacy.setSetShopLocation(0);//商家在地图上不展示
		}
		// 网络请求。
		menuBo.setPersonagePrivacy(this.personageprivacy);

	}

}
