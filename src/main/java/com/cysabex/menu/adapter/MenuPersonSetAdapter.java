/*
 * Adapter that turns a list of MenuTitleBean into rows of an icon and a title; count and items
 * come straight from the list given to the constructor, and each row's position serves as its id.
 */
package com.cysabex.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.menu.bean.MenuTitleBean;
import com.cysabex.standard.R;

import java.util.List;

public class MenuPersonSetAdapter extends BaseAdapter {
	private Context mContext;
	private List<MenuTitleBean> beanList;
	private LayoutInflater inflater;

	public MenuPersonSetAdapter(Context mContext, List<MenuTitleBean> beanList) {
		this.mContext = mContext;
		this.beanList = beanList;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public MenuTitleBean getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookups happen only for new rows; recycled rows carry their
		// ViewHolder as a tag and just get the image and title of the current bean.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.menu_person_set_adapter, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.menu_person_set_adapter_image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.menu_person_set_adapter_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MenuTitleBean menuTitleBean = getItem(position);
		// getImageId must return a drawable resource id, since it goes straight to
		// setImageResource.
		viewHolder.image.setImageResource(menuTitleBean.getImageId());
		viewHolder.title.setText(menuTitleBean.getTitle());
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView title;
	}

}
