/*
 * Base activity that supplies a shared title bar and a content area into which each subclass
 * inflates its own layout. onCreate sets the parent layout and init caches the title bar views, so
 * every other method here relies on those lookups having run. Subclasses then call
 * setMainContentView, which inflates their layout into rl_main and runs initView, the optional
 * global layout listener, initData and setListener in that order. The title bar holds up to three
 * text tabs, whose listeners live in a map keyed by title and whose highlighted index is kept in
 * mTitleFocusId. Clicks wired to the activity itself go through onClick to the subclass's
 * viewClick.
 */
package com.cysabex.common.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTitleActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Values for the showID argument of setImageViewListener: 0 shows the button with its current
	 * image, 2 hides it, and any other value is used as a drawable resource id.
	 */
	public static final int DEFANLT_IMAGE_ID = 0;
	public static final int IMAGE_ID = 1;
	public static final int INVISIBLE_IMAGE_ID = 2;
	private LinearLayout mHeadTitleLL = null;// 标题
	public ImageView mTitleLeftIv = null;
	protected ImageView mTitleRightIv = null;
	private LinearLayout mTitleContentLL = null;
	/**
	 * Maps title text to its wrapped click listener; its size is the number of tabs added so far
	 * and picks the next view in mTitleContentViews.
	 */
	private Map<String, OnClickListener> mTitleContentListeners = null;
	/**
	 * The left, center and right title TextViews, in that order; an index into this list is the
	 * tab index used by setTitleContentFocus(int) and mTitleFocusId.
	 */
	private List<TextView> mTitleContentViews = null;
	/**
	 * Index of the view whose text last matched in setTitleContentFocus(String); clearTitleContent
	 * resets it to 0.
	 */
	private int mTitleFocusId = 0;
	private static final String TAG = BaseTitleActivity.class.getName();
	private View status_bar_height_view;
	protected int pageNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面初始化后的UI显示
		setContentView(R.layout.parent_main);
		// init looks up views of parent_main, so it must follow setContentView or every
		// findViewById returns null.
		init();
	}

	private void init() {
		mHeadTitleLL = (LinearLayout) findViewById(R.id.layout_main_head_title);
		mTitleLeftIv = (ImageView) mHeadTitleLL
				.findViewById(R.id.iv_head_title_left);
		mTitleRightIv = (ImageView) mHeadTitleLL
				.findViewById(R.id.iv_head_title_right);
		mTitleContentLL = (LinearLayout) mHeadTitleLL
				.findViewById(R.id.ll_head_title_content_title);
		mTitleLeftIv.setVisibility(View.VISIBLE);
		// Default back action; setTitleLeftListener replaces this listener.
		mTitleLeftIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContentListeners = new HashMap<String, OnClickListener>();
		mTitleContentViews = new ArrayList<TextView>();
		mTitleContentViews.add((TextView) mTitleContentLL
				.findViewById(R.id.tv_title_left));
		mTitleContentViews.add((TextView) mTitleContentLL
				.findViewById(R.id.tv_title_center));
		mTitleContentViews.add((TextView) mTitleContentLL
				.findViewById(R.id.tv_title_right));
		status_bar_height_view = findViewById(R.id.status_bar_height_view);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 当系统版本为4.4或者4.4以上时可以使用沉浸式状态栏
			// The placeholder view takes the exact status bar height so content starts below a
			// translucent status bar; on older versions it keeps the height given in the layout.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					CommonUtils.getStatusBarHeight(this));
			status_bar_height_view.setLayoutParams(params);
		}
	}

	// 设置全局布局监听
	protected void setGlobalLayoutListener() {
		// The listener is added to the decor view and never removed, so activityOnGlobalLayout
		// runs on every layout pass for the rest of the activity's life; setMainContentView calls
		// this only when responseToGlobalLayoutEvent returns true.
		View rootView = getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						activityOnGlobalLayout();
					}
				});
	}

	// 主界面全局布局响应
	protected void activityOnGlobalLayout() {
		View rootView = getWindow().getDecorView();
		Rect r = new Rect();
		// 获取当前页面窗口的显示范围
		rootView.getWindowVisibleDisplayFrame(r);
		// The visible frame shrinks when the soft keyboard opens while the root view height does
		// not, so the gap is the keyboard height: a root of 1920 px and a frame bottom of 1200
		// give 720, lifting rl_main by 720 px. When the frame bottom equals the root height the
		// margin is 0.
		int screenHeight = rootView.getRootView().getHeight();
		// 计算键盘高度
		int heightDifferent = screenHeight - r.bottom;
		// 获取mainContentRL对象
		RelativeLayout mainContentRl = (RelativeLayout) findViewById(R.id.rl_main);
		// 修改mainContentRL对象的bottomMargin
		int bottomMargin = heightDifferent;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainContentRl
				.getLayoutParams();
		// Only a changed margin asks for a new layout; asking on every pass made each layout call for the next one.
		if (params.bottomMargin != bottomMargin) {
			params.setMargins(0, 0, 0, bottomMargin);
			// 重新布局界面
			mainContentRl.requestLayout();
		}
	}

	/** 设置TitleLeft点击事件 */
	public void setTitleLeftListener(int showID, OnClickListener l) {
		// Replaces the default finish listener; passing null leaves the left button with no click
		// action.
		setImageViewListener(mTitleLeftIv, showID, l);
	}

	public void setTitleRightListener(int showID, OnClickListener l) {
		setImageViewListener(mTitleRightIv, showID, l);
	}

	public void setImageViewListener(ImageView view, int showID,
									 OnClickListener l) {
		// 0 shows the button with its current image, INVISIBLE_IMAGE_ID hides it but keeps its
		// space, and any other value is set as a drawable resource id.
		if (showID == 0) {
			view.setVisibility(View.VISIBLE);
		} else if (INVISIBLE_IMAGE_ID == showID) {// 隐藏标题行标题按钮
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(showID);
		}
		// The listener is set in every branch, so even a hidden button is given l, and null
		// removes click handling.
		view.setOnClickListener(l);
	}

	public void addTitleContent(final String title, final BaseClickListener l) {
		// Tabs fill the title views in order: the map size before insertion counts the tabs added
		// so far, and once all three views hold a tab, further calls do nothing.
		int size = mTitleContentListeners.size();
		if (size < mTitleContentViews.size()) {
			LogUtils.e(TAG, "addTitleContent " + title);
			// A null listener is stored as null, so the tab's view gets no click listener;
			// otherwise the wrapper highlights the tapped tab before it forwards the click to l.
			if (l == null) {
				mTitleContentListeners.put(title, null);
			} else {
				OnClickListener listener = new OnClickListener() {
					@Override
					@SuppressLint("ResourceAsColor")
					public void onClick(View v) {
						setTitleContentFocus(title);
						l.onClick(v);
					}
				};
				mTitleContentListeners.put(title, listener);
			}
			// A new title has grown the map by one, so size - 1 is this tab's view; for example,
			// the second title goes to tv_title_center at index 1.
			View view = mTitleContentViews.get(mTitleContentListeners.size() - 1);
			view.setVisibility(View.VISIBLE);
			TextView temp = (TextView) view;
			temp.setText(title);
			temp.setTextColor(Color.BLACK);
			temp.setOnClickListener(mTitleContentListeners.get(title));
			// Each add resets the highlight to the first view's text, so the first tab starts
			// white and the rest black.
			setTitleContentFocus(0);
		}
	}

	/**
	 * Writes only the left title view, in white, and leaves its click listener and the tab map
	 * untouched.
	 */
	public void setTitleContent(String str) {
		TextView mTitleTv = (TextView) mTitleContentLL
				.findViewById(R.id.tv_title_left);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(str);
		mTitleTv.setTextColor(Color.WHITE);
	}

	public String getTitleContent() {
		TextView mTitleTv = (TextView) mTitleContentLL
				.findViewById(R.id.tv_title_left);
		// Returns an empty string when the left view is hidden or gone, for example after
		// clearTitleContent.
		if (mTitleTv.getVisibility() == View.VISIBLE) {
			return mTitleTv.getText().toString();
		}
		return "";
	}

	public void setTitleContentTwo(String title1, String title2) {// 同时出现两个标题
		TextView mTitleTv = (TextView) mTitleContentLL
				.findViewById(R.id.tv_title_left);
		TextView mTitleTwoTv = (TextView) mTitleContentLL
				.findViewById(R.id.tv_title_right);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTwoTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(title1);
		mTitleTwoTv.setText(title2);
		// Both views report clicks to this activity, which routes them to viewClick, so subclasses
		// tell them apart by view id.
		mTitleTv.setOnClickListener(this);
		mTitleTwoTv.setOnClickListener(this);
	}

	public void setTitleRight(String str) {
		// The right image button is hidden and its listener cleared, so the text in the right slot
		// takes its place.
		setTitleRightListener(INVISIBLE_IMAGE_ID, null);
		TextView mTitleTv = (TextView) mTitleContentLL
				.findViewById(R.id.tv_title_right);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(str);
		mTitleTv.setOnClickListener(this);
	}

	public void setTitleContentFocus(int id) {
		// Out-of-range indices are ignored; a valid index is resolved to that view's current text
		// and highlighted by text match.
		if (mTitleContentViews.size() > id) {
			setTitleContentFocus(mTitleContentViews.get(id).getText()
					.toString());
		}
	}

	// 字体焦点变化
	public void setTitleContentFocus(String title) {
		// Every view whose text equals title turns white and the others turn black; if several
		// views share the text, mTitleFocusId ends on the last of them.
		for (int i = 0; i < mTitleContentViews.size(); i++) {
			TextView tvTemp = mTitleContentViews.get(i);
			if (title.equals(tvTemp.getText().toString())) {
				tvTemp.setTextColor(Color.WHITE);
				mTitleFocusId = i;
			} else {
				tvTemp.setTextColor(Color.BLACK);
			}
		}
	}

	public void sendHandlerMessage(Handler handler, int key, Object obj) {
		// obtainMessage ties the message to handler, so sendToTarget queues it on that handler's
		// thread.
		Message msg = handler.obtainMessage();
		msg.what = key;
		msg.obj = obj;
		msg.sendToTarget();
	}

	@Override
	public void finish() {
		super.finish();
		// The soft keyboard is hidden on every finish, including the one from the default left
		// button.
		CommonUtils.hideSoftinput(this);
	}

	public void clearTitleContent() {
		// Only visibility, the listener map and the focus index are reset; each view keeps its
		// text and click listener until addTitleContent sets them again.
		for (TextView view : mTitleContentViews) {
			view.setVisibility(View.GONE);
		}
		mTitleContentListeners.clear();
		mTitleFocusId = 0;
	}

	/**
	 * @param layoutResID
	 * @Title: setMainContentView
	 * @Description: 将HeadTitle与需要显示的View进行融合加载
	 */
	public View setMainContentView(int layoutResID) {
		// rl_main comes from parent_main, so this must be called after onCreate has set that
		// layout; the inflated view fills rl_main.
		RelativeLayout mainContentRl = (RelativeLayout) findViewById(R.id.rl_main);
		LayoutInflater layoutInf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInf.inflate(layoutResID, null);
		mainContentRl.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Subclass hooks run in a fixed order: views are bound first, then the global layout
		// listener is added if enabled, then data is loaded, then listeners are set.
		initView();
		if (responseToGlobalLayoutEvent()) {
			setGlobalLayoutListener();
		}
		initData();
		setListener();
		return view;
	}

	public int getTitleFocusId() {
		return mTitleFocusId;
	}

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 */
	protected abstract void initView();

	/**
	 * @Title: setListener
	 * @Description: 初始化界面监听事件
	 */
	protected abstract void setListener();

	/**
	 * @Title: initData
	 * @Description: 做数据的处理
	 */
	protected abstract void initData();

	/**
	 * @Title: responseToGlobalLayoutEvent
	 * @Description: 判断当前界面是否默认响应全局布局监听
	 */
	protected boolean responseToGlobalLayoutEvent() {
		// Off by default; a subclass returns true to have rl_main lifted above the soft keyboard.
		return false;
	}

	/**
	 * @Title: ViewClick
	 * @Description: 统一单击事件处理
	 */
	protected abstract void viewClick(View v);

	@Override
	public void onClick(View v) {
		// 统一的事件分发处理
		viewClick(v);
	}

	public void onRequestServiceSuccess(int tag, Object obj) {
	}

	public void onRequestServiceFailed(Exception ex) {
		// A null exception is ignored; otherwise the toast shows the failure text followed by the
		// exception message.
		if (ex != null) {
			CommonUtils.showToast(
					this,
					getResources().getString(R.string.request_data_fail)
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}
}
