/*
 * Keeps the pull state for one list and resizes a header and a footer view to show it. The owning
 * list forwards each touch event and its computeScroll calls here. Moves at the top grow the
 * header and moves at the end lift the footer. A release past the threshold starts a refresh or
 * load-more, and every release starts a Scroller animation back, which computeScroll applies frame
 * by frame. The owner must call stopRefresh and stopLoadMore when its work is done, because they
 * clear the busy flags that block new requests.
 */
package com.cysabex.common.zlistview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.cysabex.common.utils.DisplayUtils;
import com.cysabex.standard.R;

/**
 * Pull-to-refresh header and load-more footer shared by ZListView and
 * CommonMyExpandableListView (XListView style). Pulling the list down at its top stretches the
 * header; released beyond the header's height it starts a refresh. Pulling up at its end lifts
 * the footer; released more than 50dp up (or when the footer is tapped) it starts loading more.
 * The header is the list's first header view, so row positions start at 1.
 */
public class ZListViewPull {

	/** The list callbacks */
	public interface OnPullListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLL_DURATION = 400;
	/**
	 * Finger movement is divided by this, so a 90px drag grows the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	private final ListView mListView;
	private OnPullListener mListener;
	private final Scroller mScroller;

	private final View mHeaderView;
	private final View mHeaderContainer;
	private final View mHeaderContent;
	private final TextView mHeaderHint;
	private final ImageView mHeaderArrow;
	private final ProgressBar mHeaderProgress;
	/**
	 * The refresh threshold in pixels, read from the header content's layout params rather than
	 * measured, so it relies on the layout giving that content a fixed height.
	 */
	private final int mHeaderHeight;

	private final View mFooterView;
	private final View mFooterContent;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	private final int mPullLoadDelta;

	/**
	 * -1 means no last position is known; the next event records its Y instead of computing a
	 * delta.
	 */
	private float mLastY = -1;
	/**
	 * Set to SCROLLBACK_HEADER or SCROLLBACK_FOOTER before each Scroller start, telling
	 * computeScroll whether the Scroller's Y is a header height or a footer margin.
	 */
	private int mScrollBack;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded;

	public ZListViewPull(ListView listView) {
		Context context = listView.getContext();
		mListView = listView;
		mScroller = new Scroller(context, new DecelerateInterpolator());
		LayoutInflater inflater = LayoutInflater.from(context);

		// header: a zero-high container whose content sits at its bottom
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.common_zlistview_header, null);
		// The container starts 0px high, so the header takes no space until pulled; the
		// container's layout height is the visible header height that the methods below read and
		// set.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderView = header;
		mHeaderContent = mHeaderContainer.findViewById(R.id.common_zlv_header_content);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.common_zlv_header_hint);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.common_zlv_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.common_zlv_header_progress);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		listView.addHeaderView(mHeaderView);

		// footer: added with the first adapter
		LinearLayout footer = new LinearLayout(context);
		View footerContainer = inflater.inflate(R.layout.common_zlistview_footer, null);
		footer.addView(footerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterView = footer;
		mFooterContent = footerContainer.findViewById(R.id.common_zlv_footer_content);
		mFooterHint = (TextView) footerContainer.findViewById(R.id.common_zlv_footer_hint);
		mFooterProgress = (ProgressBar) footerContainer.findViewById(R.id.common_zlv_footer_progress);
		// The footer must be lifted more than 50dp, converted to pixels, for a release to start
		// loading.
		mPullLoadDelta = DisplayUtils.dp2px(context, 50);
		setPullLoadEnable(false);
	}

	public void setListener(OnPullListener listener) {
		mListener = listener;
	}

	/**
	 * To be called before the list gets its adapter.
	 */
	public void addFooterOnce() {
		if (!mFooterAdded) {
			mFooterAdded = true;
			mListView.addFooterView(mFooterView);
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling hides the header content but keeps its size, and closes an open header at
		// once, without animation.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		ViewGroup.LayoutParams lp = mFooterContent.getLayoutParams();
		if (enable) {
			// Enabling clears the loading flag, shows the idle hint and makes a tap on the footer
			// start loading.
			mPullLoading = false;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mFooterContent.setLayoutParams(lp);
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false, false);
			mFooterContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			// Disabling collapses the footer content to 0 height and removes its click handling,
			// so it takes no space.
			lp.height = 0;
			mFooterContent.setLayoutParams(lp);
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
			mFooterContent.setClickable(false);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// The flag is cleared before resetHeaderHeight, so the header animates fully closed
			// instead of back to its refreshing height.
			mPullRefreshing = false;
			setHeaderState(false, false);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false, false);
		}
	}

	/**
	 * Called by the list at the start of its onTouchEvent.
	 */
	public void onTouchEvent(MotionEvent ev) {
		// If the down event never reached the list, the first move only records its Y.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// deltaY > 0 means the finger moved down. This branch runs while the first row is
				// showing and the header is open or being pulled down; pulling up then shrinks the
				// header until it is clamped at 0.
				if (mEnablePullRefresh && mListView.getFirstVisiblePosition() == 0
						&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && isAtEnd() && (getFooterBottomMargin() > 0 || deltaY < 0)) {
					updateFooterMargin(-deltaY / OFFSET_RADIO);
				}
				break;
			// Any other action, including up, cancel and multi-touch pointer events, is treated as
			// a release.
			default:
				mLastY = -1;
				if (mListView.getFirstVisiblePosition() == 0) {
					// Example: with a 60px header, a 150px drag opens it 83px, which is above 60,
					// so the release starts a refresh and the header springs back to 60.
					if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
						mPullRefreshing = true;
						setHeaderState(false, true);
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				if (isAtEnd()) {
					// A release starts loading only beyond 50dp; in every case the margin then
					// animates back to 0.
					if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta) {
						startLoadMore();
					}
					resetFooterMargin();
				}
				break;
		}
	}

	/**
	 * Called by the list's computeScroll; moves the header / footer back after a release.
	 */
	public void computeScroll() {
		// computeScrollOffset stays true while an animation runs; postInvalidate asks for another
		// frame, so computeScroll is called again.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			mListView.postInvalidate();
		}
	}

	private boolean isAtEnd() {
		// getCount includes the header and footer rows, so this is true only once the footer row
		// itself is visible.
		return mListView.getLastVisiblePosition() == mListView.getCount() - 1;
	}

	private void startLoadMore() {
		// mPullLoading blocks a second onLoadMore until stopLoadMore or setPullLoadEnable(true)
		// clears it.
		if (!mPullLoading) {
			mPullLoading = true;
			setFooterState(false, true);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight, false);
		}
		// Keeps the list scrolled to its first row while the header grows above it.
		mListView.setSelection(0);
	}

	/**
	 * Back to 0, or to the full header while refreshing.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// There is nothing to animate when the header is closed, or when it is refreshing and not
		// pulled beyond its full height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		// Example: refreshing with 90px open and a 60px header animates to 60; when not
		// refreshing, any height animates to 0.
		int finalHeight = (mPullRefreshing && height > mHeaderHeight) ? mHeaderHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		mListView.invalidate();
	}

	private void updateFooterMargin(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// While loading, the hint is left as it is; otherwise it switches to the ready text
			// once the margin passes 50dp.
			setFooterState(margin > mPullLoadDelta, false);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterMargin() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			mListView.invalidate();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamping at 0 keeps the header from getting a negative height when the finger reverses.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		// The cast relies on the footer content's parent in its layout giving it margin layout
		// params.
		return ((ViewGroup.MarginLayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void setHeaderState(boolean ready, boolean refreshing) {
		mHeaderArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees when a release would refresh; while refreshing, the progress
		// bar replaces it.
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(refreshing ? R.string.common_zlv_header_hint_loading
				: ready ? R.string.common_zlv_header_hint_ready : R.string.common_zlv_header_hint_normal);
	}

	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		// While loading, the hint is hidden and the progress bar shown instead; the hint's text
		// says whether a release would start loading.
		mFooterHint.setText(ready ? R.string.common_zlv_footer_hint_ready : R.string.common_zlv_footer_hint_normal);
	}
}
