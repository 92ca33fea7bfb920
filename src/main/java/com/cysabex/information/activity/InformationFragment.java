/*
 * Shows a pull-to-refresh list of industry news and a site-navigation menu with up to three top
 * entries, each of which either opens its link in WebViewActivity or expands into a list of child
 * links. InitData creates the adapter and InformationBO, registers a receiver and calls
 * getInformation, which asks the BO for a news page and for the navigation tree. News arrives in
 * onRequestServiceSuccess(Object) and goes through the handler into the adapter; navigation
 * arrives in onRequestServiceSuccess(int, Object) with tag 1 and relabels the menu. The fields
 * page, findType, maxGroupId and isRefresh feed each BO request, while siteMapBean and tab drive
 * the menu click handlers. Title entries hide or show a TeamInformationFragment above the list.
 */
package com.cysabex.information.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.activity.WebViewActivity;
import com.cysabex.common.base.BaseClickListener;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.information.adapter.InformationAdapter;
import com.cysabex.information.adapter.InformationSiteMapAdapter;
import com.cysabex.information.bean.InformationGroupBean;
import com.cysabex.information.bean.InformationSiteMapBean;
import com.cysabex.information.bo.InformationBO;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.menu.activity.BaseMenuFragment;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 */
public class InformationFragment extends BaseMenuFragment implements ZListView.IXListViewListener, View.OnClickListener,
		BaseService.ServiceListener, AdapterView.OnItemClickListener{

	/*************** 获取资控件 ****************/
	private ZListView mListView = null;
	
	/**
	 * Every group shown so far: cleared before a response is added while isRefresh is false, and
	 * added to once isRefresh has been set by a pull; the whole list is then sent to the handler.
	 */
	private List<InformationGroupBean> dataLists = null;
	private InformationAdapter informationAdapter = null;

	/**
	 * Created in InitData; getInformation and the receiver both call it, so neither may run before
	 * InitData.
	 */
	private InformationBO informationBo = null;
	/**
	 * Created on the first click of the second title entry, then only hidden or shown, so one
	 * instance is reused.
	 */
	private TeamInformationFragment teamFragment = null;
	
	//加载列表
	private List<InformationGroupBean> infoList;
	//已加载的最大id
	private int maxGroupId;
	//判断是否下拉或者上拉
	private boolean isRefresh;

	//顶部标示和底部列表
	private ImageView menu_imgright;
	private LinearLayout menu_imgleft;
	private LinearLayout menu_layout;
	private View information_menu_bottom_background;
	
	//导航条1，2，3
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	
	//标识显示的列表，记录显示的id
	private LinearLayout child1;
	private LinearLayout child2;
	private LinearLayout child3;
	
	//列表
	private ListView lisview1;
	private ListView lisview2;
	private ListView lisview3;
	
	//列表adapter
	private InformationSiteMapAdapter adapter1;
	private InformationSiteMapAdapter adapter2;
	private InformationSiteMapAdapter adapter3;
	
	//站点关键字
	private TextView parent1,parent2,parent3;
	//站点导航列表
	private ArrayList<InformationSiteMapBean> siteMapBean;
	//标识站点列表是否展开
	private boolean tabOne,tabTwo,tabThree;
	/**
	 * Which parent (1 to 3) was last expanded or opened, or -1 before any; onItemClick uses it to
	 * choose whose child list a clicked position indexes.
	 */
	private int tab = -1;
	//站点链接地址
	private String url;

	/**
	 * Each pull moves to the next page and switches to findType 2 with isRefresh set, so the
	 * response is appended to dataLists rather than replacing it. Example: the first load sends
	 * page 1, type 1; the first pull sends page 2, type 2, with the maxGroupId taken from the
	 * first load.
	 */
	@Override
	public void onRefresh() {
		page ++;
		findType = 2;
		isRefresh = true;
		getInformation();
	}

	@Override
	public void onLoadMore() {
	}

	//行业资讯列表
	private int findType = 1;
	/**
	 * Page number passed to the BO, starting at 1 and raised by one on each pull.
	 */
	private int page =1;
	
	@Override
	protected int setContentView() {
		return R.layout.information_main;
	}

	@Override
	protected void initView(View view) {

		//顶部
		menu_imgright = (ImageView) view.findViewById(R.id.information_menu_imgright);
		menu_imgleft = (LinearLayout) view.findViewById(R.id.information_menu_imgleft);
		menu_layout = (LinearLayout) view.findViewById(R.id.information_menu_layout);
		information_menu_bottom_background = view.findViewById(R.id.information_menu_bottom_background);
		
		//导航条
		layout1 = (LinearLayout) view.findViewById(R.id.linear_layout1);
		layout2 = (LinearLayout) view.findViewById(R.id.linear_layout2);
		layout3 = (LinearLayout) view.findViewById(R.id.linear_layout3);
		
		child1 = (LinearLayout) view.findViewById(R.id.menu_child1);
		child2 = (LinearLayout) view.findViewById(R.id.menu_child2);
		child3 = (LinearLayout) view.findViewById(R.id.menu_child3);
		
		lisview1 = (ListView) view.findViewById(R.id.menu_lisview1);
		lisview2 = (ListView) view.findViewById(R.id.menu_lisview2);
		lisview3 = (ListView) view.findViewById(R.id.menu_lisview3);
		//父标题
		parent1 = (TextView) view.findViewById(R.id.menu_parent1);
		parent2 = (TextView) view.findViewById(R.id.menu_parent2);
		parent3 = (TextView) view.findViewById(R.id.menu_parent3);
		//listview,mListView
		mListView = (ZListView) view.findViewById(R.id.vl_information_list);
		mListView.setVisibility(View.VISIBLE);
		// Only pull-down refresh is switched on, and this fragment receives the refresh callbacks.
		ViewUtils.setListViewHeight(mListView);
		mListView.setDivider(null);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setXListViewListener(this);

		//顶部点击触发
		menu_imgleft.setOnClickListener(this);
		menu_imgright.setOnClickListener(this);
		parent1.setOnClickListener(this);
		parent2.setOnClickListener(this);
		parent3.setOnClickListener(this);
		//listview点击事件
		lisview1.setOnItemClickListener(this);
		lisview2.setOnItemClickListener(this);
		lisview3.setOnItemClickListener(this);

		clearTitleContent();
	}

	@Override
	protected void InitData() {

		dataLists = new ArrayList<InformationGroupBean>();
		informationAdapter = new InformationAdapter(getActivity(), handler);
		// The adapter is given the handler; that handler's case 20 starts
		// InformationDetailsActivity with the message's data bundle.
		mListView.setAdapter(informationAdapter);

		informationBo = new InformationBO(getActivity(), this);

		//注册广播
		regiestBroadCast();
		
		// First load, with page 1, findType 1, maxGroupId 0 and isRefresh false.
		getInformation();

	}

	/**注册站点广播*/
	private void regiestBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("navigation_broad");
		broadCast = new NavigationBroadCase();
		getActivity().registerReceiver(broadCast, filter);
	}

	@Override
	protected void setListener() {
		/*************** 添加右侧布局 *****************/
		setTitleRightListener(2, null);
		// The cast needs the host activity to be MainTabCarActivity, or a click throws
		// ClassCastException.
		setTitleLeftListener(R.drawable.common_menu_bged, new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				((MainTabCarActivity) getActivity()).openMenu(0);
			}
		});
		
		// With no title array, no title entries are added. If reading an entry throws, the
		// exception is printed and the entries after it are skipped.
		TypedArray array = getTitleName();
		if (array != null) {
			try {
				// First entry brings the news list back by hiding the team fragment; if that
				// fragment was never made, an empty transaction is committed.
				addTitleContent(array.getString(0), new BaseClickListener() {
					
					@Override
					public void onClick(View v) {
						FragmentManager fragmentmanager = getActivity().getFragmentManager();
						FragmentTransaction transaction = fragmentmanager.beginTransaction();
						if (teamFragment != null) {
							transaction.hide(teamFragment);

						}
						transaction.commit();
					}
				});
				// The second entry exists only when the app type is not CLIENTC; it creates the
				// team fragment in R.id.content_information on first use and shows it after that.
				if(AppBean.AppType.CLIENTC != CysaBexApp.getAppType()){
					addTitleContent(array.getString(1), new BaseClickListener() {
						
						@Override
						public void onClick(View v) {
							FragmentManager fragmentmanager = getActivity().getFragmentManager();
							FragmentTransaction transaction = fragmentmanager.beginTransaction();
							if (teamFragment != null) {
								transaction.show(teamFragment);

							} else {
								teamFragment = new TeamInformationFragment();
								transaction.add(R.id.content_information, teamFragment);
							}
							transaction.commit();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取资讯函数
	 */
	private void  getInformation(){

		informationBo.getIndustryInformation(page,findType,maxGroupId,isRefresh);
		informationBo.getSiteNavigation();
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// The refresh indicator is stopped first, so it also stops when the result is empty.
		mListView.stopRefresh();
		if (!isRefresh) {
			dataLists.clear();
		}

		List<InformationGroupBean> showList = (List<InformationGroupBean>) obj;
		// An empty page switches pull refresh off and shows an all-loaded toast; nothing in this
		// fragment switches it back on.
		if (showList.size() == 0 ) {
			mListView.setPullRefreshEnable(false);
			CommonUtils.showToast(getActivity(), getResources().getString(R.string.data_already_all_upload));
		} else {
			// The first item's group id is parsed with Integer.valueOf and passed on the next
			// request; a non-numeric id throws NumberFormatException.
			maxGroupId = Integer.valueOf(showList.get(0).getNewsGroupId());
			dataLists.addAll(showList);
			// Message what 0: the handler stores the list as infoList and pushes it into the
			// adapter.
			sendHandlerMessage(handler, 0, dataLists);

		}

	}
	/**
	 * 获取客户端别选择信息
	 */
	private TypedArray getTitleName(){
		// Picks the C or SM title array by app type; it returns null if the resource is missing.
		TypedArray array = null;
		try {
			if(AppBean.AppType.CLIENTC == CysaBexApp.getAppType()){
				array = getResources().obtainTypedArray(R.array.information_role_select_c);
			}else{
				array = getResources().obtainTypedArray(R.array.information_role_select_sm);
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return array;
	}

	@Override
	public void onClick(View v) {
		// Opening the menu: the panel and its background scale in horizontally from 0 to full
		// width, pivoting on their right edge, over 500. The left button slides in from one own
		// width to the right, while its vertical offset stays at one own height for the whole run.
		if(v.getId() == R.id.information_menu_imgright){
			//处理站点编辑事件，动画
			menu_layout.setVisibility(View.VISIBLE);
			information_menu_bottom_background.setVisibility(View.VISIBLE);
			menu_imgleft.setVisibility(View.VISIBLE);
			AnimationSet mAnimation = new AnimationSet(true);
	        //缩放动画  
			ScaleAnimation mScaAnimation = new ScaleAnimation(0,1,  
	                1, 1, Animation.RELATIVE_TO_SELF,  
	                1f, Animation.RELATIVE_TO_SELF,  
	                0f);     
	        mScaAnimation.setDuration(500);  
	        mAnimation.addAnimation(mScaAnimation); 
	        //向左移动动画
	        AnimationSet mAnimation1 = new AnimationSet(true);
	        TranslateAnimation mTAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
	                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
	                1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
	        mTAnimation.setRepeatCount(0);
	        mTAnimation.setDuration(500);  
	        mAnimation1.addAnimation(mTAnimation); 

	        menu_imgleft.startAnimation(mAnimation1);
	        menu_layout.startAnimation(mAnimation);
	        information_menu_bottom_background.startAnimation(mAnimation);
	        menu_imgright.setVisibility(View.GONE);
		}else if(v.getId() == R.id.information_menu_imgleft){
			//处理站点编辑退出事件
			AnimationSet mAnimation = new AnimationSet(true);
	        //缩放动画  
			ScaleAnimation mScaAnimation = new ScaleAnimation(1,0,  
	                1, 1, Animation.RELATIVE_TO_SELF,  
	                1f, Animation.RELATIVE_TO_SELF,  
	                0f);     
	        mScaAnimation.setDuration(500);  
	        mAnimation.addAnimation(mScaAnimation); 
			menu_layout.startAnimation(mAnimation);
			information_menu_bottom_background.startAnimation(mAnimation);
			addHide();
			menu_layout.setVisibility(View.GONE);
			menu_imgleft.setVisibility(View.GONE);
			information_menu_bottom_background.setVisibility(View.GONE);
			menu_imgright.setVisibility(View.VISIBLE);
		}else if(v.getId() == R.id.menu_parent1){
			//处理点击parent1事件
			if(!tabOne){
				tab = 1;
				// siteMapBean must already hold at least one entry, which means a tag-1 response
				// has arrived.
				if(siteMapBean.get(0).getChildrenNavigationList().size() == 0){
					Bundle bundle = new Bundle();
					url = siteMapBean.get(0).getLinkUrl();
					if(!url.contains("http")){
						url = "http://"+url;
					}
					bundle.putString("url", url);
    				ActivityUtils.startActivity(getActivity(),WebViewActivity.class, bundle);
					tabOne = false;
				}else{
					if(adapter1 == null){
						adapter1 = new InformationSiteMapAdapter(getActivity(), siteMapBean.get(0).getChildrenNavigationList());
						lisview1.setAdapter(adapter1);
					}else{
						adapter1.setList(siteMapBean.get(0).getChildrenNavigationList());
						adapter1.notifyDataSetChanged();
					}
					tabOne = true;
					addHide();
					child1.setVisibility(View.VISIBLE);
				}
			}else{
				tabOne = false;
				addHide();
			}
		}else if(v.getId() == R.id.menu_parent2){
			//处理点击parent2事件
			if(!tabTwo){
				tab = 2;
				if(siteMapBean.get(1).getChildrenNavigationList().size() == 0){
					Bundle bundle = new Bundle();
    				url = siteMapBean.get(1).getLinkUrl();
    				if(!url.contains("http")){
    					url = "http://"+url;
    				}
    				bundle.putString("url", url);
    				ActivityUtils.startActivity(getActivity(),WebViewActivity.class, bundle);
					tabTwo = false;
				}else{
					if(adapter2 == null){
						adapter2 = new InformationSiteMapAdapter(getActivity(), siteMapBean.get(1).getChildrenNavigationList());
						lisview2.setAdapter(adapter2);					}else{
							adapter2.setList(siteMapBean.get(1).getChildrenNavigationList());
							adapter2.notifyDataSetChanged();
					}
					tabTwo = true;
					addHide();
					child2.setVisibility(View.VISIBLE);
				}
			}else{
				tabTwo = false;
				addHide();
			}
		}else if(v.getId() == R.id.menu_parent3){
			//处理点击parent3事件
			if(!tabThree){
				tab = 3;
				if(siteMapBean.get(2).getChildrenNavigationList().size() == 0){
					Bundle bundle = new Bundle();
    				url = siteMapBean.get(2).getLinkUrl();
    				if(!url.contains("http")){
    					url = "http://"+url;
    				}
    				bundle.putString("url", url);
    				ActivityUtils.startActivity(getActivity(),WebViewActivity.class, bundle);
					tabThree = false;
				}else{
					if(adapter3 == null){
						adapter3 = new InformationSiteMapAdapter(getActivity(), siteMapBean.get(2).getChildrenNavigationList());
						lisview3.setAdapter(adapter3);
					}else{
						adapter3.setList(siteMapBean.get(2).getChildrenNavigationList());
						adapter3.notifyDataSetChanged();
					}
					tabThree = true;
					addHide();
					child3.setVisibility(View.VISIBLE);
				}
			}else{
				tabThree = false;
				addHide();
			}
		}
	}




	@Override
	public void onRequestServiceSuccess(int requestTag, Object datas) {
		// 1: 站点导航请求
		if(1 == requestTag){
			//获取到站点的总关键字
			siteMapBean = (ArrayList<InformationSiteMapBean>)datas;
			tabOne = false;tabTwo = false;tabThree = false;
			addHide();
			setAdapter();
		}

	}

	/**
	 * Labels up to the first three entries and sets visibility by count: 1 entry shows only
	 * layout1, 2 entries show layout1 and layout2, and 3 or more show all three, with extra
	 * entries ignored. An empty list leaves visibility unchanged.
	 */
	private void setAdapter() {
		for(int i=0;i<siteMapBean.size();i++){
			if(i == 0){
				parent1.setText(siteMapBean.get(i).getNavigationName());
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
			}else if(i==1){
				parent2.setText(siteMapBean.get(i).getNavigationName());
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.GONE);
			}else if(i == 2){
				parent3.setText(siteMapBean.get(i).getNavigationName());
				layout3.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// On failure, pull refresh is switched off as well as stopped.
		mListView.setPullRefreshEnable(false);
		mListView.stopRefresh();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {


		public void handleMessage(Message msg) {
			// Messages with what below 20 carry a news list in obj; what 20 carries a bundle in
			// its data.
			if(msg.what<20){
				infoList = (List<InformationGroupBean>) msg.obj;
			}
			switch (msg.what) {
			case 0:
				informationAdapter.pushItems(infoList);
				break;
			case 20:
				bundle = msg.getData();
				ActivityUtils.startActivity(getActivity(), InformationDetailsActivity.class, bundle);
				break;

			}

		};
	};
	//关闭布局
	private void addHide(){
		// Hides the three child lists but leaves the tabOne, tabTwo and tabThree flags as they
		// are.
		child3.setVisibility(View.GONE);
		child1.setVisibility(View.GONE);
		child2.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The clicked position indexes the child list of the parent given by tab; while tab is
		// still -1 the url stays empty and the toast shows instead.
		String url = "";
		if(tab == 1){
			url = siteMapBean.get(0).getChildrenNavigationList().get(arg2).getLinkUrl();
		}else if(tab == 2){
			url = siteMapBean.get(1).getChildrenNavigationList().get(arg2).getLinkUrl();
		}else if(tab == 3){
			url = siteMapBean.get(2).getChildrenNavigationList().get(arg2).getLinkUrl();
		}
		if(TextUtils.isEmpty(url)){
			CommonUtils.showToast(getActivity(), getResources().getString(R.string.url_for_null));
		}else{
			Bundle bundle = new Bundle();
			// Same http prefix rule as the parent clicks.
			if(!url.contains("http")){
				url = "http://"+url;
			}
			bundle.putString("url", url);
			ActivityUtils.startActivity(getActivity(),WebViewActivity.class, bundle);
		}
	}
	
	private NavigationBroadCase broadCast;
	
	/**
	 * Reloads only the navigation tree, not the news list, when a navigation_broad broadcast
	 * arrives.
	 */
	private class NavigationBroadCase extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if("navigation_broad".equals(action)){
				informationBo.getSiteNavigation();
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in regiestBroadCast.
		getActivity().unregisterReceiver(broadCast);
	}

}
