/*
 * Shows a friend's profile as label/value rows from two parallel string arrays. The row count
 * comes from dataTitles alone. The value at the same index in rightTitles fills the right-hand
 * text, and a null value shows as empty. The last row hides its divider, and the row at index 8
 * shows an arrow.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.standard.R;

/**
 * 类描述：查看好友资料列表详情适配器
 */
public class FriendInfoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Left-hand labels; their length sets getCount().
	 */
	private String[] dataTitles;
	/**
	 * Read at the same index as dataTitles, so it must be at least as long, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] rightTitles;
	private LayoutInflater inflater;
	/**
	 * A single holder field shared by every getView call and overwritten on each one; it keeps no
	 * per-row state between calls.
	 */
	private ViewHolder viewHolder;

	public FriendInfoAdapter(Context context, String[] dataTitles, String[] rightTitles) {
		this.context = context;
		this.dataTitles = dataTitles;
		this.rightTitles = rightTitles;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return dataTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return dataTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.userrevise_item, null);
			viewHolder.userreviseLeftTitle = (TextView) convertView.findViewById(R.id.userrevise_left_title);
			viewHolder.userrevise_content_text = (TextView) convertView.findViewById(R.id.userrevise_content_text);
			viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_image);
			viewHolder.friend_view_line = convertView.findViewById(R.id.friend_view_line);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the final row, index length-1, hides its divider line.
		if (position == this.dataTitles.length - 1) {
			viewHolder.friend_view_line.setVisibility(View.GONE);
		}
		viewHolder.userreviseLeftTitle.setText(this.dataTitles[position]);
		// A null entry is written as "" so a recycled row does not keep the previous row's value.
		if (this.rightTitles[position] != null) {
			viewHolder.userrevise_content_text.setText(this.rightTitles[position]);
		} else {
			viewHolder.userrevise_content_text.setText("");
		}

		// Only the ninth row (index 8) makes the arrow visible; no other branch changes it.
		if (position == 8) {
			viewHolder.arrowImage.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	
	class ViewHolder {
		TextView userreviseLeftTitle;
		TextView userrevise_content_text;
		ImageView arrowImage;
		View friend_view_line;
	}

}
