/*
 * Shows the team information list in a pull-to-refresh list with load-more turned off. InitData
 * builds the adapter and requests page 1 with findType 1. Each pull raises the page, switches
 * findType to 2, sets isRefresh and sends the stored maxGroupId. Results are appended to
 * dataLists, or replace it on a non-refresh load, and reach the adapter through handler message 0.
 * The adapter posts message 20 with a Bundle when an item is opened, and the handler starts
 * InformationDetailsActivity with that Bundle plus a "team" flag.
 */
package com.cysabex.information.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.information.adapter.InformationAdapter;
import com.cysabex.information.bean.InformationGroupBean;
import com.cysabex.information.bo.InformationBO;
import com.cysabex.menu.activity.BaseMenuFragment;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>Title:TeamInformationFragment</p>
 * <p>Description:团队资讯动态列表界面</p>
 */
public class TeamInformationFragment extends BaseMenuFragment implements ZListView.IXListViewListener,
View.OnClickListener ,BaseService.ServiceListener{
		
	private LinearLayout linearLayout;//首次进入加载布局
	
	private ZListView teamListView;	//团队资讯listview	
	private List<InformationGroupBean> dataLists = null;
	private InformationAdapter informationAdapter = null;
	
	private InformationBO informationBo = null;	
	
	/**
	 * 1 for the first load and 2 after any pull, passed unchanged to getTeamInformation.
	 */
	private int findType = 1; // 查询类型
		
	private int page = 1; // 当前页码
	
	/**
	 * Parsed from the first item's newsGroupId of the last non-empty response; it stays 0 until
	 * one arrives.
	 */
	private int maxGroupId;//最大的groupId
	
	private boolean isRefresh; //是否刷新
	
	
	@Override
	protected int setContentView() {
		return R.layout.team_fragment;
	}

	@Override
	protected void initView(View view) {
		linearLayout = (LinearLayout) view.findViewById(R.id.layout_main_head_title);
		teamListView = (ZListView) view.findViewById(R.id.team_information_list);
		
        
		// Load-more is disabled, so pull-to-refresh is the only way to fetch more.
		ViewUtils.setListViewHeight(teamListView);	
		teamListView.setDivider(null);	
		teamListView.setPullLoadEnable(false);
		teamListView.setPullRefreshEnable(true);		
		teamListView.setFooterDividersEnabled(false);
		teamListView.setHeaderDividersEnabled(false);
		teamListView.setXListViewListener(this);
	}

	@Override
	protected void InitData() {
		teamListView.setVisibility(View.VISIBLE);
		linearLayout.setVisibility(View.GONE);
		dataLists = new ArrayList<InformationGroupBean>();
		// The adapter gets the handler so it can post message 20 when an item is opened.
		informationAdapter = new InformationAdapter(getActivity(),handler);
		teamListView.setAdapter(informationAdapter);

		informationBo = new InformationBO(getActivity(), this);		
		getInformation();
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Codes below 20 are treated as carrying a list in obj; code 20 carries its data in
			// the Bundle instead.
			if (msg.what < 20) {
				infoList = (List<InformationGroupBean>) msg.obj;
			}
			
			switch (msg.what) {
			case 0:
				informationAdapter.pushItems(infoList);
				break;
			case 20:
				bundle = msg.getData();
				bundle.putBoolean("team", true);
				ActivityUtils.startActivity(getActivity(),InformationDetailsActivity.class, bundle);
				break;
			default:
				break;
			}
		};
	};
	List<InformationGroupBean> infoList;
	
	@Override
	public void onRefresh() {
		// Each pull advances the page. For example, the first pull sends page 2 with findType 2
		// and isRefresh true. isRefresh is never set back to false, so every later response
		// appends.
		page += 1;
		findType = 2;
		isRefresh = true;
		getInformation();
	}

	@Override
	public void onLoadMore() {

	}
	
	/**
	 * 获取网络数据
	 */
	private void getInformation() {
		informationBo.getTeamInformation(page,findType,maxGroupId,isRefresh);
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		teamListView.stopRefresh();
		
		// On the first load the list is cleared; on a refresh the new items are added to what is
		// already shown.
		if(!isRefresh)
		{
			dataLists.clear();
		}
		
		List<InformationGroupBean> showList = (List<InformationGroupBean>) obj;
		
		// An empty response disables pull-to-refresh for good, shows a toast and sends nothing to
		// the adapter.
		if(showList.size()==0)
		{
			teamListView.setPullRefreshEnable(false);
			CommonUtils.showToast(getActivity(),getResources().
					getString(R.string.data_already_all_upload));
		}else
		{
			// getNewsGroupId() must be numeric, or Integer.valueOf throws.
			maxGroupId = Integer.valueOf(showList.get(0).getNewsGroupId());
			
			dataLists.addAll(showList);
			// Sends the same dataLists object with code 0, which the handler passes to pushItems.
			sendHandlerMessage(handler, 0, dataLists);
		}
		
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception is treated like "no more data" and disables pulling. Any other
		// exception gets a parse-error toast, and in both cases the refresh spinner is stopped.
		if(e==null)
		{
			teamListView.setPullRefreshEnable(false);
		}else
		{
			CommonUtils.showToast(getActivity(), getResources().
					getString(R.string.analysis_exception));
		}
		
		
		teamListView.stopRefresh();		
	}
	
}
