/*
 * Shows the first-use guide as swipeable full-screen images with a row of dot indicators. initData
 * builds one dot and one page view per entry of the image-name array, so the counts always match.
 * The page listener moves the highlighted dot and shows the enter button only on the last page.
 * The button clears the first-use flag and opens the login screen, or simply closes when the flag
 * was already cleared.
 */
package com.cysabex.login.activity;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysabex.common.base.BaseActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：演示引导界面<br>
 */
public class GuidePageActivity extends BaseActivity {
    private static final String TAG = GuidePageActivity.class.getName();
    /** 普通用于显示图片视图容器 */
    private List<View> mPagerViews;

    private ViewPager mGuideViewPager;
    /** Finish的按钮 */
    private Button mQuitBtn;

    /** 界面引导的进度显示 */
    private ImageView[] mProgressIvs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");

        setContentView(R.layout.base_guidepage);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * 功能描述：初始化视图<br>
     */
    private void initView() {
        mGuideViewPager = (ViewPager) findViewById(R.id.vp_guide_page_show);

        mQuitBtn = (Button) findViewById(R.id.btn_guide_page_into);

    }

    /**
     * 功能描述：初始化数据和加载数据<br>
     */
    @SuppressLint("Recycle")
    private void initData() {
        mPagerViews = new ArrayList<>();

        // 获得引导图片资源
        TypedArray imageResouce = getResources().obtainTypedArray(
                R.array.base_guidepage_show_image_select);


        // 初始进度图片容器
        mProgressIvs = new ImageView[imageResouce.length()];

        // 添加装进度图片的容器
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(7, 0, 7, 0);

        for (int i = 0; i < mProgressIvs.length; i++) {
            ImageView imageView = new ImageView(this);
            mProgressIvs[i] = imageView;
            ((LinearLayout) findViewById(R.id.ll_guide_page_progress)).addView(imageView, params);
        }

        // 初始化引导图片
        for (int i = 0; i < mProgressIvs.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each array entry is a drawable name, resolved to a resource id by ResourceUtils.
            imageView.setBackgroundResource(ResourceUtils.getDrawableResourceByName(imageResouce
                    .getString(i)));
            mPagerViews.add(imageView);
        }

        // 设置初始引导进度， 默认选中第一个
        setProgressFlag(0);

        // 执行滑动处理逻辑
        mGuideViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // 显示数据
        mGuideViewPager.setAdapter(new MyPagerAdapter());


        //跳转按钮
        mQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first-use flag is cleared only here, when the button is tapped on the last
                // page. Closing the guide any other way leaves it set, so the guide shows again on
                // the next launch.
                boolean isFirstLogin = LoginUserBean.isFistUse(GuidePageActivity.this);
                if (isFirstLogin) {
                    LoginUserBean.setIsFistUse(GuidePageActivity.this, false);
                    ActivityUtils.startActivityFinish(GuidePageActivity.this, LoginActivity.class,
                            null);
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * 功能描述：设置进度标选<br>
     * @param position 当前选中的索引
     */
    private void setProgressFlag(int position) {
        for (int i = 0; i < mProgressIvs.length; i++) {
            if (i == position) {
                mProgressIvs[i].setBackgroundResource(R.drawable.page_dot_check);
            } else {
                mProgressIvs[i].setBackgroundResource(R.drawable.page_dot_uncheck);
            }
        }
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPagerViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mPagerViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mPagerViews.get(position));
            return mPagerViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }


    /**
     * 页面滑动监听
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int status) {

        }

        /**
         * "page" is the leftmost visible page. With three images the button shows only when it
         * equals 2, which means the last page has settled. It hides again as soon as a swipe back
         * begins, because "page" drops to 1.
         */
        public void onPageScrolled(int page, float offset, int offsetByPixels) {
            LogUtils.d(TAG, "onPageScrolled:" + page);
            if (mPagerViews.size() - 1 == page) {
                mQuitBtn.setVisibility(View.VISIBLE);
            } else {
                mQuitBtn.setVisibility(View.GONE);
            }

        }

        public void onPageSelected(int page) {
            setProgressFlag(page);
        }

    }


}
