/*
 * Lists audit marks by name, with a themed check image shown on at most one selected row. Until
 * setCheckedPosition gives a non-negative position, the row whose mark id equals the markId passed
 * to the constructor is shown as checked. After that, only the chosen position is marked.
 * setCheckedPosition only stores the value, so rows change on the next bind, which the caller
 * triggers by refreshing the list.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysabex.common.view.ThemeImageView;
import com.cysabex.relationship.bean.DataAuditFlagBean;
import com.cysabex.standard.R;

import java.util.List;

public class DataAuditFlagAdapter extends BaseAdapter {

	private Context context;
	private List<DataAuditFlagBean> lists;
	private LayoutInflater inflater;
	/**
	 * -1 means no row chosen yet; any value from 0 upward selects that position and disables the
	 * markId match.
	 */
	private int checkedPosition = -1;
	/**
	 * Compared with each bean's mark id while checkedPosition is negative, so it must be non-null
	 * in that state.
	 */
	private String markId;

	public DataAuditFlagAdapter(Context context, List<DataAuditFlagBean> lists,String markId) {
		this.context = context;
		this.lists = lists;
		this.markId = markId;
		inflater = LayoutInflater.from(context);
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public DataAuditFlagBean getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.data_audit_flag_adapter_item, null);
			viewHolder.data_audit_flag_text = (TextView) view
					.findViewById(R.id.data_audit_flag_text);
			viewHolder.data_audit_flag_checked_image = (ThemeImageView) view
					.findViewById(R.id.data_audit_flag_checked_image);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final DataAuditFlagBean dataAuditFlagBean = getItem(position);
		viewHolder.data_audit_flag_text.setText(dataAuditFlagBean.getMarkName());
		// Set on every bind; only visibility differs between rows.
		viewHolder.data_audit_flag_checked_image.setThemeImageSource(R.drawable.select_headline_checked);
		// For example, with checkedPosition 2, only row 2 is VISIBLE; every other row falls into
		// the else branch and becomes INVISIBLE.
		if (checkedPosition >= 0 && checkedPosition == position) {
			viewHolder.data_audit_flag_checked_image.setVisibility(View.VISIBLE);
		}else {
			viewHolder.data_audit_flag_checked_image.setVisibility(View.INVISIBLE);
			// INVISIBLE keeps the image's space, so the text lines up whether or not a row is
			// checked.
			if(checkedPosition < 0 && markId.equals(dataAuditFlagBean.getMarkId())){
				viewHolder.data_audit_flag_checked_image.setVisibility(View.VISIBLE);
				// The preset mark lights its row on every bind until a row is chosen by position.
			}
		}
		return view;
	}

	private static class ViewHolder {
		TextView data_audit_flag_text;
		ThemeImageView data_audit_flag_checked_image;
	}

}
