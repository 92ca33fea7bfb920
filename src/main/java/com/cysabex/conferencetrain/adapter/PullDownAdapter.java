/*
 * Shows month strings in a drop-down list and marks the one row whose index equals the stored
 * Position with a checked image. Position starts at 0, so the first row is marked until
 * setPosition is called, and the caller must then call notifyDataSetChanged for the mark to move.
 */
package com.cysabex.conferencetrain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysabex.common.view.ThemeImageView;
import com.cysabex.standard.R;

import java.util.ArrayList;

/***
 * 切换月份
 * 
 */
public class PullDownAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> months = new ArrayList<String>();
	/**
	 * Index of the marked row; it is not range-checked, so a value outside 0 to size-1 marks no
	 * row.
	 */
	private int Position;

	public PullDownAdapter(Context context, ArrayList<String> months) {
		super();
		this.context = context;
		this.months = months;
		inflater = LayoutInflater.from(context);
	}
	
	

	public int getPosition() {
		return Position;
	}



	public void setPosition(int position) {
		Position = position;
	}



	@Override
	public int getCount() {
		return months.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the index, not the month string at that index.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(
					R.layout.pull_down_listview_items, null);
			viewHolder.pull_down_list_tv = (TextView) view
					.findViewById(R.id.pull_down_list_text);
			viewHolder.pull_down_list_iv = (ThemeImageView) view
					.findViewById(R.id.pull_down_list_imageview);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.pull_down_list_tv.setText(months.get(position));
		// The checked drawable is set on every bind. Both branches set visibility because a
		// recycled row may keep the previous state, and INVISIBLE rather than GONE keeps the
		// icon's space in the layout.
		viewHolder.pull_down_list_iv.setThemeImageSource(R.drawable.select_headline_checked);
		if(position == getPosition())
		{
			viewHolder.pull_down_list_iv.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.pull_down_list_iv.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public static class ViewHolder {
		TextView pull_down_list_tv;
		ThemeImageView pull_down_list_iv;
	}
}
