/*
 * Base fragment that inflates a shared shell layout with a header bar and a status-bar spacer,
 * then inflates the subclass's own layout into the shell's center container. The header has left
 * and right image buttons, up to three text tabs and a progress bar. onCreateView fixes the setup
 * order: header lookup, content inflation, then the subclass hooks initView, InitData and
 * setListener. The three title TextViews work as tabs: addTitleContent fills them in turn, using
 * the size of the listener map as the next slot. The selected tab is found by matching its text
 * and is shown in white.
 */
package com.cysabex.menu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysabex.common.base.BaseClickListener;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseMenuFragment extends Fragment {
		
	private static final String TAG = BaseMenuFragment.class.getName();
	
	private Activity mContext = null;
// 标题布局控件
	private LinearLayout mHeadTitleLL 						= null;
	private ImageView mTitleLeftIv 							= null;
	private ImageView mTitleRightIv 						= null;
	private LinearLayout mTitleContentLL 					= null;
	/**
	 * Maps each tab's title text to its click listener, and its size counts the slots in use, so a
	 * repeated title replaces its entry without taking a new slot.
	 */
	private Map<String, View.OnClickListener> mTitleContentListeners 		= null;
	/**
	 * Holds the left, center and right title views in that order, and a position in this list is
	 * the tab index used by the index-based methods.
	 */
	private List<TextView> mTitleContentViews 	= null;
	/**
	 * Index of the highlighted tab, set by setTitleContentFocus(String) and reset to 0 by
	 * clearTitleContent.
	 */
	private int mTitleFocusId 									= 0;
	
	public int pageNo                                       = 0;
	public Bundle bundle                                    = null;

	/**
	 * Values read by setImageViewListener: 0 keeps the layout's current image visible, 2 hides the
	 * image, and any other value is used as a drawable resource id.
	 */
	public static final int DEFANLT_IMAGE_ID 				= 0;
	public static final int IMAGE_ID 						= 1;
	public static final int INVISIBLE_IMAGE_ID              = 2;
	
	/**
	 * Spacer whose height is set to the status bar height on API 19 and above.
	 */
	private View status_bar_height_view;//android 4.4
	
	protected ProgressBar pvTitle;//标题头部进度条
	
	
	
	public BaseMenuFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Shell layout containing the header, the status spacer and the base_center container that
		// the subclass layout is added to.
		View view = inflater.inflate(R.layout.parent_frament_main, null);
		// init must run first because it finds the header views that the title setters use, and
		// setInitContentView must come before initView so the subclass can find its own views in
		// the returned view.
		init(view);
		setInitContentView(view);
		this.initView(view);
		this.InitData();
		this.setListener();
		return view;
	}
	
	/**
	 * 初始化Fragment视图
	 * @return
	 */
	protected abstract int setContentView();
	protected abstract void InitData();
	protected abstract void initView(View view);
	protected abstract void setListener();
	
	public void sendHandlerMessage(Handler handler,int messageType,Object obj){
		// The message comes from the handler's pool, so handler must be non-null, and sendToTarget
		// delivers it on that handler's thread.
		Message msg=handler.obtainMessage();
		 msg.what=messageType;
		 msg.obj=obj;
		 msg.sendToTarget();
	}
	
	private void init(View view){
		mHeadTitleLL = (LinearLayout) view.findViewById(R.id.layout_main_head_title);
		mTitleLeftIv = (ImageView) mHeadTitleLL.findViewById(R.id.iv_head_title_left);
		mTitleRightIv = (ImageView) mHeadTitleLL.findViewById(R.id.iv_head_title_right);
		mTitleContentLL = (LinearLayout) mHeadTitleLL.findViewById(R.id.ll_head_title_content_title);

		mTitleLeftIv.setVisibility(View.VISIBLE);

		mTitleContentListeners = new HashMap<String, View.OnClickListener>();
		mTitleContentViews = new ArrayList<TextView>();
		// The order left, center, right is what addTitleContent uses to fill slots 0, 1 and 2.
		mTitleContentViews.add((TextView) mTitleContentLL.findViewById(R.id.tv_title_left));
		mTitleContentViews.add((TextView) mTitleContentLL.findViewById(R.id.tv_title_center));
		mTitleContentViews.add((TextView) mTitleContentLL.findViewById(R.id.tv_title_right));
		
		pvTitle = (ProgressBar) mTitleContentLL.findViewById(R.id.pv_title);
		
		status_bar_height_view=view.findViewById(R.id.status_bar_height_view);
		// Below API 19 the spacer keeps the height from its layout; from 19 on it gets full width
		// and the status bar height reported by CommonUtils.
		if(Build.VERSION.SDK_INT >= 19){ 
	    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,CommonUtils.getStatusBarHeight(getActivity()));
	    	status_bar_height_view.setLayoutParams(lp);
	    }
	}


	/**
	 * 获取标题左侧图片事件
	 * 
	 * @param imageId
	 *            图片资源号
	 * @param l
	 *            按钮监听器
	 */
	public void setTitleLeftListener(int imageId,View.OnClickListener l) {
		setImageViewListener(mTitleLeftIv, imageId, l);
	}
    
	
	/**
	 * 获取标题右侧图片事件
	 * 
	 * @param imageId
	 *            图片资源号
	 * @param l
	 *            按钮监听器
	 */
	public void setTitleRightListener(int imageId,View.OnClickListener l) {
		setImageViewListener(mTitleRightIv, imageId, l);
	}

	/**
	 * 设置ImageView监听器和图片
	 * 
	 * @param imageView
	 *            ImageView对象
	 * @param imageId
	 *            图片资源号
	 * @param l
	 *            点击监听器
	 */
	public void setImageViewListener(ImageView imageView,int imageId,
			View.OnClickListener l) {
		// Example: 0 shows the existing image, 2 makes it INVISIBLE so it still takes up space,
		// and any other value such as a drawable id replaces the image. The listener is set in
		// every case.
		if (imageId == DEFANLT_IMAGE_ID) {
			imageView.setVisibility(View.VISIBLE);
		} else if(INVISIBLE_IMAGE_ID == imageId){
		    imageView.setVisibility(View.INVISIBLE);
		}else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(imageId);
		}

		imageView.setOnClickListener(l);
	}

	/**
	 * 添加标题文本，最多只能添加三个，设置相应的监听器
	 * 
	 * @param title 文本内容
	 * @param listener 监听器
	 */
	public void addTitleContent(final String title,final BaseClickListener listener) {
		
		// Caps the tabs at three distinct titles, and any later calls are ignored until
		// clearTitleContent frees the slots.
		if (mTitleContentListeners.size() < mTitleContentViews.size()) {
			LogUtils.d(TAG, "addTitleContent "+title);
			
			// A null listener is still stored so the title counts toward the slot total.
			if(listener == null)
				mTitleContentListeners.put(title,null);
			else {
				// The wrapper highlights the clicked tab before passing the click on to the
				// caller's listener.
				mTitleContentListeners.put(title,new View.OnClickListener() {
	
					@SuppressLint("ResourceAsColor")
					@Override
					public void onClick(View arg0) {
						setTitleContentFocus(title);
						listener.onClick(arg0);
					}
				});
			}
			// After the put, size minus 1 is the new slot: the first title goes to index 0 (left),
			// the second to 1 (center) and the third to 2 (right).
			TextView textView = mTitleContentViews.get(mTitleContentListeners
					.size() - 1);
			textView.setVisibility(View.VISIBLE);
			textView.setText(title);
			textView.setTextColor(Color.BLACK);
			textView.setOnClickListener(mTitleContentListeners.get(title));

			// Each add moves the highlight back to the first tab's text.
			this.setTitleContentFocus(0);
		}
	}

	/**
	 * 改变index对应content的显示状态
	 * 
	 * @param index 第几个标题
	 */
	public int changeTitleContentVisible(int index) {
		// Returns the resulting visibility. VISIBLE becomes GONE, INVISIBLE or GONE becomes
		// VISIBLE, and an index past the list returns GONE with nothing changed.
		int ret = View.GONE;
		if (index < mTitleContentViews.size()) {
			TextView textView = mTitleContentViews.get(index);
			ret = textView.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE;
			textView.setVisibility(ret);
			ret = textView.getVisibility();
		}
		return ret;
	}
	
	/**
	 * 设置指定标题的内容
	 * 
	 * @param index 第index个标题
	 * @param title 标题内容
	 */
	public void setTitleContent(int index,String title) {
		// Changing a tab's text also changes focus matching, because focus compares titles by
		// text.
		if (index < mTitleContentViews.size()) {
			TextView textView = mTitleContentViews.get(index);
			textView.setText(title);
		}
	}
	
	protected void setTitleContentFocus(int index) {
		// Turns the index into that tab's current text, and an index past the list is ignored.
		if(mTitleContentViews.size() > index)
			setTitleContentFocus(mTitleContentViews.get(index).getText().toString());
	}
	
	/**
	 * 设置选中的标题栏内容，其他标题栏，将被取消选中状态
	 * 
	 * @param title
	 *            选中的标题
	 */
	private void setTitleContentFocus(String title) {

		for (int i = 0; i < mTitleContentViews.size(); i++) {
			TextView view = mTitleContentViews.get(i);

			// Matching is by text, so tabs with equal text are all highlighted and mTitleFocusId
			// ends on the last match.
			if (title.equals(view.getText().toString())) {
				view.setTextColor(Color.WHITE);
				mTitleFocusId = i;
			} else {
				view.setTextColor(Color.BLACK);
			}
		}
		
	}
	
	/**
	 * 清除所有标题栏
	 */
	public void clearTitleContent() {
		// Hides the views but keeps their text; clearing the map frees every slot, so the next add
		// starts again at index 0.
		for (TextView textView : mTitleContentViews) {
			textView.setVisibility(View.GONE);
		}
		mTitleContentListeners.clear();
		mTitleFocusId = 0;
	}
	
	public void finish() {
		getActivity().finish();
	}
    
	private void setInitContentView(View view) {
		LinearLayout base_center = (LinearLayout) view.findViewById(R.id.base_center);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout id comes from the subclass's setContentView and is inflated with no parent
		// before being added to base_center.
		View v = inflater.inflate(setContentView(), null);
		base_center.addView(v);

	}
	
	/**
	 * 请求服务器失败后的回调方法
	 * @param e 请求服务器返回的错误
	 */
	public void onRequestServiceFailed(Exception e){
		// A null exception is ignored; otherwise the toast shows the localized failure text
		// followed directly by the exception message.
		if(e != null){
			CommonUtils.showToast(getActivity(), getResources().getString(R.string.request_data_fail) + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求服务器成功后的回调方法
	 * @param obj 请求服务器返回的结果 
	 */
	public void onRequestServiceSuccess(Object obj){
	}
	
}
