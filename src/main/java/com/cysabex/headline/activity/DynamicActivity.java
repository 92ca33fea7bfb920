/*
 * Shows one user's timeline of headline posts in a pull-to-refresh expandable list, under a header
 * with a background image and an avatar. initData reads userId and userName from the launching
 * intent, then asks HeadLineListBO for the user's info (tag 14) and the first page of posts (tag
 * 8); load-more results arrive with tag 9. onRequestServiceSuccess reposts these to the handler,
 * which either appends posts to HeadLineListingDatalists or applies the background. Refresh,
 * load-more and failure handling all share page.
 */
package com.cysabex.headline.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.DownloadFileUtil;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ImageLoader;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.view.CircleImageView;
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.headline.adapter.HeadLineExpandableListAdapter;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.bo.HeadLineListBO;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态界面
 * 
 */
public class DynamicActivity extends BaseTitleActivity implements CommonMyExpandableListView.IXListViewListener,BaseService.ServiceListener{
	//界面控件
	private ImageView head_line_head_iv;//头部背景
	private CircleImageView head_portrait;//头像
	private TextView my_comment_tv;//评论
	private CommonMyExpandableListView headline_dynamic_listview;//首页、个人动态更多、头条评论、信源展示控件
	private View headline_head_relative;//头部布局
	// 可扩展View与后台交互
	private HeadLineListBO lookOverDynamicMoreBO = null;
	private int page = 1;//页数
	// 数据集
	private List<HeadLineListingBean> HeadLineListingDatalists = new ArrayList<HeadLineListingBean>();//信源数据集\头条评论数据集\个人动态更多集合\首页动态集合
	// 适配器
	private HeadLineExpandableListAdapter headLineExpandableListAdapter = null;
	// 其他
	private ImageLoader imageLoader;//加载图片的引用
	private String userName;//用户名
	private String userId;//用户id
	private UserInfoBean userinfo;//用户对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.dynamic_activity);
	}

	@Override
	protected void viewClick(View v) {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void initData() {
		// 接收从上一界面传递的数据
		Bundle data = this.getIntent().getExtras();
		// The intent must carry extras; without them data is null and this line throws.
		userId = data.getString("userId");
		userName=data.getString("userName");
		//标题
		addTitleContent(userName, null);
		
		// The avatar is loaded from the headline bucket and keyed by the user id.
		imageLoader=new ImageLoader(this, FileOssManager.OSSBucketType.HeadlineBucket);
		imageLoader.DisplayImages(userId, head_portrait, true);
		
		//用户动态集合、用户动态更多、头条评论集合的封装
		lookOverDynamicMoreBO = new HeadLineListBO(this , this);
		// Both requests go out before any reply is handled, and each reply is dispatched by its
		// own message code.
		lookOverDynamicMoreBO.getHeadLineDynamicbackground(userId);
		lookOverDynamicMoreBO.getSomeoneDynamic(userId,page);
	}

	@Override
	protected void initView() {
		// 头条评论、信源控件
		headline_dynamic_listview = (CommonMyExpandableListView) findViewById(R.id.personage_dynamic_listview);
		// Passing null removes the default group arrow.
		headline_dynamic_listview.setGroupIndicator(null);
		headline_dynamic_listview.setPullLoadEnable(false);
		headline_dynamic_listview.setPullRefreshEnable(true);
		headline_dynamic_listview.setXListViewListener(this);
		// 头部布局
		headline_head_relative = LayoutInflater.from(this).inflate(R.layout.head_line_head_view, null);
		head_line_head_iv = (ImageView) headline_head_relative.findViewById(R.id.head_line_head_iv);
		// A default drawable stays in place until setBackground downloads the user's own image.
		head_line_head_iv.setImageResource(ResourceUtils.getDrawableResourceByName("bacground"));
		head_portrait = (CircleImageView) headline_head_relative.findViewById(R.id.head_portrait);
		my_comment_tv = (TextView) headline_head_relative.findViewById(R.id.my_comment_tv);
		// 添加头布局
		headline_dynamic_listview.addHeaderView(headline_head_relative, null, true);
	}
	 
	 /**
	  * 对获取的头条数据进行处理
	  */
		protected void headLineListingData() {
			// Load-more needs a non-empty list whose size is an exact multiple of pageSizeNum;
			// with a page size of 10, 10 rows enable it and 7 disable it. The size > 0 check also
			// keeps onLoadMore's read of the last row valid.
			if(HeadLineListingDatalists != null&& HeadLineListingDatalists.size() > 0 && HeadLineListingDatalists.size() % BaseBo.pageSizeNum == 0) {
				headline_dynamic_listview.setPullLoadEnable(true);
			} 
			else {
				headline_dynamic_listview.setPullLoadEnable(false);
			}
			if(HeadLineListingDatalists != null&& HeadLineListingDatalists.size() > 0) {
				setAdapter();
			}
		}
		private void setAdapter() {
			// The adapter is built once over this same list. Later calls pass the list again and
			// notify the adapter, then both pull indicators are stopped.
			if (headLineExpandableListAdapter == null) {
				headLineExpandableListAdapter = new HeadLineExpandableListAdapter(this, HeadLineListingDatalists,userName);
				headLineExpandableListAdapter.setFlag(false);
				headline_dynamic_listview.setAdapter(headLineExpandableListAdapter);
			} else {
				headLineExpandableListAdapter.setLists(HeadLineListingDatalists);
				headLineExpandableListAdapter.notifyDataSetChanged();
			}
			headline_dynamic_listview.stopRefresh();
			headline_dynamic_listview.stopLoadMore();
		}

		/*
		 * 设置背景图
		 */
		protected void setBackground(){
			// Runs only after message 14 has set userinfo. If there is no background image object,
			// the default drawable from initView stays.
			if(userinfo.getbImageVO()!=null){
				DownloadFileUtil.getInstance().downloadImage(head_line_head_iv,userinfo.getbImageVO().getImagePath(), FileOssManager.OSSBucketType.OthersBucket);
			}
		}
		
	//消息接收处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:// 个人动态集合
				// Page 1 comes from the first load or a refresh, so old rows are replaced. Later
				// pages are appended.
				if (page == 1) {
					HeadLineListingDatalists.clear();
				}
				HeadLineListingDatalists.addAll((List<HeadLineListingBean>) msg.obj);
				headLineListingData();
				break;
			case 14:// 用户信息（动态背景）
				userinfo=(UserInfoBean) msg.obj;
				setBackground();
				break;
			default:
				break;
			}
		}
	};

	private boolean mRefreshing = false;// 是否正在刷新
	private boolean mLoadingMore = false;// 是否正在加载更多

	@Override
	public void onRefresh() {
		if (!mRefreshing) {
			mRefreshing = true;
			page = 1;
			lookOverDynamicMoreBO.getSomeoneDynamic(userId, page);
			mRefreshing = false;
		}
	}

	@Override
	public void onLoadMore() {
		if (!mLoadingMore) {
			mLoadingMore = true;
			//得到数据集中最后一条数据
			HeadLineListingBean headLineListingBean=HeadLineListingDatalists.get(HeadLineListingDatalists.size()-1);
			//最小编号
			String minID=headLineListingBean.getHeadLineID();
			//加载更多
			lookOverDynamicMoreBO.getDynamicMore(userId, ++page,minID);
			mLoadingMore = false;
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if(requestTag == 8){// 个人动态集合
			Message message=handler.obtainMessage();
			message.what=8;
			message.obj=obj;
			message.sendToTarget();
		}else if (requestTag==9) { //个人动态更多
			Message message = handler.obtainMessage();
			message.what = 8;
			message.obj = obj;
			message.sendToTarget();
		}else if(requestTag==14){//设置动态背景
			Message message=handler.obtainMessage();
			message.what=14;
			message.obj=obj;
			message.sendToTarget();
		}else if (requestTag==311) {
			DialogUtils.showTipDialog(this, getString(R.string.no_power_showfriend_headlines));
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// With nothing loaded, an adapter over the empty list is attached so the pull indicators
		// are stopped.
		if(HeadLineListingDatalists.size()==0){
			setAdapter();
		}
		// A null exception is treated as no more data. Page is rolled back so the next load-more
		// requests the same page: a failure at page 3 leaves page at 2, and the next pull asks for
		// 3 again.
		if(e==null){//没有数据上传
			CommonUtils.showToast(this, getResources().getString(R.string.data_already_all_upload));
			if (page == 1) {
				page=1;
			} else {
				page--;
			}
			headline_dynamic_listview.stopRefresh();
			headline_dynamic_listview.stopLoadMore();
		}else{
			// The error path re-binds the current rows and stops both indicators before the toast.
			setAdapter();
			CommonUtils.showToast(this, getResources().getString(R.string.analysis_exception));
			if (page == 1) {
				page=1;
			} else {
				page--;
			}
			headline_dynamic_listview.stopRefresh();
			headline_dynamic_listview.stopLoadMore();
		}
	}

}
