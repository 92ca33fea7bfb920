/*
 * Shows one headline's details in a pull-to-refresh expandable list with forward, praise, comment
 * and share buttons underneath. initData reads "headlineId" and "groupPosition" from the intent
 * extras and asks HeadLineListBO for the details. A success callback with tag 11 is posted to
 * handler, which refills HeadLineListingDatalists and binds or refreshes the adapter. viewClick
 * acts on the first list item: forward gathers its cached large images and opens
 * PublishHeadLineActivity, praise and comment go to a registered PraiseCommentCallBack, and share
 * opens a share popup. A 150 result from the publish screen is passed back to this activity's
 * caller as 250.
 */
package com.cysabex.headline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.updateshare.SharePupupWindow;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.headline.adapter.HeadLineDetailsExpandableListAdapter;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.bo.HeadLineListBO;
import com.cysabex.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HeadLineDetailsActivity extends BaseTitleActivity implements
		CommonMyExpandableListView.IXListViewListener, BaseService.ServiceListener, View.OnClickListener {

	private  CommonMyExpandableListView commonMyExpandableListView;
	private  ThemeImageView details_transpond;
	private ThemeImageView details_praise;
	private  ThemeImageView details_comment;
	private ThemeImageView details_share;

	/**
	 * The adapter is built on this list object, so handler clears and refills it in place instead
	 * of replacing it; a new list would leave the adapter showing stale rows.
	 */
	private List<HeadLineListingBean> HeadLineListingDatalists = new ArrayList<HeadLineListingBean>();
	private HeadLineDetailsExpandableListAdapter headLineDetailsExpandableListAdapter=null;
	private String headLineId;
	/**
	 * Read from the extras and handed unchanged to the adapter constructor.
	 */
	private int groupPosition;
	private HeadLineListBO headLineDetailsBO=null;
	 /**
	  * viewClick calls this without a null check for the praise and comment buttons, so it must be
	  * registered before either is tapped.
	  */
	 private PraiseCommentCallBack myPraiseCommentCallBack;
	 
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setMainContentView(R.layout.commondynamic_detail);
	}

	public interface PraiseCommentCallBack{
		    void praiseCommentOnClickListener(int position,View v);
	}


	public void setPraiseCommentOnClickListener(PraiseCommentCallBack myPraiseCommentCallBack){
		this.myPraiseCommentCallBack=myPraiseCommentCallBack;
	}

	/**
	 * Needs details_praise, which only initView assigns.
	 */
	public void setPraiseImageResource(int rsourseId){
		   details_praise.setThemeImageSource(rsourseId);
	}


	@Override
	protected void setListener() {
		details_transpond.setOnClickListener(this);
		details_praise.setOnClickListener(this);
		details_comment.setOnClickListener(this);
		details_share.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		addTitleContent(getResources().getString(R.string.headlines_details), null);
		// getExtras returns null when the intent carries no extras, so the starting screen must
		// always supply both keys.
		Bundle bundle=getIntent().getExtras();
		headLineId=bundle.getString("headlineId");
		groupPosition=bundle.getInt("groupPosition");
		headLineDetailsBO=new HeadLineListBO(this, this);
	    headLineDetailsBO.getHeadLineDetailsData(headLineId);
		
	}

	@Override
	protected void initView() {
		commonMyExpandableListView=(CommonMyExpandableListView)findViewById(R.id.dynamic_detail);
		details_transpond=(ThemeImageView) findViewById(R.id.dynamic_deteils_forward);
		details_praise=(ThemeImageView) findViewById(R.id.dynamic_deteils_agreen);
		details_comment=(ThemeImageView) findViewById(R.id.dynamic_deteils_comment);
		details_share=(ThemeImageView) findViewById(R.id.dynamic_deteils_share);
		
		details_transpond.setThemeImageSource(R.drawable.more_forward_circle);// 转发
		details_praise.setThemeImageSource(R.drawable.more_agreen_circle);// 点赞
		details_comment.setThemeImageSource(R.drawable.more_comment_circle);// 评论
		details_share.setThemeImageSource(R.drawable.more_share_circle);// 分享按钮
		commonMyExpandableListView.setGroupIndicator(null);
		// Only pull-down refresh is on, which is why onLoadMore can stay empty.
		commonMyExpandableListView.setPullRefreshEnable(true);
		commonMyExpandableListView.setPullLoadEnable(false);
		commonMyExpandableListView.setPullUpEnable(false);
		commonMyExpandableListView.setXListViewListener(this);
		commonMyExpandableListView.setBackgroundDrawable(null);
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper, and
	 * adapter updates run there rather than on the service callback's thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				List<HeadLineListingBean> result=(List<HeadLineListingBean>) msg.obj;
				// If the service hands back this very list, clear() would empty the source before
				// addAll, leaving no rows; the identity check skips the copy in that case.
				if (result != null && result != HeadLineListingDatalists) {
					HeadLineListingDatalists.clear();
					HeadLineListingDatalists.addAll(result);
				}
				successDetailsData();
				break;
			default:
				break;
			}
		};
	};

	protected void successDetailsData() {
		if (HeadLineListingDatalists != null) {
			setAdapter();
		}
	}

	/**
	 * The first call creates the adapter on the shared list; later calls only notify it. Either
	 * way the pull-to-refresh header is stopped.
	 */
	private void setAdapter() {
		
		if (headLineDetailsExpandableListAdapter == null) {
			headLineDetailsExpandableListAdapter = new HeadLineDetailsExpandableListAdapter(
					this, HeadLineListingDatalists, groupPosition);
			commonMyExpandableListView.setAdapter(headLineDetailsExpandableListAdapter);
		} else {
			headLineDetailsExpandableListAdapter.notifyDataSetChanged();
		}
		commonMyExpandableListView.stopRefresh();
	}
	protected void viewClick(View view) {
		// Forward needs the adapter's bitmapUtils and every action reads item 0, so nothing
		// happens until data has arrived.
		if (HeadLineListingDatalists.isEmpty() || headLineDetailsExpandableListAdapter == null) {
			return;
		}
		if (view.getId() == R.id.dynamic_deteils_forward) {// 转发
			ArrayList<String> imagePathList=new ArrayList<String>();
			HeadLineListingBean headlineBean=HeadLineListingDatalists.get(0);
			// Every image must already be in the disk cache at its large-image path. Example: with
			// three images and the second not cached, a toast is shown and no screen is opened,
			// even though the first was found.
			for(int i=0;i<headlineBean.getHeadLineImages().size();i++){
				ImageBean imageBean=headlineBean.getHeadLineImages().get(i);
				String imgUrl=imageBean.getImagePath();
				String bigImgUrl= FileUtils.getDownLoadBigImagePath(imgUrl);
				File file=headLineDetailsExpandableListAdapter.bitmapUtils.getBitmapFileFromDiskCache(bigImgUrl);
				if(file==null){
					showToast(getResources().getString(R.string.please_click_preview_image));
					return;
				}else{
					String imgLocalPath=file.getAbsolutePath();
					imagePathList.add(imgLocalPath);
				}
			}
			Bundle bundle=new Bundle();
			bundle.putString("content", headlineBean.getHeadLinePublishContent());
			bundle.putStringArrayList("imagePathList", imagePathList);
			// Request code 50 is the one onActivityResult checks.
			ActivityUtils.startActivityForResult(HeadLineDetailsActivity.this,PublishHeadLineActivity.class,bundle,50);
		}
		if (view.getId() == R.id.dynamic_deteils_agreen) {// 赞
			// Praise passes 1 with no view; comment passes 2 with the tapped button, so the
			// callback tells them apart by the first argument.
			myPraiseCommentCallBack.praiseCommentOnClickListener(1, null);
		}
		if (view.getId() == R.id.dynamic_deteils_comment) {// 评论
			myPraiseCommentCallBack.praiseCommentOnClickListener(2, view);
		} 
		if (view.getId() == R.id.dynamic_deteils_share) {// 分享
			showShare();
		}
	}
	
	private void showShare(){
		// The popup is anchored on the share button; its link is NETWORK_URL_INTER() plus
		// "/headlineShareDetails/" plus the first item's id.
		SharePupupWindow sharePupupWindow = new SharePupupWindow(
				HeadLineDetailsActivity.this, details_share, 0, null);
		sharePupupWindow.setWebURL(CysaBexConstant.NETWORK_URL_INTER()
				+ "/headlineShareDetails/" + HeadLineListingDatalists.get(0).getHeadLineID());
		sharePupupWindow.setWebTitle(HeadLineListingDatalists.get(0).getHeadLinePublishUserName()+getResources().getString(R.string.of_line));
		sharePupupWindow.setDescription(HeadLineListingDatalists.get(0).getHeadLinePublishContent());
		sharePupupWindow.setResourceId(ResourceUtils.getDrawableResourceByName("share_out_icon"));
		
	}

	@Override
	public void onRefresh() {
		// The flag is cleared as soon as getHeadLineDetailsData returns, so it only blocks
		// re-entry during that call, not while a result is still pending.
		if (!mRefreshing) {
			mRefreshing = true;
			headLineDetailsBO.getHeadLineDetailsData(headLineId);
			mRefreshing = false;
		}
	}

	@Override
	public void onLoadMore() {
		
	}
	
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;

	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	// 返回数据
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Only tag 11 is handled; the result is handed to handler so the list and adapter change
		// on its thread.
		if (requestTag == 11) {
			Message message = handler.obtainMessage();
			message.what = 11;
			message.obj = obj;
			message.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception and a real one show different toasts; only a real one rebinds the
		// adapter with the current list first. Both stop the refresh header.
		if (e == null) {
			CommonUtils.showToast(this, getResources().getString(R.string.data_already_all_upload));
			commonMyExpandableListView.stopRefresh();
		} else {
			 setAdapter();
			CommonUtils.showToast(this, getResources().getString(R.string.analysis_exception));
			commonMyExpandableListView.stopRefresh();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair 50/150 is answered, by setting result 250 with the same data; any other
		// result is ignored.
		if(requestCode==50&&resultCode==150){
			setResult(250, data);
		}
	}

}
