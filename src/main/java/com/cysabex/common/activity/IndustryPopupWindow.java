/*
 * Shows a full-screen, dimmed popup of icon tiles paged eight per page in a ViewPager, and the
 * constructor both builds it and displays it at the screen center. Icons, titles and background
 * colors come from three parallel resource arrays, and each page is its own grid whose adapter
 * gets the full bean list, the page size and its page index. Dot indicators are added and
 * highlighted only when there is more than one page, and page changes update currentPage and the
 * dots. Closing by the center button or a tile sets isClickDismiss first, so the dismiss listener
 * sends the "industry_key_anim" broadcast only for other dismissals such as outside touches;
 * subclasses receive tile taps through clickItem.
 */
package com.cysabex.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cysabex.common.adapter.IndustryGridViewAdapter;
import com.cysabex.common.adapter.IndustryViewPagerAdapter;
import com.cysabex.common.bean.IndustryKeyGridViewBean;
import com.cysabex.common.customview.WrapHeightGridView;
import com.cysabex.common.utils.DisplayUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public abstract class IndustryPopupWindow extends PopupWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private View myView;

	private LinearLayout industry_buttom_checked_image;
	private ViewPager industry_page_show;
	private RelativeLayout industry_key_relativelayout;
	private ImageView industry_key_imageview;
	private WrapHeightGridView industry_popupwindow_gridview;

	private List<Integer> bitmap = new ArrayList<Integer>();
	private List<String> title = new ArrayList<String>();
	private int pageNumber = 8;// 每个GridView页面显示的ITEM的个数
	private List<View> views = new ArrayList<View>();
	private IndustryViewPagerAdapter viewPagerAdapter;
	private ImageView[] roundIma;
	// 当前ViewPager页面的索引
	protected int currentPage;
	/**
	 * The context is read from a static field when each instance is created; it is later cast to
	 * Activity to reach the decor view, so it must hold an Activity.
	 */
	protected Context mContext = MainTabCarActivity.context;

	public IndustryPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myView = inflater.inflate(R.layout.industry_popupwindow, null);
		
		setAnimationStyle(R.style.industryAnimation);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 0xb0000000 is black at alpha 0xb0 (176 of 255), which dims whatever lies behind the
		// full-screen popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		setFocusable(true);
		setOutsideTouchable(true);
		
		setContentView(myView);
		update();
		industry_buttom_checked_image = (LinearLayout) myView
				.findViewById(R.id.industry_buttom_checked_image);
		industry_page_show = (ViewPager) myView
				.findViewById(R.id.industry_page_show);
		industry_key_relativelayout = (RelativeLayout) myView
				.findViewById(R.id.industry_key_relativelayout);
		// 中间返回按钮
		industry_key_imageview = (ImageView) myView
				.findViewById(R.id.industry_key_imageview);
		
		industry_key_imageview.setImageResource(ResourceUtils
				.getDrawableResourceByName("industry_rotate_add"));
		
		List<IndustryKeyGridViewBean> gridBean = new ArrayList<IndustryKeyGridViewBean>();

		// 图标、标题和背景色从资源数组读取
		titles = mContext.getResources().getStringArray(
				R.array.industry_titles_array);
		images = mContext.getResources().getStringArray(
				R.array.industry_images_array);
		colors = mContext.getResources().getIntArray(
				R.array.industry_colors_array);
		
		// The loop length comes from the images array, so titles and colors must have at least as
		// many entries, in the same order.
		for (int i = 0; i < images.length; i++) {
			bitmap.add(ResourceUtils.getDrawableResourceByName(images[i]));
			title.add(titles[i]);
			IndustryKeyGridViewBean industryKeyGridViewBean = new IndustryKeyGridViewBean();
			industryKeyGridViewBean.setResourceId(bitmap.get(i));
			industryKeyGridViewBean.setTitle(title.get(i));
			industryKeyGridViewBean.setBacgroundCoror(colors[i]);
			gridBean.add(industryKeyGridViewBean);
		}

		// 获取分页ViewPager界面的页数，每页8个
		pageCount = gridBean.size() / pageNumber;

		if (gridBean.size() % pageNumber != 0) {
			pageCount += 1;
		}

		roundIma = new ImageView[pageCount];

		// Dot size and margins are raw pixels, not dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
		params.setMargins(10, 0, 10, 0);

		// 该循环是创建多个GRIDVIEW，用于ViewPager的显示
		for (int i = 0; i < pageCount; i++) {
			// The field is overwritten on every pass, so after the loop it refers only to the last
			// page's grid; every grid stays reachable through views.
			industry_popupwindow_gridview = (WrapHeightGridView) View.inflate(
					mContext, R.layout.industry_key_gridview_item, null);
			industry_popupwindow_gridview.setOnItemClickListener(this);
			IndustryGridViewAdapter gridAdapter = new IndustryGridViewAdapter(
					gridBean, pageNumber, i, mContext);
			industry_popupwindow_gridview.setAdapter(gridAdapter);
			views.add(industry_popupwindow_gridview);
			// With a single page no dots are created, so roundIma holds a null entry and
			// setButtomImgBack has to skip it.
			if (pageCount > 1) {
				industry_buttom_checked_image.setVisibility(View.VISIBLE);
				ImageView iv = new ImageView(mContext);
				//viewpager的底部控件
				roundIma[i] = iv;
				industry_buttom_checked_image.addView(iv, params);
			}else{
				industry_buttom_checked_image.setVisibility(View.GONE);
			}
		}

		// 底部的原点状图片第一个是亮的，设置其图片颜色
		setButtomImgBack(0);

		int viewPagerHeight;
		// Four or fewer tiles get a 91dp pager and more get 172dp, whatever the page count.
		if (gridBean.size() <= 4) {
			viewPagerHeight = DisplayUtils.dp2px(mContext, 91);
		} else {
			viewPagerHeight = DisplayUtils.dp2px(mContext, 172);
		}
		ViewGroup.LayoutParams viewpagerParams = industry_page_show.getLayoutParams();
		viewpagerParams.height = viewPagerHeight;
		viewpagerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		industry_page_show.setLayoutParams(viewpagerParams);

		// 配置adapter,给ViewPager传入加有图标的布局
		setPageAdapter();
		industry_page_show.setCurrentItem(0);
		// 为控件添加监听事件
		industry_key_relativelayout.setOnClickListener(this);
		industry_page_show.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = industry_page_show.getCurrentItem();
				setButtomImgBack(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Because the popup is shown inside this constructor, a subclass constructor's own body
		// runs only after the popup is already on screen.
		showAtLocation(((Activity) mContext).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);

		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				//这里判断，当点击其他区域的时候才发送广播
				if(!isClickDismiss){
					sendDismissBroadCast();
				}
			}
		});
	}
	
	//设置viewpager底部指示点的选中状态
	private void setButtomImgBack(int position) {
		// With 0 pages the loop does not run, and with 1 page it stops at once because roundIma
		// has no dots to style.
		for (int i = 0; i < pageCount; i++) {
			if (pageCount == 1) {
				break;
			}
			if (i == position) {
				roundIma[i]
						.setBackgroundResource(R.drawable.viewpager_checked_image);
			} else {
				roundIma[i]
						.setBackgroundResource(R.drawable.viewpager_unchecked_image);
			}
		}
	}

	private void setPageAdapter() {
		if (viewPagerAdapter == null) {
			viewPagerAdapter = new IndustryViewPagerAdapter(views);
			industry_page_show.setAdapter(viewPagerAdapter);
		} else {
			viewPagerAdapter.notifyDataSetChanged();
		}
	}

	private int pageCount;
	private String[] titles;
	private String[] images;
	private int[] colors;
	private boolean isClickDismiss;

	@Override
	public void onClick(View v) {
		// The broadcast goes out immediately, while dismissal waits for the stop animation to end.
		// The animation keeps its final frame, and dismiss is posted to a new Handler so it runs
		// after the animation callback returns.
		switch (v.getId()) {
		case R.id.industry_key_relativelayout:
			//发送广播
			isClickDismiss = true;
			sendDismissBroadCast();
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.industry_key_animation_stop);
			animation.setFillAfter(true);
			industry_key_relativelayout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			});
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The flag is set before dismiss so the dismiss listener does not send a second broadcast,
		// and clickItem runs only after the popup has been dismissed.
		isClickDismiss = true;
		sendDismissBroadCast();
		dismiss();
		clickItem(position);
	}

	/**
	 * The intent carries only the action string, with no extras or target, so any receiver
	 * registered for that action gets it.
	 */
	private void sendDismissBroadCast() {
		Intent intent = new Intent();
		intent.setAction("industry_key_anim");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Position is the value reported by the tapped page's grid.
	 */
	protected abstract void clickItem(int position);

}
