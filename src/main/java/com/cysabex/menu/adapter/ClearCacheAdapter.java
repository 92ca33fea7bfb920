/*
 * Adapter that shows each String item as the title of a cache-clearing row, inflating
 * menu_clearthecache_item only for rows not yet recycled.
 */
package com.cysabex.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.relationship.bean.DisplayItemViewBean;
import com.cysabex.standard.R;

public class ClearCacheAdapter extends CommonBaseAdapter<String> {

	public ClearCacheAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		DisplayItemViewBean itemBeanView = null;
		// A new row gets a DisplayItemViewBean holder stored as its tag; a recycled row reuses
		// that tag, so only the text is reset per position.
		if (convertView == null) {
			itemBeanView = new DisplayItemViewBean();
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_clearthecache_item, null);
			itemBeanView.titleTv = (TextView) convertView.findViewById(R.id.tv_clearcache_title);
			convertView.setTag(itemBeanView);
		} else {
			itemBeanView = (DisplayItemViewBean) convertView.getTag();
		}
		itemBeanView.titleTv.setText(getItem(postion));
		return convertView;
	}

}
