/*
 * Callback through which a ZSwipeItem is handed over on layout.
 */
package com.cysabex.common.zlistview.listener;

import com.cysabex.common.zlistview.widget.ZSwipeItem;

public interface OnSwipeLayoutListener {
	void onLayout(ZSwipeItem swipeItem);
}
