/*
 * Adapter that shows one row per entry, each row being a single TextView filled with the entry's
 * navigation name. Rows are recycled: the TextView found in a freshly inflated row is stored as
 * that row's tag and read back when Android hands the row in again. The list must not be null,
 * since getCount and getItem read it directly.
 */
package com.cysabex.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysabex.information.bean.InformationSiteMapBean;
import com.cysabex.standard.R;

import java.util.List;

/**
 * Child list of a site-navigation entry: one row per child, showing its name.
 */
public class InformationSiteMapAdapter extends BaseAdapter {

	private Context context;
	private List<InformationSiteMapBean> list;

	public InformationSiteMapAdapter(Context context, List<InformationSiteMapBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; the list shows the new data after notifyDataSetChanged is called.
	 */
	public void setList(List<InformationSiteMapBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public InformationSiteMapBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an entry's ID changes when entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameTv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.information_site_map_item, null);
			nameTv = (TextView) convertView.findViewById(R.id.information_site_map_item_name);
			convertView.setTag(nameTv);
		} else {
			// Works because every recycled row was inflated by this adapter, so its tag is the
			// name TextView.
			nameTv = (TextView) convertView.getTag();
		}
		nameTv.setText(getItem(position).getNavigationName());
		return convertView;
	}
}
