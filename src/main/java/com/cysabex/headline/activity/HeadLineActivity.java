/*
 * The headline home page: a header with a background image and the user's own avatar, above a
 * pull-to-refresh expandable list of posts. initData reads a UserInfoBean from the extras, shows
 * the background from a local file or a download, loads the avatar, and asks HeadLineListBO for
 * the first page. First-page results (tag 2) and load-more results (tag 10) are both reposted to
 * the handler as message 2 and merged into HeadLineListingDatalists. The title and header views
 * launch the publishing, timeline and comment screens, and onActivityResult merges posts returned
 * from launched screens into the list.
 */
package com.cysabex.headline.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DownloadFileUtil;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.CircleImageView;
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.headline.adapter.HeadLineExpandableListAdapter;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.bo.HeadLineListBO;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 头条主页
 *
 */
public class HeadLineActivity extends BaseTitleActivity implements BaseService.ServiceListener,CommonMyExpandableListView.IXListViewListener{
	//界面控件
	private ImageView titleLeftIv;
	private ImageView titleRightIv;//右边加号
	private ImageView head_line_head_iv;//头部背景
	private CircleImageView head_portrait;//头像
	private TextView my_comment_tv;//评论
	private CommonMyExpandableListView headline_dynamic_listview;//首页、个人动态更多、头条评论、信源展示控件
	private View headline_head_relative;//头部布局
	// 数据集
	private List<HeadLineListingBean> HeadLineListingDatalists = new ArrayList<HeadLineListingBean>();//所有头条数据集
	// 其他变量
	private Bundle bundle;//接收从上一页面得到的数据
	private UserInfoBean userInFo;//界面对象	
	private HeadLineListBO obtainHeadLineListingBO = null;//对应首页Model
	private int page=1;
	// 可扩展View加载工具
	public HeadLineExpandableListAdapter headLineExpandableListAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.head_line_activity_layout);
	}
	
	@Override
	protected void setListener() {
		// These views are bound in initView, so this must run after it.
		titleLeftIv.setOnClickListener(this);
		titleRightIv.setOnClickListener(this);
		head_portrait.setOnClickListener(this);
		my_comment_tv.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		bundle = this.getIntent().getExtras();
		// The extras must hold a UserInfoBean under "userInFo"; otherwise a null is dereferenced
		// on the lines that follow.
		userInFo=(UserInfoBean) bundle.getSerializable("userInFo");
		//标题
		setTitleContent(getResources().getString(R.string.cysabex_usercenter_headline));
		ImageBean imageBean=userInFo.getbImageVO();
		// An existing local copy of the background is decoded directly. If there is none, the
		// image is downloaded by its remote path. A null image object leaves the default drawable
		// from initView.
		if(imageBean!=null){
			if(imageBean.getImageLocalPath()!=null&&new File(imageBean.getImageLocalPath()).exists()){
				head_line_head_iv.setImageBitmap(BitmapFactory.decodeFile(imageBean.getImageLocalPath()));
			}else{
				DownloadFileUtil.getInstance().downloadImage(head_line_head_iv,userInFo.getbImageVO().getImagePath(), FileOssManager.OSSBucketType.OthersBucket);
			}
		}
		//博主头像
		head_portrait.setImageBitmap(UserHeadImageService.getInstance().getSelfNewHeadImage(this, handler));
		obtainHeadLineListingBO=new HeadLineListBO(this ,this);
		// The first load passes false as the last argument, while onRefresh passes true.
		obtainHeadLineListingBO.obtainHeadLineListingData(page,10,false);
	}

	@Override
	protected void initView() {
		titleLeftIv = (ImageView) findViewById(R.id.iv_head_title_left);
		titleRightIv = (ImageView) findViewById(R.id.iv_head_title_right);
		// The right title button is made visible with a camera icon; viewClick uses it to open the
		// publishing screen.
		titleRightIv.setVisibility(View.VISIBLE);
		titleRightIv.setImageResource(ResourceUtils.getDrawableResourceByName("chatdialogue_camera"));
		//头条评论、信源控件
		headline_dynamic_listview=(CommonMyExpandableListView)findViewById(R.id.headline_dynamic_listview);
		headline_dynamic_listview.setGroupIndicator(null);
		headline_dynamic_listview.setPullLoadEnable(false);
		headline_dynamic_listview.setPullRefreshEnable(true);
		headline_dynamic_listview.setXListViewListener(this);
		//头部布局
		headline_head_relative=LayoutInflater.from(this).inflate(R.layout.head_line_head_view,null);
		head_line_head_iv =(ImageView) headline_head_relative.findViewById(R.id.head_line_head_iv);
		head_line_head_iv.setImageResource(ResourceUtils.getDrawableResourceByName("bacground"));
		head_portrait=(CircleImageView) headline_head_relative.findViewById(R.id.head_portrait);
		my_comment_tv=(TextView) headline_head_relative.findViewById(R.id.my_comment_tv);
		//添加头布局
		headline_dynamic_listview.addHeaderView(headline_head_relative,null,true);
	}

	@Override
	protected void viewClick(View v) {
		if (v.getId() == R.id.iv_head_title_left) {
			finish();
		}
		if (v.getId() == R.id.iv_head_title_right) {
			// Request code 100 pairs with the result code 150 handled in onActivityResult.
			ActivityUtils.startActivityForResult(this, PublishHeadLineActivity.class, null, 100);
		}
		if (v.getId()==R.id.head_portrait) {//头像
			Bundle bundle = new Bundle();
			// Opens the timeline for the logged-in user, with that user's id and note as the title
			// name.
			bundle.putString("userId", CysaBexApp.getLoginUserId());
			bundle.putString("userName", CysaBexApp.getBaseInfo().getUsrNote());
			bundle.putSerializable("suerInFo", userInFo);
			ActivityUtils.startActivity(this, com.cysabex.headline.activity.DynamicActivity.class, bundle);
		}
		if (v.getId()==R.id.my_comment_tv) {//评论
			ActivityUtils.startActivity(this, UserCorrelationCommentActivity.class, null);
		}
	}

	 /**
	  * 对获取的头条数据进行处理
	  */
		protected void headLineListingData() {
			// Load-more is offered only for a non-empty list whose size is a multiple of
			// pageSizeNum; with a page size of 10, 20 rows enable it and 25 disable it. The
			// non-empty check also keeps onLoadMore's last-row lookup valid.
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
			// The adapter is created once over this same list. Later calls pass the list again and
			// notify the adapter, then both pull indicators are stopped.
			if (headLineExpandableListAdapter == null) {
				headLineExpandableListAdapter = new HeadLineExpandableListAdapter(this, HeadLineListingDatalists,null);
				headLineExpandableListAdapter.setFlag(true);
				headline_dynamic_listview.setAdapter(headLineExpandableListAdapter);
			} else {
				headLineExpandableListAdapter.setLists(HeadLineListingDatalists);
				headLineExpandableListAdapter.notifyDataSetChanged();
			}
			headline_dynamic_listview.stopRefresh();
			headline_dynamic_listview.stopLoadMore();
		}
	
	//消息接收处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 信源集合
				// Page 1 comes from the first load or a refresh, so existing rows are replaced.
				// Later pages are appended.
				if (page == 1) {
					HeadLineListingDatalists.clear();
				}
				HeadLineListingDatalists.addAll((List<HeadLineListingBean>) msg.obj);
				headLineListingData();
				break;
			case 3004:// 头像读取成功
				head_portrait.setImageBitmap((Bitmap)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRequestServiceSuccess(Object obj) {
		
	}
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if(requestTag == 2){//信源集合
			Message message=handler.obtainMessage();
			message.what=2;
			message.obj=obj;
			message.sendToTarget();
		}else if (requestTag==10) {//信源更多集合
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = obj;
			message.sendToTarget();
		}
	}
	@Override
	public void onRequestServiceFailed(Exception e) {
		// With nothing loaded, an adapter over the empty list is attached so the pull indicators
		// stop.
		if(HeadLineListingDatalists.size()==0){
			setAdapter();
		}
		// A null exception is treated as no more data. Page is rolled back so the next load-more
		// retries it: a failure at page 4 leaves page at 3, and the next pull asks for 4.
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

	private boolean mRefreshing = false;// 是否正在刷新
	private boolean mLoadingMore = false;// 是否正在加载更多
	@Override
	public void onRefresh() {
		if (!mRefreshing) {
			mRefreshing = true;
			page = 1;
			obtainHeadLineListingBO.obtainHeadLineListingData(page,10,true);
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
			//加载
			obtainHeadLineListingBO.obtainHeadLineListingMore(++page, minID);
			mLoadingMore = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A post returned from the publishing screen is read as the first element of the "list"
		// extra and inserted at the top.
		if (requestCode == 100&& resultCode == 150) {//发布信源
			// 获取返回的数据
			Bundle bundle = data.getBundleExtra("list");
			List<HeadLineListingBean> dataList = (List<HeadLineListingBean>) bundle.getSerializable("list");
			HeadLineListingBean headlineBean=dataList.get(0);
			HeadLineListingDatalists.add(0,headlineBean);
			setAdapter();
		}else if (requestCode == 50&&resultCode==100) {//评论(点击信源)
			//得到条目位置
			int groupPosition=data.getExtras().getInt("myGroupPosition");
			// 从集合中移除该条
			HeadLineListingDatalists.remove(groupPosition);
			headLineExpandableListAdapter.setLists(HeadLineListingDatalists);
			headLineExpandableListAdapter.notifyDataSetChanged();
		}else if (requestCode == 50&& resultCode == 250) {//评论进入评论界面(点击信源)
			// 获取返回的数据
			Bundle bundle = data.getBundleExtra("list");
			List<HeadLineListingBean> dataList = (List<HeadLineListingBean>) bundle.getSerializable("list");
			HeadLineListingBean headlineBean=dataList.get(0);
			HeadLineListingDatalists.add(0,headlineBean);
			setAdapter();
		}
	}
}
