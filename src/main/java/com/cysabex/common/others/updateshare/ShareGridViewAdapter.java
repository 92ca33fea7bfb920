/*
 * Feeds share items into IndustryGridViewAdapter, copying the list to its base type and passing
 * the item count as the second argument, so that every item sits on one page.
 */
package com.cysabex.common.others.updateshare;

import android.content.Context;

import com.cysabex.common.adapter.IndustryGridViewAdapter;
import com.cysabex.common.bean.IndustryKeyGridViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享宫格适配器：IndustryGridViewAdapter 的单页用法，所有项在一页中
 */
public class ShareGridViewAdapter extends IndustryGridViewAdapter {

	public ShareGridViewAdapter(List<GridViewBean> gridBean, Context context) {
		super(new ArrayList<IndustryKeyGridViewBean>(gridBean), gridBean.size(), 0, context);
	}
}
