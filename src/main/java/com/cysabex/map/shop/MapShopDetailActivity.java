/*
 * Detail screen for a single shop: it sets the shop detail layout, wires the title's left control
 * and binds each view on the screen to a field. No shop data is read or shown in this class, and
 * viewClick acts on no click, so the views keep what the layout declares.
 */
package com.cysabex.map.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.view.MyListView;
import com.cysabex.common.view.MyScrollView;
import com.cysabex.standard.R;

public class MapShopDetailActivity extends BaseTitleActivity{
	
	private static final String TAG = MapShopDetailActivity.class.getName();
	private static final boolean D = true;

	private ImageView mBgImageView;
	private ImageView mShopHeadImage;

	private EditText mShopName;
	//评分
	private RatingBar mRatingBar;
	//洗车月卡,纯净水
	private TextView mCarWashBuckleTv;
	//增值服务
	private TextView mValueAddedServiceTv;
	//服务类型
	private TextView mServiceTypeTv;
	//服务评价
	private TextView mEvaluateTv;
	//投诉
	private TextView mComlaintTv;
	//收藏
	private TextView mColectionTv;

	//详情
	private LinearLayout mShopDescriptionLayout;

	//门店介绍
	private TextView mShopdescription;
	//展开更多
	private TextView mExpandMore;
	//展开点击
	private TextView mExpandMoreClick;

	//地址展示
	private TextView mAdressShow;

	private MyListView mListView;
	//mainScroll
	private MyScrollView mMainScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids looked up in initView must exist in this layout.
		setMainContentView(R.layout.map_shop_detail);
	}

	@Override
	protected void setListener() {
		// Passes this activity as the listener for the title's left control, given as index 0.
		setTitleLeftListener(0, this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		mShopHeadImage = (ImageView)findViewById(R.id.civ_conmon_head);
		mAdressShow = (TextView)findViewById(R.id.tv_adress_show);
		mRatingBar = (RatingBar) findViewById(R.id.rb_shop_detail_ratingBar);
		// Looked up as an EditText, so a different view type at et_shop_name makes this cast throw
		// ClassCastException.
		mShopName = (EditText) findViewById(R.id.et_shop_name);
		mCarWashBuckleTv = (TextView) findViewById(R.id.tv_car_wash_buckle);
		mValueAddedServiceTv = (TextView) findViewById(R.id.tv_value_added_service);
		mServiceTypeTv = (TextView) findViewById(R.id.tv_service_type);
		mEvaluateTv = (TextView) findViewById(R.id.tv_evaluate);
		mComlaintTv = (TextView) findViewById(R.id.tv_comlaint);
		mColectionTv = (TextView) findViewById(R.id.tv_colection);

		mBgImageView = (ImageView) findViewById(R.id.iv_bg_image);

		mShopDescriptionLayout = (LinearLayout) findViewById(R.id.ll_description_layout);
		mShopdescription = (TextView) findViewById(R.id.tv_description);
		mExpandMore = (TextView) findViewById(R.id.tv_expand_more);
		mExpandMoreClick = (TextView) findViewById(R.id.tv_btn_expand_more);

		// Both custom views are cast by fully qualified name to the same imported types.
		mListView = (com.cysabex.common.view.MyListView) findViewById(R.id.mlv_listview);
		mMainScroll = (com.cysabex.common.view.MyScrollView) findViewById(R.id.mv_main_scroll);
	}

	@Override
	protected void viewClick(View v) {
		// Reads the id but branches on nothing, so this method acts on no click.
		v.getId();

	}
}
