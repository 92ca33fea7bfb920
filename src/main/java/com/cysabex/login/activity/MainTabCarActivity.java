/*
 * Main screen that builds the bottom tab bar, one FunctionInfo per tab in functions, with each
 * button tagged with its index. Clicks go through onClick to selectTabFunction, which hides the
 * other pages and adds or shows the chosen one in a single transaction, restyles every button and
 * tells the side menu whether the page consumes touches. The static context and a preferences flag
 * mark a live main screen: onCreate sets both, and onDestroy clears them only for the instance
 * still recorded. onCreate also starts a version check, whose result comes back through
 * onRequestServiceSuccess and onActivityResult.
 */
package com.cysabex.login.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysabex.chatdialogue.activity.ChatListFragment;
import com.cysabex.chatdialogue.tools.XmppMiscUtils;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.PreferencesUtils;
import com.cysabex.common.view.CustomMainBottomView;
import com.cysabex.information.activity.InformationFragment;
import com.cysabex.login.view.TouchConsumer;
import com.cysabex.map.MapAroundFragement;
import com.cysabex.menu.activity.SideslipActivity;
import com.cysabex.menu.bo.AppVersionBo;
import com.cysabex.menu.service.UpdateSoftService;
import com.cysabex.personalcenter.activity.PersonalCenterFragment;
import com.cysabex.relationship.activity.AddressBookNewFragment;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部Tab（资讯、通讯录、地图、按配置插入的Tab如商城、消息、个人中心）加侧滑菜单。
 * Tab序号：0资讯，1通讯录，2地图，之后是配置的NavButtonWrapper，然后是消息和个人中心。
 * 消息列表在创建时加入并隐藏(收集消息)，其它Tab的页面在第一次选中时加入，之后隐藏/显示。
 */
public class MainTabCarActivity extends SideslipActivity implements View.OnClickListener,
		BaseService.ServiceListener {

	/**
	 * Used as the log tag when a configured tab button fails to load.
	 */
	private static final String TAG = MainTabCarActivity.class.getName();

	/** 存活的主界面，没有时为null */
	public static Context context;

	/** 应用是否存活的标记，FirstActivity读取 */
	private static final String ALIVE_PREFERENCES_PREFIX = "cysabex_CSM_";
	/**
	 * Written as true in onCreate and removed rather than set to false in onDestroy, so after a
	 * normal close the key is absent.
	 */
	private static final String ALIVE_KEY = "csm_is_alive";

	/** 版本提示界面的请求码（AppVersionBo用1启动） */
	private static final int REQUEST_NEW_VERSION = 1;

	/**
	 * The index in this list is the tab number and matches the Integer tag on each button. A
	 * configured button that fails to load is left out, so the message and personal tabs then each
	 * move down one number.
	 */
	private List<FunctionInfo> functions = new ArrayList<FunctionInfo>();

	/**
	 * Kept so the version result delivered to onRequestServiceSuccess goes back to the instance
	 * that made the request.
	 */
	private AppVersionBo appVersionBo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so code run during the base setup already sees this
		// instance as the live main screen.
		context = this;
		super.onCreate(savedInstanceState);
		// 微信、绑定、网页等入口不经过XmppMiscUtils.userLoggedIn，在此绑定XMPP服务
		if (!XmppMiscUtils.isServiceActivated()) {
			XmppMiscUtils.userLoggedIn(null);
		}
		// commit writes synchronously, so the flag is stored before onCreate goes on.
		getSharedPreferences(PreferencesUtils.getPreferencesName(ALIVE_PREFERENCES_PREFIX),
				Activity.MODE_PRIVATE).edit().putBoolean(ALIVE_KEY, true).commit();

		// functions must already be filled here. initView, the only place that fills it, has to
		// run inside super.onCreate, or functions.get(0) throws.
		selectTabFunction(0, null);
		sendBroadcast(new Intent(CysaBexConstant.EVENT_MAINACTIVITY_CREATED));

		// 微信免绑定直接登录，提示系统生成的账号和密码
		Bundle bundle = getIntent().getExtras();
		// Calling equals on the literal makes a missing resultCode (null) simply false instead of
		// throwing.
		if (bundle != null && "200".equals(bundle.getString("resultCode"))) {
			final View anchor = findViewById(R.id.main_tab_bottom_layout);
			// Posted to the bottom bar, so the popup is created once that view has been attached
			// and laid out rather than inside onCreate.
			anchor.post(new Runnable() {
				@Override
				public void run() {
					new MainHintPopupWindow(MainTabCarActivity.this, anchor);
				}
			});
		}

		// 检查新版本
		appVersionBo = new AppVersionBo(this, this);
		// The result is expected in onRequestServiceSuccess with tag 1.
		appVersionBo.getAppNewVersion();
	}

	@Override
	protected int setContentView() {
		// Returns the layout resource the base class uses as this screen's content.
		return R.layout.main_tab_car_activity;
	}

	@Override
	protected void initView() {
		// 内容布局没有父布局时加载，铺满内容区
		findViewById(R.id.main_tab_root).setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The order of these calls fixes the tab numbers: information 0, address book 1, map 2.
		addFunction(new InformationFragment(), R.drawable.main_tab_information_focus,
				R.drawable.main_tab_information_unfocus, getString(R.string.main_tab_information), this);
		addFunction(new AddressBookNewFragment(), R.drawable.main_tab_addressbook_focus,
				R.drawable.main_tab_addressbook_unfocus, getString(R.string.main_tab_addressbook), this);
		addFunction(new MapAroundFragement(), R.drawable.main_tab_map_focus,
				R.drawable.main_tab_map_unfocus, getString(R.string.main_tab_map), this);

		// 版本配置的Tab项（如商城），按类名创建
		String[] navClasses = getResources().getStringArray(R.array.main_tab_nav_buttons);
		// Indexed in step with navClasses. A shorter titles array throws inside the try, so that
		// button is only logged and skipped.
		String[] navTitles = getResources().getStringArray(R.array.main_tab_nav_button_titles);
		for (int i = 0; i < navClasses.length; i++) {
			try {
				// Each configured class needs a public no-argument constructor and must be a
				// NavButtonWrapper; otherwise the exception is logged and the tab is skipped.
				NavButtonWrapper wrapper = (NavButtonWrapper) Class.forName(navClasses[i]).newInstance();
				wrapper.attachActivity(this);
				// A wrapper without a page handles its own clicks; a wrapper with a page is
				// selected like any other tab through onClick.
				View.OnClickListener listener = wrapper.getFragment() == null
						? wrapper.getOnClickListener() : this;
				addFunction(wrapper.getFragment(), R.drawable.main_tab_nav_focus,
						R.drawable.main_tab_nav_unfocus, navTitles[i], listener);
			} catch (Exception e) {
				LogUtils.e(TAG, "nav button " + navClasses[i] + ": " + e.toString());
			}
		}

		ChatListFragment chatList = new ChatListFragment();
		addFunction(chatList, R.drawable.main_tab_chat_focus,
				R.drawable.main_tab_chat_unfocus, getString(R.string.main_tab_chat), this);
		addFunction(new PersonalCenterFragment(), R.drawable.main_tab_personal_focus,
				R.drawable.main_tab_personal_unfocus, getString(R.string.main_tab_personal), this);

		// 消息列表一打开主界面就加入(隐藏)，从一开始收集消息；其它页面第一次选中时才加入
		getFragmentManager().beginTransaction().add(R.id.main_tab_content, chatList).hide(chatList).commit();
	}

	/**
	 * Appends one button and its FunctionInfo; the button starts in the unfocused style.
	 */
	private void addFunction(Fragment fragment, int focusImageId, int unfocusImageId, String title,
			View.OnClickListener listener) {
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.main_tab_bottom_layout);
		FunctionInfo info = new FunctionInfo();
		info.fragment = fragment;
		info.focusImageId = focusImageId;
		info.unfocusImageId = unfocusImageId;
		info.imageView = new CustomMainBottomView(this, null);
		info.imageView.setCustomText(title);
		info.imageView.cancelBackground(unfocusImageId);
		// Tagged with the size before adding, which is exactly the index the info receives: the
		// fourth call sees size 3 and is stored at index 3.
		info.imageView.setTag(functions.size());
		info.imageView.setOnClickListener(listener);
		// Width 0 with weight 1 gives every button an equal share of the bar, so six tabs get one
		// sixth each.
		bottomLayout.addView(info.imageView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		functions.add(info);
	}

	@Override
	public void onClick(View v) {
		// Unboxes the tag set in addFunction; only buttons that use this activity as their
		// listener reach here.
		selectTabFunction((Integer) v.getTag(), null);
	}

	/**
	 * 选中Tab。bundle不为空时按参数重新创建该Tab的页面（如通讯录的title、type、teamId）。
	 * 没有页面的Tab（只有按钮的NavButtonWrapper）执行它的点击动作。
	 */
	@Override
	public void selectTabFunction(int selectTab, Bundle bundle) {
		// selectTab must be a valid index into functions, or this throws.
		FunctionInfo info = functions.get(selectTab);
		if (info.fragment == null) {
			// Runs the wrapper's own listener; the highlight and the shown page stay as they were.
			info.imageView.performClick();
			return;
		}
		// 先执行已提交的切换，isAdded()才准确
		getFragmentManager().executePendingTransactions();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < functions.size(); i++) {
			Fragment other = functions.get(i).fragment;
			// Tabs without a page and pages never added are skipped.
			if (i != selectTab && other != null && other.isAdded()) {
				transaction.hide(other);
			}
		}
		// With a bundle, the old instance is removed and replaced by a fresh one of the same class
		// with the bundle as its arguments; info keeps the new one for later selections.
		if (bundle != null) {
			if (info.fragment.isAdded()) {
				transaction.remove(info.fragment);
			}
			info.fragment = Fragment.instantiate(this, info.fragment.getClass().getName(), bundle);
		}
		// After a replacement the new instance is not added yet, so it takes the add path in the
		// same transaction as the removal.
		if (info.fragment.isAdded()) {
			transaction.show(info.fragment);
		} else {
			transaction.add(R.id.main_tab_content, info.fragment);
		}
		// commit is asynchronous; the next call's executePendingTransactions makes isAdded reflect
		// it.
		transaction.commit();

		for (int i = 0; i < functions.size(); i++) {
			FunctionInfo function = functions.get(i);
			if (i == selectTab) {
				function.imageView.setCustomMainBottomViewResource(function.focusImageId);
			} else {
				function.imageView.cancelBackground(function.unfocusImageId);
			}
		}
		// 地图页面拖动时不滑出菜单
		if (info.fragment instanceof TouchConsumer) {
			// Passing null below clears any consumer left by the previously selected tab.
			setContentTouchConsumer((TouchConsumer) info.fragment);
		} else {
			setContentTouchConsumer(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 连按两次返回键退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (CommonUtils.exitBackByTwoClick(this, keyCode)) {
				finish();
			}
			// Back is consumed even when the helper does not yet allow exit, so the base class
			// never handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 版本提示界面选择了下载
		if (requestCode == REQUEST_NEW_VERSION && resultCode == 1) {
			// Reached only for request code 1 with a result code of exactly 1; Activity.RESULT_OK
			// (-1) does not start the download.
			Intent updateIntent = new Intent();
			updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
			// Reads the static AppVersionBo.downloadLink at this moment, when the user returns.
			updateIntent.putExtra("downUrl", AppVersionBo.downloadLink);
			updateIntent.setComponent(new ComponentName(this, UpdateSoftService.class));
			startService(updateIntent);
		}
	}

	/**
	 * The untagged success and the failure callbacks do nothing, so a failed version check shows
	 * nothing.
	 */
	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// 1: 最新版本信息
		if (requestTag == 1) {
			// Only tag 1 is handled; results with other tags are ignored.
			appVersionBo.setAppVersion((ResultItem) obj);
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
	}

	@Override
	protected void onDestroy() {
		// If a newer main screen was created before this one is destroyed, context already points
		// to it, so its flag and reference are left alone.
		if (context == this) {
			getSharedPreferences(PreferencesUtils.getPreferencesName(ALIVE_PREFERENCES_PREFIX),
					Activity.MODE_PRIVATE).edit().remove(ALIVE_KEY).commit();
			context = null;
		}
		super.onDestroy();
	}
}
