/*
 * Shows each right-side title menu entry as a single text row. The entry's text id is cast to
 * String and handed to ViewUtils for display.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.relationship.bean.DispalyRightTitleMenuBean;
import com.cysabex.relationship.bean.DisplayItemViewBean;
import com.cysabex.standard.R;

/**
 * 类描述：右侧标题菜单适配器
 */
public class DialogueRightTitleAdapter extends CommonBaseAdapter<DispalyRightTitleMenuBean> {
	private static final String TAG = DialogueRightTitleAdapter.class.getName();
	private static final boolean D = true;
	public DialogueRightTitleAdapter(Context context) {
		super(context);
	}
	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		// DisplayItemViewBean serves as the view holder here; only its titleTv is filled in.
		DisplayItemViewBean itemBeanView;
		if (view == null) {
			itemBeanView = new DisplayItemViewBean();
			view = LayoutInflater.from(context).inflate(R.layout.relationship_menu_item_view, null);
			itemBeanView.titleTv = (TextView) view.findViewById(R.id.cysabex_as_like_menu_item_right_content);
			view.setTag(itemBeanView);
		} else {
			itemBeanView = (DisplayItemViewBean) view.getTag();
		}
		DispalyRightTitleMenuBean selectList = getItem(postion);
		// The cast requires getTextId() to hold a String at runtime; any other type throws
		// ClassCastException during binding.
		ViewUtils.setTextViewText(itemBeanView.titleTv, (String) selectList.getTextId());
		return view;
	}

}
