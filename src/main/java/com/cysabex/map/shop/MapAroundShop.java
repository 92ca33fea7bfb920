/*
 * Drives the shop panel of the map screen: a rotating advertisement pager with page dots above two
 * tabs that swap the distance and rating shop list fragments. init binds the views, asks MapBo for
 * advertisement images and starts a background thread that posts a tick to the handler every 3
 * seconds to advance the pager. The image list arrives in onRequestServiceSuccess with tag 5 and
 * is passed through the handler, after which setAdvertisingAngle builds one page and one dot per
 * image. init must run before setVisibility or any click, since both use the context and fragments
 * it sets.
 */
package com.cysabex.map.shop;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.view.AutoCycleViewPager;
import com.cysabex.map.adapter.AdvertisementViewPagerAdapter;
import com.cysabex.map.bo.MapBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class MapAroundShop implements View.OnClickListener,BaseService.ServiceListener{
	private static final boolean D = true;
	private static final String TAG = MapAroundShop.class.getName();
	
	public static MapAroundShop mInstance;
	
	private Button mSurroundDistanceBt;
	private Button mSurroundEvaluationBt;
	private Button mSurroundTypeBt;
	
	private MapShopsFragement mDistanceFragment;
	private MapShopsFragement mEvaluateFragment;
	private MapShopsFragement mTypeFragment;
	
	private View mView;
	
	private Bundle mBundle = null;
	/**
	 * True until tab 1 has first been shown for the current screen; init recomputes it from the
	 * fragments already present.
	 */
	private Boolean isFirst = true;
	
	
	// 底部小点的图片  
	private LinearLayout mJiaoBiao;
	private AutoCycleViewPager mViewpager;
	private List<ImageView> mImageList;
	private TextView mEmptyTv;
	/**
	 * Index of the dot in mJiaoBiao that is currently enabled, so the page listener can disable it
	 * when another page is selected.
	 */
	private int jobIndex;
	private BitmapUtils mBitmapUtils;
	
	private Context mContext;
	
	private MapBo mapBo;

	/**
	 * Empty until the tag 5 reply is handled; while empty, setAdvertisingAngle falls back to two
	 * placeholder pages.
	 */
	private List<ImageBean> images = new ArrayList<>();

	private Thread mCycleThread;
	
	/**
	 * The instance is created on the first call and reused afterwards; init takes the fragments
	 * (and isFirst) of the screen it serves.
	 */
	public static MapAroundShop getInstance() {
		if (mInstance == null) {
			mInstance = new MapAroundShop();
		}
		return mInstance;
	}

	public void init(Context context, View view){
		mView = view;
		mContext = context;
		// The list fragments belong to the screen whose shop panel is shown: take that screen's own
		// (none yet on a new screen, which then starts again at tab 1).
		android.app.FragmentManager manager = ((Activity) context).getFragmentManager();
		mDistanceFragment = (MapShopsFragement) manager.findFragmentByTag(MapShopsFragement.DISTANCE);
		mEvaluateFragment = (MapShopsFragement) manager.findFragmentByTag(MapShopsFragement.STAR);
		// Finding neither fragment marks a fresh screen, so setVisibility will open tab 1; if
		// either exists, the tab state already on that screen is kept.
		isFirst = mDistanceFragment == null && mEvaluateFragment == null;
		initView(view);
		// Must follow initView, which looks up the buttons these two calls use.
		setLisener();
		initSelectButton();
		// Posts what=2 to the handler every 3 seconds to advance the pager. Each init call stops
		// the previous such thread and starts a new one.
		if (mCycleThread != null) {
			mCycleThread.interrupt();
		}
		mCycleThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						sleep(3000); // 3s自动滑动
						// Set on the background thread and carried to the handler in msg.obj.
						update = "123";
					} catch (InterruptedException e) {
						return;
					}
					// An interrupted sleep ends the loop without sending a message.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = update;
					msg.sendToTarget();
				}

			}
		};
		mCycleThread.start();

	}
	
	/**
	 * Opens the distance tab only on the first call after init on a fresh screen; later calls do
	 * nothing.
	 */
	public void setVisibility(){
		if(isFirst){
			isFirst = false;
			setTabSelection(1);
		}
	}
	
	private void initView(View view){
		mSurroundDistanceBt = (Button) view.findViewById(R.id.left_btn);
		mSurroundEvaluationBt = (Button) view.findViewById(R.id.right_btn);
		mEmptyTv = (TextView) view.findViewById(R.id.id_noadvertising);
		
		
		viewPager = (ViewPager) view.findViewById(R.id.advertisement_viewPager);
		mJiaoBiao = (LinearLayout) view.findViewById(R.id.jiaobiao);
		mBitmapUtils = new BitmapUtils(mContext);
		// The MapBo reports to this object, and the advertisement request starts at once, so its
		// reply can arrive any time after init.
		mapBo = new MapBo(mContext, this);
		
		mapBo.getAdvertisementImage();
		
	}
	
	private void setLisener(){
		mSurroundDistanceBt.setOnClickListener(this);
		mSurroundEvaluationBt.setOnClickListener(this);
	}
	
	private void initSelectButton(){
		mSurroundDistanceBt.setText(mContext.getString(R.string.map_shop_distance));
		mSurroundEvaluationBt.setText(mContext.getString(R.string.map_shop_evaluate));
			mSurroundDistanceBt.setVisibility(View.VISIBLE);
			mSurroundEvaluationBt.setVisibility(View.VISIBLE);
	}
	
	private void clearStatusButton() {
		// 清除按钮的激活状态
		mSurroundDistanceBt.setBackgroundResource(R.drawable.map_user_new_unfocused_right);
		mSurroundEvaluationBt.setBackgroundResource(R.drawable.map_user_new_unfocused);
		mSurroundDistanceBt.setTextColor(mContext.getResources().getColor(R.color.black));
		mSurroundEvaluationBt.setTextColor(mContext.getResources().getColor(R.color.black));
	}
	// 隐藏所有的Fragment  
	private void hideFragments(FragmentTransaction transaction) {
		// A tab never opened on this screen has no fragment, hence the null checks.
		if (mDistanceFragment != null) {
			transaction.hide(mDistanceFragment);
		}
		if (mEvaluateFragment != null) {
			transaction.hide(mEvaluateFragment);
		}
	}
	
	/**
	 * 根据传入的index参数来设置选中的tab页
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearStatusButton();
		// Both fragments are hidden first, so after commit only the selected tab's fragment is
		// visible.
		FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
		hideFragments(transaction);
		// Each fragment gets its own arguments (one shared bundle would turn the distance list into "star").
		mBundle = new Bundle();
		switch (index) {
		case 1:
			mSurroundDistanceBt.setBackgroundResource(R.drawable.relationship_user_new_theme);
			mSurroundDistanceBt.setTextColor(mContext.getResources().getColor(R.color.white));
			if (mDistanceFragment == null) {
				mDistanceFragment = new MapShopsFragement();
				mBundle.putString("listType", "distance");
				mDistanceFragment.setArguments(mBundle);
				// Added under the DISTANCE tag so a later init on the same screen finds it with
				// findFragmentByTag.
				transaction.add(R.id.shop_fragement, mDistanceFragment, MapShopsFragement.DISTANCE);
			} else {
				transaction.show(mDistanceFragment);
			}
			break;
		case 2:
			mSurroundEvaluationBt.setBackgroundResource(R.drawable.relationship_user_new_theme_right);
			mSurroundEvaluationBt.setTextColor(mContext.getResources().getColor(R.color.white));
			if (mEvaluateFragment == null) {
				mEvaluateFragment = new MapShopsFragement();
				mBundle.putString("listType", "star");
				mEvaluateFragment.setArguments(mBundle);
				// Added under the STAR tag for the same lookup in init.
				transaction.add(R.id.shop_fragement, mEvaluateFragment, MapShopsFragement.STAR);
			} else {
				transaction.show(mEvaluateFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}
	
	/**
	 * 设置广告图和小点的个数
	 */
	private void setAdvertisingAngle(){
		int len ;
		// With no images the pager still gets 2 pages showing one fixed placeholder image; with 3
		// images it gets 3 pages and 3 dots.
		if(images!=null && images.size() != 0) {
			len= images.size();
		} else {
			len = 2;
		}
		if(mImageList == null) {
			mImageList = new ArrayList<ImageView>();
		} else {
			mImageList.clear();
		}

		for(int i = 0; i < len; i++) {
			ImageView imageview = new ImageView(mContext);
			if (images!=null && images.size() != 0) {

				mBitmapUtils.display(imageview, images.get(i).getImagePath());
			} else {
				mBitmapUtils.display(imageview, "http://ad-images.example/3028.png");
			}
			mImageList.add(imageview);

			ImageView iv_dot = new ImageView(mContext);
			// Dot size and margins are in pixels: 10 by 10, with 10 on the left and right.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
			layoutParams.setMargins(10, 0, 10, 0);
			// 设置参数
			iv_dot.setLayoutParams(layoutParams);
			iv_dot.setBackgroundResource(R.drawable.map_selector_dot);

			// 默认第0位为选中状态
			if (i == 0) {
				iv_dot.setEnabled(true);
			} else {
				iv_dot.setEnabled(false);
			}

			mJiaoBiao.addView(iv_dot);

		}

		AdvertisementViewPagerAdapter adapter = new AdvertisementViewPagerAdapter(mImageList, mContext, images);
		viewPager.setAdapter(adapter);
		MyPageListener myPageListener = new MyPageListener();
		viewPager.setOnPageChangeListener(myPageListener);
		// Pager and dot index are reset together so dot 0 matches page 0.
		jobIndex = 0;
		viewPager.setCurrentItem(0);
		// Enables the dot for the first page, where the pager starts again.
		mJiaoBiao.getChildAt(jobIndex).setEnabled(true);
	}

	private class MyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The position is reduced modulo the page count, e.g. position 4 with 3 pages selects
			// dot 1; the new dot is enabled before the previous one is disabled.
			int newPosition = position % mImageList.size();
			mJiaoBiao.getChildAt(newPosition).setEnabled(true);
			mJiaoBiao.getChildAt(jobIndex).setEnabled(false);
			jobIndex = newPosition;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private ViewPager viewPager;
	private String update;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this instance, so
	 * pager ticks (what=2) and the image reply (what=5) touch views on that thread rather than on
	 * the cycling thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					update = (String) msg.obj;
					updateImage();
					break;
				case 5:
					images = (List<ImageBean>)msg.obj;
					setAdvertisingAngle();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Advances one page per tick and wraps: with 3 pages, current item 2 gives 2+1 == 3, so the
	 * pager returns to 0. Nothing moves before setAdvertisingAngle has built mImageList.
	 */
	protected void updateImage() {
		if ("123".equals(update)) {
			if (mImageList != null) {
				if (viewPager.getCurrentItem() + 1 == mImageList.size()) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		}

	}



	@Override
	public void onClick(View view) {
		final int id = view.getId();
		clearStatusButton();
		if (id == R.id.left_btn) {
			setTabSelection(1);
		}
		if (id == R.id.right_btn) {
			setTabSelection(2);
		}
		
	}
	
	@Override
	public void onRequestServiceSuccess(Object obj) {

	}
	
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if (requestTag == 5) {
			Message msg = handler.obtainMessage();
			msg.what = 5;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}
	
	@Override
	public void onRequestServiceFailed(Exception e) {
		if(e == null){
			CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.not_data));
		}
	}


}
