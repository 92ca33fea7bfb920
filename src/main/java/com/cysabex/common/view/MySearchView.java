/*
 * A search bar that swaps between a placeholder row and a real input row with a cancel button.
 * Tapping the placeholder hands off through OnGoSearchActivityListener. Once isSwitchView(true)
 * has been called, the tap instead hides the host activity's title bar and shows the input row,
 * and cancel reverses this. Any editor action passes the trimmed query to OnEditFinishListener.
 * The view must be created with an Activity context, because construction looks up the title bar
 * in that activity's layout.
 */
package com.cysabex.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.standard.R;

/**
 * @desc: 自定义SearchView
 */
public class MySearchView extends FrameLayout {

	private View mRootView;
	private RelativeLayout mSearchRL, mRealSearchRL;
	private EditText mEditText;
	private TextView mCancelTV;
	private boolean isSearch;// 判断点击按钮是搜索还是取消
	/**
	 * While false, which is the default, tapping the placeholder changes nothing on screen and
	 * only calls the go-search listener.
	 */
	private boolean isSwitch;

	public MySearchView(Context context) {
		this(context, null);
	}

	public MySearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Any non-Activity context fails this cast with ClassCastException. The title bar must
		// already be in the activity's content when this view is built, or the lookup yields null
		// and later view switching fails.
		initView((Activity) context);
		initEvent(context);
	}

	private LinearLayout activityTitleLL;

	private void initView(Activity context) {
		activityTitleLL = (LinearLayout) context.findViewById(R.id.layout_main_head_title);
		LayoutInflater mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.my_search_view, this, true);

		mSearchRL = (RelativeLayout) mRootView.findViewById(R.id.common_search_rl);
		mRealSearchRL = (RelativeLayout) mRootView.findViewById(R.id.common_real_search_rl);
		mEditText = (EditText) mRealSearchRL.findViewById(R.id.my_real_search_view_et);
		mEditText.setHint(null);
		mCancelTV = (TextView) mRootView.findViewById(R.id.my_search_cancle_tv);
	}

	public void isSwitchView(boolean b) {
		isSwitch = b;
	}

	private void initEvent(Context context) {
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.common_search_rl) {
					if (!isSwitch) {// 是否跳自定义搜索页
						// This listener is called without a null check, so it must be set before
						// the placeholder can be tapped while switching is off.
						onGoOtherSearchActivityListener.goSearchActivity();
						return;
					} else {
						isSearch = true;
					}
				} else if (id == R.id.my_search_cancle_tv) {
					isSearch = false;
				}
				// Reached for a cancel tap or for a placeholder tap with switching on. isSearch
				// decides which way swithView goes.
				swithView();
			}
		};

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Runs for every editor action, such as the IME's search or done key, and
				// returning true consumes it. There is no null check, so OnEditFinishListener must
				// be set before the user submits.
				mOnEditFinishListener.OnEditFinish(v.getText().toString().trim());
				return true;
			}
		});

		mSearchRL.setOnClickListener(mClickListener);
		mCancelTV.setOnClickListener(mClickListener);
	}

	// svitch search and cancle view!
	private void swithView() {
		// When opening, the click listener gets the input row's height before the rows swap. When
		// closing, the cancel listener runs only after the title bar is visible again.
		if (isSearch) {
			if (mOnsearchViewClickListener != null) {
				mOnsearchViewClickListener.onsearchViewClick(getSearchViewHeight());
			}
			activityTitleLL.setVisibility(View.GONE);
			mSearchRL.setVisibility(View.GONE);
			mRealSearchRL.setVisibility(View.VISIBLE);
		} else {
			mRealSearchRL.setVisibility(View.GONE);
			mSearchRL.setVisibility(View.VISIBLE);
			activityTitleLL.setVisibility(View.VISIBLE);
			if (mSearchCancelListener != null) {
				mSearchCancelListener.onSearchCancel();
			}
		}
	}

	private int getSearchViewHeight() {
		// Measuring with unspecified specs (0, 0) gives the row's wanted height even while it is
		// still hidden, since swithView calls this before making it visible.
		mRealSearchRL.measure(0, 0);
		return mRealSearchRL.getMeasuredHeight();
	}

	public interface OnEditFinishListener {
		void OnEditFinish(String mText);
	}

	public void setOnEditFinishListener(OnEditFinishListener listener) {
		this.mOnEditFinishListener = listener;
	}

	private OnEditFinishListener mOnEditFinishListener;
	private OnGoSearchActivityListener onGoOtherSearchActivityListener;

	public interface OnGoSearchActivityListener {
		void goSearchActivity();
	}

	public void setOnGoSearchActivityListener(OnGoSearchActivityListener listener) {
		this.onGoOtherSearchActivityListener = listener;
	}

	public interface OnsearchViewClickListener {
		void onsearchViewClick(int searchViewHeight);
	}

	private OnsearchViewClickListener mOnsearchViewClickListener;

	public void setOnSearchViewClickListener(OnsearchViewClickListener listener) {
		this.mOnsearchViewClickListener = listener;
	}

	public interface OnSearchCancelListener {
		void onSearchCancel();
	}

	private OnSearchCancelListener mSearchCancelListener;

	public void setOnSearchCancelListener(OnSearchCancelListener listener) {
		this.mSearchCancelListener = listener;
	}

}
